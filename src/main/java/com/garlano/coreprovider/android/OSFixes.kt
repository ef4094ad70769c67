/*
 * Turns a Locale into a language_country string, replacing the legacy codes iw, ji and in, which
 * Locale can report, with he, yi and id.
 */
package com.garlano.coreprovider.android

import java.util.Locale

class OSFixes {

    companion object {
        const val HEBREW_LANGUAGE = "he"
        const val HEBREW_LEGACY_LANGUAGE = "iw" // Hebrew deprecated language

        const val INDONESIAN_LANGUAGE = "id"
        const val INDONESIAN_LEGACY_LANGUAGE = "in" // Indonesian deprecated language

        const val YIDDISH_LANGUAGE = "yi"
        const val YIDDISH_LEGACY_LANGUAGE = "ji" // Yiddish deprecated language

        @JvmStatic
        fun localeToSimplifiedString(locale: Locale): String {
            val language = when(locale.language) {
                HEBREW_LEGACY_LANGUAGE -> HEBREW_LANGUAGE
                YIDDISH_LEGACY_LANGUAGE -> YIDDISH_LANGUAGE
                INDONESIAN_LEGACY_LANGUAGE -> INDONESIAN_LANGUAGE
                else -> locale.language
            }

            // The underscore is always added, so a locale with language iw and country IL gives
            // "he_IL", and one with an empty country gives "he_".
            return language + "_" + locale.country
        }
    }

}
