package com.tordato.countryradios.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tordato.countryradios.repositories.search.SearchRepositoryImpl

class SearchViewModelFactory(private val repository: SearchRepositoryImpl) : ViewModelProvider.Factory {
    /**
     * Always a SearchViewModel, whatever class is asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchViewModel(repository) as T
}
