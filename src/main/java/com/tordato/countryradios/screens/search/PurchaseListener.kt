package com.tordato.countryradios.screens.search

/** The name SearchFragment uses for its purchase listener. */
typealias PurchaseListener = SearchFragmentPurchaseListener
