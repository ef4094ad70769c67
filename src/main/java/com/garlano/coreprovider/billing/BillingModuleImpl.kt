/*
 * Decides whether the app is unlocked and runs in-app purchases through the Huawei IAP client,
 * using Rx chains from HuaweiBillingRx. connect checks the environment, fetches owned purchases,
 * verifies each one's signature against a public key from the manifest metadata, and reports the
 * result to the init listener. purchaseInapp starts a purchase for one SKU and notifies the
 * purchase listeners when it reports success. Both keep their subscriptions in one
 * CompositeDisposable, which disconnect disposes.
 */
package com.garlano.coreprovider.billing

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.garlano.coreprovider.billing.security.CipherUtil
import com.crashlytics.android.Crashlytics
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

internal val TAG = BillingModuleImpl::class.java.simpleName

internal class BillingModuleImpl(
        private val context: Context,
        private val skusForAppUnlock: List<String>
) : BillingModule() {

    /**
     * Falls back to an empty string when the metadata bundle or the key is absent, and that value
     * is still passed to every signature check.
     */
    private val base64PublicKey: String = getAppPublicKey(context) ?: ""
    private val client: IapClient = Iap.getIapClient(context)
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set to true once connect finishes, whether it succeeded or failed, so it only says that the
     * attempt has completed.
     */
    private var clientInitialized: Boolean = false

    override fun connect(listener: BillingModule.InitListener) {
        // Each step runs only if the previous one succeeds. The owned purchases are reduced to a
        // single Boolean by checkAppWasPurchased.
        val obs = HuaweiBillingRx.isEnvReady(client)
                .flatMap { HuaweiBillingRx.obtainOwnedPurchases(client, 1) }
                .map { result -> checkAppWasPurchased(result, base64PublicKey, skusForAppUnlock) }

        // On error, listener.onInit is never called, so the caller has to poll isInitialized
        // rather than wait for the callback.
        val disposable = obs.subscribeBy(
            onError = { throwable: Throwable ->
                Log.e(TAG, "connect() unexpected error", throwable)
                if (throwable is IapApiException) {
                    Log.e(TAG, "IapApiException status => ${throwable.status.errorString}")
                }
                clientInitialized = true
            },
            onSuccess = { appPurchased: Boolean ->
                Log.d(TAG, "Huawei billing appPurchased => $appPurchased")
                listener.onInit(appPurchased)
                clientInitialized = true
            }
        )

        // Kept here so that disconnect cancels a connect that is still in flight.
        compositeDisposable.add(disposable)
    }

    override fun purchaseInapp(activity: FragmentActivity, sku: String) {
        val req = PurchaseIntentReq().apply {
            productId = sku
            priceType = 1
        }

        // Both the subscription and the callbacks run on the main thread, so the Toast and the
        // listener calls below happen there.
        val single =
                HuaweiBillingRx.purchaseInApp(client, req, activity, base64PublicKey)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())

        val disposable = single.subscribeBy(
            onError = { throwable: Throwable ->
                Log.e(TAG, "Exception while purchasing", throwable)
                Toast.makeText(context, "Could not purchase app - please contact the developer", Toast.LENGTH_LONG).show()
                Crashlytics.logException(throwable)
            },
            onSuccess = { appPurchased: Boolean ->
                Log.d(TAG, "purchaseInapp() appPurchased=$appPurchased")
                if (appPurchased) {
                    // A false result is only logged, and no listener hears of it.
                    getPurchaseListeners().forEach { it.onAppPurchased() }
                }
            }
        )

        compositeDisposable.add(disposable)
    }

    override fun disconnect() {
        // Once disposed, the RxJava container disposes anything added to it later at once. Any
        // connect or purchase after disconnect is therefore cancelled straight away.
        compositeDisposable.dispose()
    }

    override fun isInitialized(): Boolean = clientInitialized

    /**
     * Consumes only the first owned purchase in the result. first() throws NoSuchElementException
     * if the list is empty.
     */
    private fun removePurchasedInApp(result: OwnedPurchasesResult) {
        val data = InAppPurchaseData(result.inAppPurchaseDataList.first())
        val req = ConsumeOwnedPurchaseReq().apply {
            purchaseToken = data.purchaseToken
        }

        val task = client.consumeOwnedPurchase(req)
        // Both listeners fire asynchronously on the task and only log, so the caller gets no
        // result.
        task.addOnSuccessListener {
            Log.d(TAG, "Successfully consumed purchase: ${data.productId}")
        }
        task.addOnFailureListener {
            Log.e(TAG, "Error consuming purchase: ${data.productId}", it)
            if (it is IapApiException) {
                Log.d(TAG, "Consume IapApiException: status=${it.status} " +
                        " returnCode=${it.statusCode}")
            }
        }
    }

    companion object {
        /**
         * Returns true at the first entry whose signature verifies, whose purchaseState is 0 and
         * whose productId is in skusForAppUnlock. Entries that fail verification are logged and
         * skipped. For example, if entry 0 fails its signature check and entry 1 passes with state
         * 0 and a listed SKU, the result is true.
         */
        private fun checkAppWasPurchased(
                result: OwnedPurchasesResult,
                appPublicKey: String,
                skusForAppUnlock: List<String>
        ): Boolean {
            val inAppPurchaseDataList = result.inAppPurchaseDataList
            for ((index, inAppPurchaseData) in inAppPurchaseDataList.withIndex()) {
                // Verify signature.
                val purchaseData = InAppPurchaseData(inAppPurchaseData)
                // Pairs each data string with the signature at the same index, so both lists must
                // have the same order and length.
                val success = CipherUtil.doCheck(inAppPurchaseData, result.inAppSignature[index],
                        appPublicKey)
                // If success = true, the signature verification succeeds. If success = false, the signature verification failed.
                if (!success) {
                    Log.e(TAG, "error while verifying purchase signature")
                } else {
                    // The signature verification is successful: a purchased product that unlocks the app counts.
                    if (purchaseData.purchaseState == 0){
                        if (skusForAppUnlock.contains(purchaseData.productId)) {
                            return true
                        }
                    }
                }
            }
            return false
        }


        private fun getAppPublicKey(context: Context): String? {
            // The metadata key name itself comes from a string resource, not a literal.
            val keyName = context.getString(com.garlano.coreprovider.R.string.manifest_key_app_def_billing_public_key)
            return getMetadataBundle(context)?.getString(keyName, "")
        }

        private fun getMetadataBundle(context: Context): Bundle? {

            // If the package lookup fails, this yields null, and getAppPublicKey then returns null
            // as well.
            val appInfo: ApplicationInfo? = try {
                context.packageManager
                        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }

            return appInfo?.metaData
        }
    }

}
