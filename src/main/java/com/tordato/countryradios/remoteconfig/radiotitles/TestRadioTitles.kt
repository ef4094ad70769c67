/*
 * Closed set of three title styles: translucent, opaque, or no title at all.
 */
package com.tordato.countryradios.remoteconfig.radiotitles

enum class TestRadioTitles {
    TRANSLUCENT_TITLE,
    OPAQUE_TITLE,
    NO_TITLE
}
