/*
 * Declares a billing contract whose factory always returns BillingModuleImpl; subclasses supply
 * connection and in-app purchase handling, while this base class keeps the registered purchase
 * listeners.
 */
package com.garlano.coreprovider.billing

import android.content.Context

import androidx.fragment.app.FragmentActivity

abstract class BillingModule {

    companion object {
        fun getComponent(context: Context, skusForAppUnlock: List<String>): BillingModule = BillingModuleImpl(context, skusForAppUnlock)
    }

    private val purchaseListeners: MutableList<PurchaseListener> = mutableListOf()

    interface InitListener {
        fun onInit(success: Boolean)
    }

    interface PurchaseListener {
        fun onAppPurchased()
    }

    abstract fun isInitialized(): Boolean

    abstract fun connect(listener: InitListener)

    abstract fun disconnect()

    /**
     * Duplicates are ignored, so each listener is held at most once.
     */
    fun addPurchaseListener(listener: PurchaseListener) {
        if (!purchaseListeners.contains(listener))
            purchaseListeners.add(listener)
    }

    /**
     * Returns the live mutable list, not a copy, so changes made through it affect later adds and
     * removes.
     */
    fun getPurchaseListeners() = purchaseListeners

    fun removePurchaseListener(listener: PurchaseListener) {
        purchaseListeners.remove(listener)
    }

    abstract fun purchaseInapp(activity: FragmentActivity, sku: String)

}
