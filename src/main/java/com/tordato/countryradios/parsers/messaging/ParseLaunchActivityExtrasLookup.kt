/*
 * Exposes a Bundle's string extras as a key lookup function.
 */
package com.tordato.countryradios.parsers.messaging

import android.os.Bundle

class ParseLaunchActivityExtrasLookup(val extras: Bundle): (String) -> String? {
    override fun invoke(key: String): String? = extras.getString(key)
}
