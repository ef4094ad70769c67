/*
 * Logs only page start and end through Timber. updateProperties replaces the stored map, which
 * changes the count shown by later started() calls.
 */
package com.garlano.fullstory.page

import timber.log.Timber

data class FSWrapperPageFake(
    val pageName: String,
    private var properties: Map<String, Any> = mutableMapOf(),
) : FSWrapperPage {
    // Snapshot of the properties given at construction
    val pageProperties: Map<String, Any> = properties

    /**
     * Example: page "Home" with two properties logs "FSWrapperPage.started (Home, 2 properties)",
     * and with none logs "FSWrapperPage.started (Home)".
     */
    override fun started() {
        val sb = StringBuilder("FSWrapperPage.started (")
        sb.append(pageName)
        if (properties.isNotEmpty()) {
            sb.append(", ${properties.size} properties")
        }
        sb.append(")")
        Timber.d(sb.toString())
    }

    override fun updateProperties(properties: Map<String, Any>) {
        this.properties = properties
    }

    override fun ended() {
        Timber.d("FSWrapperPage.ended ($pageName)")
    }
}
