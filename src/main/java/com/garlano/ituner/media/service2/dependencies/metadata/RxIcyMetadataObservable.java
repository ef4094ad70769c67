/*
 * Turns the ICY metadata strings pushed by a LocalRemotePlayer into MetadataResponse objects
 * enriched by a song lookup. observeIcyMetadata installs a PlayerMetadataListener that feeds the
 * strings to an emitter and removes the player's listener on dispose. getObservable drops empty
 * strings and consecutive repeats, then looks up each remaining string with getSongInfo and maps
 * the result through parseAppleMetadata. A failed lookup yields an empty response instead of
 * ending the stream.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.media.player.listeners.MetadataListener;
import com.garlano.ituner.utils.Utils;
import com.garlano.mytuner.dataprovider.api.AppleSongsAPI;
import com.garlano.mytuner.dataprovider.db.objects.Music;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class RxIcyMetadataObservable {

    public static final String TAG = RxIcyMetadataObservable.class.getSimpleName();

    public static Observable<MetadataResponse> getObservable(LocalRemotePlayer player, String countryCode) {
        Scheduler mainThread = AndroidSchedulers.mainThread();
        Scheduler ioThread = Schedulers.io();

        // subscribeOn makes setMetadataListener run on the main thread; observeOn moves the
        // filtering and lookups to the io scheduler. flatMap runs lookups concurrently, so if
        // titles A and B arrive close together, B's response can be emitted before A's.
        return observeIcyMetadata(player)
                .subscribeOn(mainThread)
                .observeOn(ioThread)
                .filter(icyMetadata -> icyMetadata != null && !icyMetadata.isEmpty())
                .distinctUntilChanged()
                .flatMap(icyMetadata -> {
                    // Captured when the string arrives, before the lookup, so both the success and
                    // error paths carry the same time.
                    Date date = Utils.getCurrentDate();

                    // The error fallback sits inside flatMap so that one failed lookup does not
                    // terminate the outer stream.
                    return getAppleMetadataFromApi(icyMetadata, countryCode)
                            .map(apiMetadata -> parseAppleMetadata(apiMetadata, icyMetadata, countryCode, date))
                            .onErrorReturnItem(MetadataResponse.Companion.emptyResponse(countryCode, date))
                            .toObservable();
                });
    }

    public static Observable<String> observeIcyMetadata(LocalRemotePlayer player) {
        // The emitter never completes, so the stream lasts until it is disposed, which detaches
        // the listener.
        return Observable.<String>create(emitter -> {
            MetadataListener metadataListener = new PlayerMetadataListener(emitter);
            player.setMetadataListener(metadataListener);
        }).doOnDispose(() -> player.setMetadataListener(null));
    }

    public static Single<Music> getAppleMetadataFromApi(String icyMetadata, String countryCode) {
        return Single.fromCallable(() -> {
            Music appleMetadata = AppleSongsAPI.getSongInfo(icyMetadata, countryCode);
            // RxJava 2's fromCallable does not accept a null return, so an empty Music stands in
            // and the response is built from its getters.
            if (appleMetadata == null)
                appleMetadata = new Music();
            return appleMetadata;
        });
    }

    public static MetadataResponse parseAppleMetadata(Music appleResponse, String icyMeta, String countryCode, Date date) {
        return new MetadataResponse(appleResponse.getArtist(), appleResponse.getName(), appleResponse.getImageURL(true),
                icyMeta, appleResponse.getId(), appleResponse.getStreamUrl(), countryCode, date);
    }

    ///////// inner
    public static class PlayerMetadataListener implements MetadataListener {

        public ObservableEmitter<String> emitter;

        public PlayerMetadataListener(ObservableEmitter<String> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onMetadataUpdate(String metadata) {
            // Skips values that arrive after the subscriber has disposed.
            if (!this.emitter.isDisposed()) {
                this.emitter.onNext(metadata);
            }
        }

    }

}
