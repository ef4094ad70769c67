package com.garlano.fullstory.page

/** A screen's session-recording page: started and ended with the screen, its properties updated. */
interface FSWrapperPage {
    fun started()
    fun updateProperties(properties: Map<String, Any>)
    fun ended()
}
