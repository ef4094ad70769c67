package com.garlano.coreprovider.ads.banners

/**
 * Timing for banners, in milliseconds: the rotation restarts every [restartTimeMillis].
 */
interface BannerDynamicParameters {
    /**
     * The value is in milliseconds; e.g. 30000 restarts the rotation every 30 seconds.
     */
    val restartTimeMillis: Long
}
