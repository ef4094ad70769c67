package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.Utils;
import com.garlano.mytuner.dataprovider.api.MetadataAPI;

import io.reactivex.Observable;

/**
 * Asks the metadata API once per subscription what a radio plays now (RxMasterMetadataObservable
 * repeats it); no answer gives a result without metadata.
 */
public class RxServerMetadataObservable {

    public static Observable<RxServerMetadataResult> getObservable(long radioId) {
        // fromCallable runs at subscription, so each resubscription asks afresh; Java evaluates
        // arguments in order, so the date is read after the API call returns.
        return Observable.fromCallable(() -> new RxServerMetadataResult(
                MetadataAPI.getMetadataForRadio(AppSettingsManager.getInstance().getAppCodename(), radioId,
                        Utils.getCurrentTimeInSeconds(), Preferences.getDeviceToken()),
                Utils.getCurrentDate()));
    }
}
