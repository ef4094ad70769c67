/*
 * Merges polled server metadata for a station with the player's ICY stream into one
 * MetadataResponse stream. The server stream fetches again 15 s after each completion and stops
 * once the server flags noMetadataAvailable. It suppresses consecutive equal responses and, on
 * error, retries at most twice, waiting 15 s each time. concatArray subscribes to the ICY stream
 * only after the server stream completes, so ICY metadata takes over when the server has none or
 * keeps failing.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.utils.Utils;
import com.garlano.mytuner.dataprovider.api.APIResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RxMasterMetadataObservable {

    public static final String TAG = RxMasterMetadataObservable.class.getSimpleName();

    /**
     * Used both as the interval between polls and as the wait before each retry.
     */
    public static final long SERVER_METADATA_REPEAT_SECONDS = 15;
    /**
     * After the third consecutive error the server stream completes instead of failing, and the
     * ICY stream starts.
     */
    public static final int SERVER_FAILED_RETRIES = 2;

    public static Observable<MetadataResponse> observeMetadata(LocalRemotePlayer player, long idStation, String countryCode) {
        // A null apiMetadata keeps polling and maps to an empty response. retryWhen resubscribes
        // the whole chain, including distinctUntilChanged, so a response seen before the error can
        // be emitted again.
        Observable<MetadataResponse> serverMetadataObservable = RxServerMetadataObservable.getObservable(idStation)
                .repeatWhen(obs -> obs.delay(SERVER_METADATA_REPEAT_SECONDS, TimeUnit.SECONDS))
                .takeWhile(rxServerMetadataResult -> !(rxServerMetadataResult.getApiMetadata() != null
                        && rxServerMetadataResult.getApiMetadata().noMetadataAvailable))
                .map(rxServerMetadataResult -> parseApiMetadata(rxServerMetadataResult, countryCode))
                .distinctUntilChanged()
                .retryWhen(observable -> retryAttemptsWithDelay(observable, SERVER_METADATA_REPEAT_SECONDS,
                        SERVER_FAILED_RETRIES));

        Observable<MetadataResponse> icyMetadataObservable = RxIcyMetadataObservable.getObservable(player, countryCode);

        return Observable.concatArray(serverMetadataObservable, icyMetadataObservable)
                .onErrorReturnItem(MetadataResponse.Companion.emptyResponse(countryCode, Utils.getCurrentDate()));
    }

    /**
     * Empty responses keep the request date, so they still carry the time of the fetch.
     */
    public static MetadataResponse parseApiMetadata(RxServerMetadataResult serverResult, String countryCode) {
        final APIResponse.RadioMetadata apiResult = serverResult.getApiMetadata();
        final Date requestDate = serverResult.getRequestDate();

        if (apiResult == null)
            return MetadataResponse.Companion.emptyResponse(countryCode, requestDate);
        else
            return new MetadataResponse(apiResult.artistName, apiResult.trackName, apiResult.artworkUrlLarge,
                    apiResult.metadata, apiResult.itunesSongId, apiResult.previewUrl, countryCode, requestDate);
    }

    public static Observable<?> retryAttemptsWithDelay(Observable<?> attempts, final long delaySeconds,
                                                       final int maxMRetries) {
        // retries
        Observable<Integer> retriesObservable = Observable.range(0, maxMRetries);
        // Each error is paired with index 0, then 1, and each pair becomes a timer whose tick
        // triggers a resubscribe. On the third error the range is used up, zip completes, and
        // retryWhen completes without an error.
        return attempts.zipWith(retriesObservable, (attempt, retryCount) -> retryCount).flatMap(retryCount -> Observable.timer(delaySeconds,
                TimeUnit.SECONDS, Schedulers.computation()));
    }

}
