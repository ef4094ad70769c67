package com.garlano.ituner.usecases.volume

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import com.garlano.ituner.media.service2.dependencies.volume.SystemSettingsContentObserver
import com.garlano.mytuner.dataprovider.db.objects.AppVolumeChange
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Quiet time after the last volume change before the change is saved. */
private const val SAVE_DELAY_MS = 1000L

/** Records the user's volume changes that the system settings observer reports (registered by MyApplication). */
class UserVolumeChangedUseCase(
    private val crashReporter: CrashReporter,
) : SystemSettingsContentObserver.VolumeListener {
    private var saveDataJob: Job? = null
    private var buffer: VolumeChange? = null

    /**
     * Debounces volume changes: each call cancels the pending save and extends the buffered
     * change, so a burst of calls is saved as one row spanning first start volume to last end
     * volume.
     */
    suspend operator fun invoke(normalizedVolume: Float) = withContext(Dispatchers.IO) {
        saveDataJob?.cancel("Callback invoked")
        // Keeps the original start date and start volume of the burst; only the end volume moves.
        // With no buffer, start and end both equal this volume.
        val current = buffer?.copy(endVolume = normalizedVolume)
            ?: VolumeChange.startNow(normalizedVolume)
        buffer = current
        saveDataJob = launch {
            // Waits for the burst to end; a newer call within the delay cancels this save.
            delay(SAVE_DELAY_MS)
            // Bails out if this save was already cancelled by a newer call, leaving the buffer for
            // that call to extend.
            ensureActive()
            // Clears the buffer before saving so the next call starts a new change instead of
            // extending one already written.
            buffer = null
            saveToDatabase(current)
        }
    }

    private fun saveToDatabase(change: VolumeChange) {
        // saves data in the database
        try {
            AppVolumeChange.reportEvent(
                MyApplication.instance.daoSession,
                change.startDate,
                change.startVolume,
                change.endVolume
            )
        } catch (e: Throwable) {
            // Database failures are reported as non-fatal and the change is dropped.
            crashReporter.reportNonFatal(e)
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun onVolumeChanged(normalizedVolume: Float, increase: Boolean) {
        GlobalScope.launch { invoke(normalizedVolume) }
    }
}
