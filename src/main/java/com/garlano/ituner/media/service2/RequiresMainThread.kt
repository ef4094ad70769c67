package com.garlano.ituner.media.service2

/**
 * Marks a step that touches the player or the view, which belong to the main thread.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class RequiresMainThread
