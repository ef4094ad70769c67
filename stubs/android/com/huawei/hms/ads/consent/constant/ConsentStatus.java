// Stand-in for Huawei Ads Kit (com.huawei.hms.ads): the user's consent answer for ad personalisation.
package com.huawei.hms.ads.consent.constant;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
