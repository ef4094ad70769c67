package com.garlano.coreprovider.ads.natives

import android.content.Context
import android.util.Log

import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory

import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * Wrapper class for the NativeAdRequests factory. Handles the Native ad loading process sequentially
 * using the network order provided by the ads factory.
 */
class NativeWrapper(private val nativeAdsFactory: NativeAdsFactory) {

    /**
     * Load a Native ad given a context and a flag informing if it should render non-personalized ads.
     *
     * @return [Maybe] with the first loaded ad from the list of possible networks, following the order
     * specified by the factory. If every network failed, or there weren't any networks, it just
     * completes.
     */
    fun loadAd(
        context: Context,
        disablePersonalizedAds: Boolean
    ): Maybe<NativeAdRequest.LoadSuccess> =
        Observable.fromIterable(nativeAdsFactory.currentNetworksOrder)
            .concatMap { networkId ->
                try {
                    // concatMap starts a network only after the previous one completes, and
                    // firstElement stops after the first success, so later networks are never
                    // requested. A load error becomes an empty stream, so the chain moves on to
                    // the next network instead of failing the whole Maybe.
                    nativeAdsFactory
                        .createNative(networkId)
                        .load(context, disablePersonalizedAds)
                        .toObservable()
                        .onErrorResumeNext(Observable.empty())
                } catch (ex: Exception) {
                    // Exceptions thrown while creating the request or starting the load are
                    // handled here.
                    Log.w("NativeWrapper", "Error while loading native from $networkId")
                    // Emptying here skips just this network.
                    Observable.empty()
                }
            }
            .firstElement()
}
