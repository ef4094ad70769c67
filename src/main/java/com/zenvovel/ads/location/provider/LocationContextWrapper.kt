/*
 * Gives location providers a ContextWrapper base, so they can call Context methods like
 * getSystemService directly.
 */
package com.zenvovel.ads.location.provider

import android.content.Context
import android.content.ContextWrapper

internal abstract class LocationContextWrapper(
    base: Context
) : ContextWrapper(base)
