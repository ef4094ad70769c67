// Stand-in for the Zenvovel ad SDK's ad response (the SDK's core is not in the tree; the ad
// service is not rebuilt): the fields its present classes read, carried in a Parcel as JSON.
package com.zenvovel.ads;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zenvovel.ads.models.ScreenOrientation;

public class AdResponse implements Parcelable {
    public AdFormat format;
    public AdType type;
    public String imageUrl;
    public String clickUrl;
    public String clickReportUrl;
    public String impressionReportUrl;
    public Long closeDelay;
    public ScreenOrientation screenOrientation;
    public Notification notification;

    public static class Notification {
        /** the interstitial shown when the push notification is opened */
        public AdResponse interstitial;

        public AdResponse getInterstitial() { return interstitial; }
    }

    public static AdResponse get(Intent intent, String key) {
        return intent.getParcelableExtra(key);
    }

    public boolean hasFormat(AdFormat format) { return this.format == format; }
    public boolean hasType(AdType type) { return this.type == type; }
    public AdFormat getFormat() { return format; }
    public String getImageUrl() { return imageUrl; }
    public String getClickUrl() { return clickUrl; }
    public String getClickReportUrl() { return clickReportUrl; }
    public String getImpressionReportUrl() { return impressionReportUrl; }
    public boolean getShouldReportClick() { return clickReportUrl != null; }
    public boolean getShouldReportImpression() { return impressionReportUrl != null; }
    public Long getCloseDelay() { return closeDelay; }
    public ScreenOrientation getScreenOrientation() { return screenOrientation; }
    public Notification getNotification() { return notification; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AdResponse> CREATOR = new Creator<AdResponse>() {
        @Override
        public AdResponse createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), AdResponse.class);
        }

        @Override
        public AdResponse[] newArray(int size) {
            return new AdResponse[size];
        }
    };
}
