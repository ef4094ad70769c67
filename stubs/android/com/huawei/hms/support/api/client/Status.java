// Stand-in for the HMS result status (com.huawei.hms.support.api.client): a status code, its
// message and, when the user must act, the intent of the screen that resolves it.
package com.huawei.hms.support.api.client;

import android.content.Intent;

public final class Status {
    private final int statusCode;
    private final String errorString;
    private final Intent resolution;

    public Status(int statusCode, String errorString, Intent resolution) {
        this.statusCode = statusCode;
        this.errorString = errorString;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public Intent getResolution() {
        return resolution;
    }
}
