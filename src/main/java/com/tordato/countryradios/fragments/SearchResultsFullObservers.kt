package com.tordato.countryradios.fragments

// The names SearchResultsFullFragment uses for its observers.
typealias SearchStateObserver = ObserveViewModelAsyncObserver
/**
 * Each alias is the same type as its target, so both names can be used interchangeably.
 */
typealias PlayerStateObserver = ObserveViewModelPlayerObserver
typealias GenericEventObserver = ObserveViewModelEventObserver
typealias SearchUiActionsObserver = ObserveViewModelActionsObserver
