/*
 * Wraps Huawei IAP client tasks as RxJava Singles and chains them into a purchase flow. A purchase
 * intent is created, and its resolution is launched through a headless result fragment. The
 * returned intent is parsed, and the outcome becomes a Boolean. A successful order yields whatever
 * CipherUtil.doCheck returns for its data, signature and key. An already-owned product triggers an
 * owned-purchases query that is searched for a matching, signed entry. Each Single emits only
 * while its subscriber is not disposed.
 */
package com.garlano.coreprovider.billing

import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.security.CipherUtil
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.petarmarijanovic.rxactivityresult.RxActivityResultFragment
import io.reactivex.Single

object HuaweiBillingRx {

    /**
     * Emits the result only when its status carries a resolution, because purchaseInApp launches
     * that resolution. Otherwise it errors, so the flow stops before touching the activity's
     * fragments.
     */
    private fun preparePurchaseIntent(client: IapClient, request: PurchaseIntentReq) = Single.create<PurchaseIntentResult> {
        val task = client.createPurchaseIntent(request)

        task.addOnSuccessListener { result ->
            if (result.status.hasResolution()) {
                if (!it.isDisposed) it.onSuccess(result)
            } else {
                if (!it.isDisposed) it.onError(RuntimeException("Huawei purchase intent hasResolution() => false"))
            }
        }

        task.addOnFailureListener { e ->
            if (!it.isDisposed) it.onError(e)
        }
    }

    fun isEnvReady(client: IapClient) = Single.create<Unit> {
        val task = client.isEnvReady()

        task.addOnSuccessListener { _ ->
            if (!it.isDisposed) it.onSuccess(Unit)
        }

        task.addOnFailureListener { e ->
            if (!it.isDisposed) it.onError(e)
        }
    }

    fun obtainOwnedPurchases(client: IapClient, priceType: Int): Single<OwnedPurchasesResult> {
        val request = OwnedPurchasesReq().apply {
            this.priceType = priceType
            // An empty continuation token requests the first page, and no further pages are
            // requested here, so hasVerifiedPurchase sees only that page.
            this.continuationToken = ""
        }

        return Single.create<OwnedPurchasesResult> {
            val task = client.obtainOwnedPurchases(request)

            task.addOnSuccessListener { result ->
                if (!it.isDisposed) it.onSuccess(result)
            }

            task.addOnFailureListener { e ->
                if (!it.isDisposed) it.onError(e)
            }
        }
    }

    fun purchaseInApp(client: IapClient,
                      request: PurchaseIntentReq,
                      activity: FragmentActivity, base64PublicKey: String): Single<Boolean> {
        return preparePurchaseIntent(client, request)
                .flatMap { purchaseIntentResult ->
                    val fragmentManager = activity.supportFragmentManager
                    // Reuse the headless result fragment if it is already attached, otherwise add it now
                    var fragment = fragmentManager.findFragmentByTag("com.petarmarijanovic.rxactivityresult.RxActivityResultFragment") as RxActivityResultFragment?
                    if (fragment == null) {
                        fragment = RxActivityResultFragment()
                        fragmentManager.beginTransaction()
                                .add(fragment, "com.petarmarijanovic.rxactivityresult.RxActivityResultFragment")
                                .commitAllowingStateLoss()
                        // Executes the add at once so the fragment is attached before start is
                        // called on it below.
                        fragmentManager.executePendingTransactions()
                    }
                    // The resolution is the intent sender that opens the purchase screen, and its
                    // result comes back through the fragment as an activity result.
                    val intentSender = purchaseIntentResult.status.resolution
                    fragment.start(intentSender)
                }.map { activityResult ->
                    client.parsePurchaseResultInfoFromIntent(activityResult.data)
                }.flatMap { purchaseResultInfo ->
                    when (purchaseResultInfo.returnCode) {
                        OrderStatusCode.ORDER_STATE_SUCCESS -> {
                            Single.just(CipherUtil.doCheck(purchaseResultInfo.inAppPurchaseData,
                                    purchaseResultInfo.inAppDataSignature,
                                    base64PublicKey))
                        }
                        // The product is already owned, so owned purchases are re-queried with the
                        // request's price type to find a verified entry for this product.
                        OrderStatusCode.ORDER_PRODUCT_OWNED -> {
                            obtainOwnedPurchases(client, request.priceType).map { ownedResult ->
                                hasVerifiedPurchase(ownedResult, request.productId, base64PublicKey)
                            }
                        }
                        else -> {
                            // Any other return code ends the flow with false rather than an error.
                            Single.just(false)
                        }
                    }
                }
    }

    /**
     * Pairs purchase data and signatures by index, and returns false if either list is null. With
     * 3 data entries and 2 signatures, only indices 0 and 1 are checked. Product ids are compared
     * with ==, so a null productId matches only entries whose id is also null.
     */
    private fun hasVerifiedPurchase(result: OwnedPurchasesResult, productId: String?, base64PublicKey: String): Boolean {
        val dataList = result.inAppPurchaseDataList ?: return false
        val signatures = result.inAppSignature ?: return false
        return dataList.indices.any { i ->
            i < signatures.size &&
                    CipherUtil.doCheck(dataList[i], signatures[i], base64PublicKey) &&
                    InAppPurchaseData(dataList[i]).productId == productId
        }
    }
}
