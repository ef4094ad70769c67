package com.tordato.countryradios.screens.search

import androidx.lifecycle.Observer

import com.tordato.countryradios.base.viewmodel.AppAsyncRequest

class SearchFragmentRequestObserver(private val fragment: SearchFragment) : Observer<AppAsyncRequest> {
    override fun onChanged(t: AppAsyncRequest?) {
        // A null value throws here, so the observed source must only ever emit non-null requests.
        fragment.render(t!!)
    }
}
