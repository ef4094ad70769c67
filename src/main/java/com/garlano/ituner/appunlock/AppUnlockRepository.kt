package com.garlano.ituner.appunlock

/**
 * Whether the remove-ads purchase unlocked the app.
 */
interface AppUnlockRepository {
    fun isAppPurchased(): Boolean

    fun purchasedInApp()

    /**
     * Called when the billing module's check at connect doesn't confirm an owned purchase.
     */
    fun purchaseVerificationFailed()
}
