/*
 * Two singleton UI events, matched exhaustively by the fragment's event observer.
 */
package com.tordato.countryradios.screens.common

sealed class UiGenericEvent() {
    object UserSelectableChanged : UiGenericEvent()
    object ListPresentationTypeChanged : UiGenericEvent()
}
