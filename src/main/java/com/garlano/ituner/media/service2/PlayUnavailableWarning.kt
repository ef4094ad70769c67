/*
 * Plays a warning sound, then plays a radio suggested in place of the failed one.
 */
package com.garlano.ituner.media.service2

import android.util.Log
import com.garlano.mytuner.dataprovider.db.objects.Radio

@RequiresMainThread
internal fun playUnavailableWarning(presenter: MediaService2Presenter, failedRadio: Radio) {
    presenter.unavailableSound.playWarning {
        // Checked after the warning ends, since the user may have switched playables meanwhile.
        if (presenter.currentPlayable == failedRadio) {
            presenter.playSuggestedRadio(failedRadio)
        } else {
            Log.w(TAG, "User already selected another playable, ignoring suggested radio")
        }
    }
}
