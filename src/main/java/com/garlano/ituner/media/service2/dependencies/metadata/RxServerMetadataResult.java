/*
 * Pairs the radio metadata returned by a server request with the time of that request;
 * parseApiMetadata reads both, turning a null apiMetadata into an empty response.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.mytuner.dataprovider.api.APIResponse;

import java.util.Date;

public class RxServerMetadataResult {

    public static final String TAG = RxServerMetadataResult.class.getSimpleName();

    /**
     * May be null; the master stream checks noMetadataAvailable only when this is non-null.
     */
    public APIResponse.RadioMetadata apiMetadata;
    public Date requestDate;

    public RxServerMetadataResult(APIResponse.RadioMetadata metadata, Date date) {
        this.apiMetadata = metadata;
        this.requestDate = date;
    }

    public APIResponse.RadioMetadata getApiMetadata() {
        return this.apiMetadata;
    }

    public Date getRequestDate() {
        return this.requestDate;
    }

}
