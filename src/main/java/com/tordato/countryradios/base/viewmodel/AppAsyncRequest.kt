package com.tordato.countryradios.base.viewmodel

/**
 * State of a request a view model runs for a screen: still loading, done with its data, or failed
 * with the error that stopped it.
 */
sealed class AppAsyncRequest<out T> {
    /**
     * Nothing together with out T lets Loading and Failed stand for a request of any type.
     */
    object Loading : AppAsyncRequest<Nothing>()
    data class Success<out T>(val data: T) : AppAsyncRequest<T>()
    data class Failed(val throwable: Throwable) : AppAsyncRequest<Nothing>()
}
