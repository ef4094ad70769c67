// Replacement for the rxactivityresult library (com.petarmarijanovic:rxactivityresult, not served):
// the result an activity started for a result returned.
package com.petarmarijanovic.rxactivityresult;

import android.content.Intent;

public final class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
