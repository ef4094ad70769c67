// Stand-in for the Zenvovel SDK's privacy check (not in the tree): the user's consent.
package com.zenvovel.ads.privacy

import android.content.Context
import com.zenvovel.ads.consent.ConsentManager

internal object PrivacyChecker {
    fun isAllowed(context: Context) = ConsentManager.canCollectData(context)
}
