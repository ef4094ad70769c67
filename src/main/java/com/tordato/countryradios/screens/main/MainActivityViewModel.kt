package com.tordato.countryradios.screens.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData

/**
 * The main screen's shared state: what the user did in a screen that the activity or another
 * screen acts on ([userActions]), and app-wide requests a screen makes ([globalEvents]).
 */
class MainActivityViewModel : ViewModel() {

    /**
     * LiveData keeps the last action and hands it to each new observer. An action can therefore
     * reach an observer that starts after it was sent.
     */
    sealed class UserAction {
        object ClickedSearchBar : UserAction()
        data class ClickedItem(val item: UserSelectable, val source: String?) : UserAction()
        data class DeeplinkSelectHomeTab(val tabKey: String?) : UserAction()
        data class TooltipHighlightHomeTab(
            val message: String,
            val type: TooltipData.HighlightHomeTab,
            val preferenceName: String
        ) : UserAction()
    }

    sealed class GlobalEvent {
        data class GoToSearch(val openKeyboard: Boolean) : GlobalEvent()
    }

    /**
     * Public and mutable, so the activity can post deep-link actions directly.
     */
    val mutableUserActions = MutableLiveData<UserAction>()
    val userActions: LiveData<UserAction> = mutableUserActions

    private val mutableGlobalEvents = MutableLiveData<GlobalEvent>()
    val globalEvents: LiveData<GlobalEvent> = mutableGlobalEvents

    /** The source names the list the item was picked from ("HOMETAB:<type>", "SEARCH", ...). */
    fun userClickedItem(item: UserSelectable, source: String?) {
        // The source is passed through unchanged to whoever observes the action.
        mutableUserActions.value = UserAction.ClickedItem(item, source)
    }

    fun userClickedSearchBar() {
        mutableUserActions.value = UserAction.ClickedSearchBar
    }

    fun sendGlobalEvent(event: GlobalEvent) {
        // Must be called on the main thread, since the value is set directly.
        mutableGlobalEvents.value = event
    }
}
