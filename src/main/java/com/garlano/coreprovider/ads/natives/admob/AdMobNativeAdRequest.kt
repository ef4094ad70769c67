package com.garlano.coreprovider.ads.natives.admob

/**
 * Log tag taken from the request class's simple name.
 */
private val TAG = AdMobNativeAdRequest::class.java.simpleName
