/*
 * Adds to AbstractMediaPlayer an Observable of the remote connection state, which moves among four
 * statuses.
 */
package com.garlano.ituner.cast

import com.garlano.mytunercustomplayer.AbstractMediaPlayer

import io.reactivex.Observable

interface RemoteMediaPlayer : AbstractMediaPlayer {
    fun observeConnectionStatus(): Observable<ConnectionStatus>

    enum class ConnectionStatus {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }
}
