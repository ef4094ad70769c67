/*
 * Builds a playback source for a stream URL and reads ICY track titles from metadata.
 * buildMediaSourceFromUri configures one HTTP data source factory, picks a source factory by the
 * URL's inferred content type and gives it the retry policy from getErrorHandlingPolicy;
 * getIcyMetadataString works separately.
 */
package com.garlano.mytunercustomplayer.exoplayer

import android.net.Uri
import androidx.core.net.toUri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import timber.log.Timber

internal fun buildMediaSourceFromUri(streamUrl: String?): MediaSource =
    with(DefaultHttpDataSource.Factory()) {
        // A null streamUrl makes this null, so the !! below throws.
        val streamUri: Uri? = streamUrl?.toUri()

        setUserAgent(null)
        setConnectTimeoutMs(8000)
        setReadTimeoutMs(8000)
        setAllowCrossProtocolRedirects(true)

        // The query string is dropped so it does not affect content type detection
        when (val type = Util.inferContentType(streamUri!!.buildUpon().clearQuery().build())) {
            C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(this)
            C.CONTENT_TYPE_SS -> SsMediaSource.Factory(this)
            C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(this)
            // RTSP takes no HTTP factory, so the timeouts and redirect setting above do not reach
            // it.
            C.CONTENT_TYPE_RTSP -> RtspMediaSource.Factory()
            C.CONTENT_TYPE_OTHER -> ProgressiveMediaSource.Factory(this, DefaultExtractorsFactory())
            else -> throw UnsupportedStreamTypeException(type)
        }.apply {
            setLoadErrorHandlingPolicy(getErrorHandlingPolicy())
        }.createMediaSource(MediaItem.fromUri(streamUrl))
    }

/**
 * The argument is the minimum retry count, so a failing load is retried at least 10 times.
 */
private fun getErrorHandlingPolicy(): LoadErrorHandlingPolicy =
    DefaultLoadErrorHandlingPolicy(10)

internal fun getIcyMetadataString(metadata: Metadata): String {
    var trackTitle: String? = null
    // All entries are scanned, so with several IcyInfo entries the last title wins, even if null;
    // no IcyInfo or a null title gives an empty string.
    for (i in 0 until metadata.entryCount) {
        when (val md = metadata[i]) {
            is IcyInfo -> trackTitle = md.title
            else -> Timber.w("Unrecognized metadata format => ${md.javaClass.name}")
        }
    }
    return trackTitle.orEmpty()
}
