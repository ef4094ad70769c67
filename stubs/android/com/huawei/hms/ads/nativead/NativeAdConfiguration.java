// Stand-in for Huawei Ads Kit (com.huawei.hms.ads.nativead): native ad options. Only the members the app calls.
package com.huawei.hms.ads.nativead;

public final class NativeAdConfiguration {
    final int choicesPosition;

    NativeAdConfiguration(int choicesPosition) {
        this.choicesPosition = choicesPosition;
    }

    public static final class Builder {
        private int choicesPosition;

        public Builder setChoicesPosition(int position) {
            choicesPosition = position;
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration(choicesPosition);
        }
    }
}
