/*
 * Fetches an ad response for the configured unit and size and reports the result to a listener.
 * load checks the unit id and connectivity first, then requests on an IO coroutine and handles the
 * reply on the main thread. Each outcome cancels the stored job before notifying the listener
 * through launchOnMain.
 */
package com.zenvovel.ads

import android.content.Context
import android.graphics.Point
import com.zenvovel.ads.extensions.launchOnMain
import com.zenvovel.ads.network.ApiServiceProvider
import com.zenvovel.ads.network.model.ApiResponse
import com.zenvovel.ads.network2.ConnectivityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdLoader(
    private val context: Context,
    private val listener: LoadListener
) {

    /**
     * Set these before load. A null adUnitId fails with INVALID_PARAMS, and a null adSize leaves
     * both request dimensions null.
     */
    var adSize: Point? = null
    var adUnitId: String? = null
    /**
     * Holds the running request so that cancel can stop it. Every result clears it.
     */
    private var job: Job? = null

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun load() {
        val adUnitId = adUnitId
        if (adUnitId == null) {
            onError(AdError.INVALID_PARAMS)
            return
        }

        if (!ConnectivityChecker.instance.isConnected(context)) {
            onError(AdError.NO_NETWORK)
            return
        }

        job = GlobalScope.launch(Dispatchers.IO) {
            // Any throwable, from the network or from parsing, becomes a null response, which
            // handleResponse reports as SERVER_ERROR.
            val response = try {
                val body = AdRequest2(context, adUnitId).apply {
                    setSize(adSize)
                }

                ApiServiceProvider.getService().fetchConfig(body)
            } catch (e: Throwable) {
                ZenvovelLog.e("Exception caught", e)
                null
            }

            withContext(Dispatchers.Main) {
                handleResponse(response)
            }
        }
    }

    private fun handleResponse(response: ApiResponse<AdResponse>?) {
        if (response == null) {
            onError(AdError.SERVER_ERROR)
            return
        }

        val result = response.result

        // A success flag without a result still counts as an error. The error code, which may be
        // null, is mapped by AdError.fromCode.
        if (response.isSuccess && result != null)
            onSuccess(result)
        else
            onError(AdError.fromCode(response.error?.code))
    }

    private fun onError(error: AdError) {
        cancel()

        launchOnMain {
            listener.onError(error)
        }
    }

    private fun onSuccess(response: AdResponse) {
        cancel()

        launchOnMain {
            listener.onSuccess(response)
        }
    }

    interface LoadListener {
        fun onError(error: AdError)
        fun onSuccess(response: AdResponse)
    }

}
