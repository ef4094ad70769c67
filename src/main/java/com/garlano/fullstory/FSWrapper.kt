/*
 * Offers page, init and view-masking calls that do nothing. Both page overloads return null, so
 * callers must handle a missing page.
 */
package com.garlano.fullstory

import android.view.View
import com.garlano.fullstory.page.FSWrapperPage

object FSWrapper {

    fun page(pageName: String, properties: Map<String, Any>? = null): FSWrapperPage? {
        return null
    }

    fun page(pageName: String, callback: (MutableMap<String, Any>) -> Unit): FSWrapperPage? {
        return null
    }

    fun init(callback: (Throwable) -> Unit) {

    }
    fun exclude(view: View) {}
    fun mask(view: View) {}
    fun unmask(view: View) {}

}
