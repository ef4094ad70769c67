/*
 * Collects the presenter's shared top-level values and entry points: the log tag, the dispatchers
 * that work is switched onto, property-style reads of the player's getters, and small functions
 * that hand each presenter step to the function or step class that carries it out. Callers need
 * only the presenter and that step's arguments.
 */
@file:JvmName("MediaService2PresenterKt")

package com.garlano.ituner.media.service2

import android.os.ResultReceiver
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Log tag for this package, the presenter class's simple name.
 */
val TAG: String = MediaService2Presenter::class.java.simpleName

val VIEW_DISPATCHER: MainCoroutineDispatcher = Dispatchers.Main
/**
 * IO pool for blocking work, kept off the main thread that the view and player dispatchers both
 * share.
 */
val BACKGROUND_DISPATCHER: CoroutineDispatcher = Dispatchers.IO
val NATIVE_PLAYER_DISPATCHER: MainCoroutineDispatcher = Dispatchers.Main // native player calls run on the main thread

/** The player's getters, read as properties by the presenter and its steps. */
internal val LocalRemotePlayer.isPlaying get() = isPlaying()
internal val LocalRemotePlayer.duration get() = getDuration()
internal val LocalRemotePlayer.currentPosition get() = getCurrentPosition()

/*-- The presenter's steps, run in its coroutines --------------------*/
internal fun CoroutineScope.pauseCoroutine(presenter: MediaService2Presenter) =
    MediaService2PresenterPause1(presenter).invokeSuspend(this)

/**
 * The only scope wrapper marked suspend, so it can only be called from a coroutine.
 */
internal suspend fun CoroutineScope.playCoroutine(presenter: MediaService2Presenter) = playStream(presenter)

internal fun CoroutineScope.stopCoroutine(presenter: MediaService2Presenter) = stop(presenter)

internal fun CoroutineScope.resumePlayerCoroutine(presenter: MediaService2Presenter) = resumePlayer(presenter)

internal fun CoroutineScope.sendMetadataToViewCoroutine(presenter: MediaService2Presenter, metadata: MusicMetadata) =
    sendMetadataToView(presenter, metadata)

internal fun currentPlayableWillChangeCoroutine(presenter: MediaService2Presenter, wasPlaying: Boolean) =
    MediaService2PresenterCurrentPlayableWillChange2(presenter, wasPlaying).invokeSuspend()

/**
 * Suspends until the toggle finishes; this wrapper requires a receiver, though the step it calls
 * also accepts none.
 */
internal suspend fun toggleCurrentFavoriteCoroutine(presenter: MediaService2Presenter, playable: Playable, cb: ResultReceiver) =
    presenter.toggleCurrentFavorite(playable, cb)

internal fun playUnavailableWarningCoroutine(presenter: MediaService2Presenter, radio: Radio) =
    playUnavailableWarning(presenter, radio)

/**
 * Builds the Play1_1 step around a fresh Play1 step for the presenter and runs it at once, outside
 * any scope.
 */
internal fun showStreamLoading(presenter: MediaService2Presenter) =
    MediaService2PresenterPlay1_1(MediaService2PresenterPlay1(presenter)).invokeSuspend()
