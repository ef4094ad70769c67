package com.tordato.countryradios.screens.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garlano.mytuner.dataprovider.db.objects.Playable

/**
 * What the view models of the station and podcast list screens share: the player state the lists
 * mark the playing item by, and the list events (favourites changed, list/grid changed).
 */
abstract class UiListViewModel : ViewModel() {

    private val mutablePlayerState = MutableLiveData<UiPlayerState>()
    /**
     * Views only read the state; changes go through playerStateChanged.
     */
    val playerState: LiveData<UiPlayerState> = mutablePlayerState

    private val mutableGenericEvent = MutableLiveData<UiGenericEvent>()
    val genericEvent: LiveData<UiGenericEvent> = mutableGenericEvent

    /**
     * setValue notifies observers even when the same event is set twice. Call this on the main
     * thread.
     */
    fun userSelectableChanged() {
        mutableGenericEvent.value = UiGenericEvent.UserSelectableChanged
    }

    fun listPresentationTypeChanged() {
        mutableGenericEvent.value = UiGenericEvent.ListPresentationTypeChanged
    }

    /**
     * This uses setValue, so call it only on the main thread.
     */
    fun playerStateChanged(isPlaying: Boolean, playable: Playable?) {
        mutablePlayerState.value = UiPlayerState(isPlaying, playable)
    }
}
