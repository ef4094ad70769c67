// Stand-in for Huawei Ads Kit (com.huawei.hms.ads): an ad request. Only the members the app calls.
package com.huawei.hms.ads;

public final class AdParam {
    /** Error code of a request that cannot be served (no ad slot id). */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    final int nonPersonalizedAd;

    AdParam(int nonPersonalizedAd) {
        this.nonPersonalizedAd = nonPersonalizedAd;
    }

    public static final class Builder {
        private int nonPersonalizedAd;

        /** 1 asks for non-personalised ads, 0 allows personalised ones. */
        public Builder setNonPersonalizedAd(int value) {
            nonPersonalizedAd = value;
            return this;
        }

        public AdParam build() {
            return new AdParam(nonPersonalizedAd);
        }
    }
}
