package com.garlano.ituner.media.service2.dependencies.quality

import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper

/**
 * Records how each playable and each of its streams played: begun, prepared, failed, ended.
 */
interface StreamQualityReporter {
    fun reportPlayableBegin(playable: Playable, statisticsOpenSource: String?)
    /**
     * The wrapper calls that follow take no argument, so they refer to the stream begun last.
     */
    fun reportWrapperBegin(wrapper: StreamWrapper)
    fun reportWrapperHasMetadata()
    fun reportWrapperPrepared()
    fun reportPlayableParseError()
    fun reportWrapperError()
    fun reportPlayerError(playerTag: String, type: Int, code: Int)
    fun reportPlayableEndWithSuccess()
}
