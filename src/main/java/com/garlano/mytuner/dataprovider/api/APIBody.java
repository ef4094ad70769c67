/*
 * Request bodies for the API. Each is a plain field holder that Gson turns into JSON using the
 * @SerializedName keys rather than the Java field names. Most bodies repeat app_codename plus a
 * device or user token, so those must be filled on each request. The nested types do no validation
 * of their own.
 */
package com.garlano.mytuner.dataprovider.api;

import com.garlano.mytuner.dataprovider.db.objects.AppVolumeChange;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class APIBody
{
    /**
     * One body carries email/password, Facebook and Google sign-in fields. Nothing here checks
     * which group of fields is filled.
     */
    public static class LoginBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("email")
        public String mEmail;

        @SerializedName("password")
        public String mPassword;

        @SerializedName("device_token")
        public String mDeviceToken;

        @SerializedName("facebook_id")
        public String mFacebookId;

        @SerializedName("authtoken")
        public String mFacebookAuthToken;

        @SerializedName("googleplus_accesstoken")
        public String mGoogleAccessToken;

    }
    public static class RecommendedBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("country_code")
        public String mCountryCode;

        @SerializedName("locale")
        public String mLocale;

    }

    public static class SuggestRadioBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("device_token")
        public String mDeviceToken;

        @SerializedName("user_token")
        public String mUserToken;

        @SerializedName("stream_url")
        public String mStreamUrl;

        @SerializedName("name")
        public String mName;

        @SerializedName("website")
        public String mWebsite;

    }
    public static class RegisterDeviceBody
    {
        @SerializedName("device_type")
        public String mDeviceType;

        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("country_code")
        public String mCountryCode;

        @SerializedName("app_version")
        public String mAppVersion;

        @SerializedName("locale")
        public String mLocale;

        @SerializedName("serial_number")
        public String mSerialNumber;

        @SerializedName("hardware_model")
        public String mHwModel;

        @SerializedName("os_version")
        public String mOsVersion;

        /**
         * Primitive ints always appear in the JSON and are 0 when never set, unlike the String
         * fields, which start as null.
         */
        @SerializedName("screen_height")
        public int mScreenHeight;

        @SerializedName("screen_width")
        public int mScreenWidth;

    }

    public static class RegisterPushTokenBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("device_token")
        public String mDeviceToken;

        @SerializedName("push_token")
        public String mPushToken;

        @SerializedName("firebase_push_token")
        public String mFirebasePushToken;

    }

    /**
     * Each stats list holds free-form maps. Gson writes every map as a JSON object and serializes
     * its Object values by their runtime type, so the values must be types Gson can handle.
     */
    public static class SyncStatsBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("app_version")
        public String mAppVersion;

        @SerializedName("device_token")
        public String mDeviceToken;

        @SerializedName("user_token")
        public String mUserToken;

        @SerializedName("plays")
        public List<HashMap<String, Object>> mPlaybackStats;

        @SerializedName("app_usage")
        public List<HashMap<String, Object>> mUsageStats;

        @SerializedName("songs")
        public List<HashMap<String, Object>> mSongStats;

        @SerializedName("podcasts")
        public List<HashMap<String, Object>> mPodcastStats;

        @SerializedName("volume_changes")
        public List<AppVolumeChange.Event> mVolumeStats;

    }

    public static class RequestPasswordRecoveryBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("email")
        public String mEmail;

    }

    public static class PasswordRecoveryBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("email")
        public String mEmail;

        @SerializedName("new_password")
        public String mNewPassword;

        @SerializedName("pwd_reset_code")
        public String mResetCode;

    }

    public static class SyncFavoritesBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("user_token")
        public String mUserToken;

        /**
         * As a primitive long, the timestamp is always sent, as 0 if it was never set.
         */
        @SerializedName("favorites_timestamp")
        public long mTimestamp;

        @SerializedName("operations")
        public List<SyncFavoriteOperation> mOperations;

    }

    /**
     * One queued change to favorites. mAction names the operation, and mElement holds its fields
     * as a free-form map that becomes a nested JSON object.
     */
    public static class SyncFavoriteOperation
    {
        @SerializedName("action")
        public String mAction;

        @SerializedName("element")
        public HashMap<String, Object> mElement;

    }

    public static class SearchBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("country_code")
        public String mCountryCode;

        @SerializedName("locale")
        public String mLocale;

        @SerializedName("search_terms")
        public String mSearchTerms;

    }

    public static class HomeBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("user_token")
        public String mUserToken;

        @SerializedName("device_token")
        public String mDeviceToken;

        @SerializedName("country_code")
        public String mCountryCode;

        @SerializedName("locale")
        public String mLocale;

    }

    public static class AppInviteBody
    {
        @SerializedName("app_codename")
        public String mAppCodename;

        @SerializedName("device_token")
        public String mDeviceToken;

        /**
         * The private constructor stops code outside APIBody from creating the bare base type. The
         * two subclasses below are declared in the same outer class, so they can still call it,
         * and they keep public default constructors.
         */
        private AppInviteBody() {}

    }

    public static class RegisterAppInviteBody extends AppInviteBody
    {
        /**
         * Gson also writes the inherited app_codename and device_token, so the body holds those
         * two keys plus this list.
         */
        @SerializedName("app_invite_ids")
        public List<String> mAppInviteIds;

    }

    public static class AcceptAppInviteBody extends AppInviteBody
    {
        /**
         * Same inherited keys as above, with a single invite id instead of a list.
         */
        @SerializedName("app_invite_id")
        public String mAppInviteId;

    }
}
