package com.tordato.countryradios.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Runs a view model's request: [AppAsyncRequest.Loading], then the block's result, or what it threw. */
fun <T> ViewModel.launchRequest(target: MutableLiveData<AppAsyncRequest<T>>, block: suspend () -> T) = viewModelScope.launch {
    // Loading is set first so observers drop an old result while the block runs.
    target.value = AppAsyncRequest.Loading
    // viewModelScope runs on the main thread, so setting value directly is allowed here.
    target.value = try {
        AppAsyncRequest.Success(block())
    } catch (t: Throwable) {
        AppAsyncRequest.Failed(t)
    }
}
