/*
 * Holds ad-check settings parsed from a JSON string; boolean keys left out fall back to the values
 * in DEFAULT.
 */
package com.garlano.coreprovider.ads.appharbr

import org.json.JSONObject

data class AppHarbrParams(
    val muteSound: Boolean,
    val checkBanners: Boolean,
    val checkMrecBanners: Boolean,
    val interstitialSecondsLimit: Int?,
) {
    companion object {

        /**
         * Supplies fallback values for the boolean keys only.
         */
        val DEFAULT = AppHarbrParams(
            muteSound = true,
            checkBanners = false,
            checkMrecBanners = false,
            interstitialSecondsLimit = 15
        )

        /**
         * Malformed JSON makes JSONObject throw, and runCatching turns that into null rather than
         * DEFAULT.
         */
        fun parse(raw: String): AppHarbrParams? = runCatching {
            parse(json = JSONObject(raw))
        }.getOrNull()

        private fun parse(json: JSONObject): AppHarbrParams {
            val muteSound: Boolean = json.optBoolean("mute_sound", DEFAULT.muteSound)
            val checkBanners: Boolean = json.optBoolean("check_banners", DEFAULT.checkBanners)
            val checkMrecBanners: Boolean = json.optBoolean("check_mrec_banners", DEFAULT.checkMrecBanners)
            // A missing or negative interstitial_seconds becomes null, not DEFAULT's 15; for
            // example, -1 or an absent key gives null, while 20 gives 20.
            val interstitialSecondsLimit: Int? = json.optInt("interstitial_seconds", -1)
                .takeIf { it >= 0 }

            return AppHarbrParams(
                muteSound = muteSound,
                checkBanners = checkBanners,
                checkMrecBanners = checkMrecBanners,
                interstitialSecondsLimit = interstitialSecondsLimit
            )
        }
    }
}
