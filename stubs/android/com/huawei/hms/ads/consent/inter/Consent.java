// Stand-in for Huawei Ads Kit (com.huawei.hms.ads): the consent store that ad requests read. Keeps the
// answer for the process; only the members the app calls.
package com.huawei.hms.ads.consent.inter;

import android.content.Context;

import com.huawei.hms.ads.consent.constant.ConsentStatus;

public final class Consent {
    private static Consent instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    private Consent() { }

    public static synchronized Consent getInstance(Context context) {
        if (instance == null) {
            instance = new Consent();
        }
        return instance;
    }

    public void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }
}
