/*
 * Receives new push tokens from the Huawei push service and registers them with the API server on
 * a background thread, passing the previously stored device token along with the new one. Only
 * after the server reports error code 0 are the new token and the current app version code saved
 * to preferences.
 */
package com.garlano.ituner.application.services;

import android.util.Log;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.huawei.hms.push.HmsMessageService;

public class MyHuaweiMessagingService extends HmsMessageService {

    public static final String TAG = MyHuaweiMessagingService.class.toString();

    private void sendTokenToServer(final String token) {
        String appCodename = AppSettingsManager.getInstance().getAppCodename();
        String oldDeviceToken = Preferences.getDeviceToken();

        try {
            APIResponse.BaseResponse response = API.registerPushToken(appCodename, oldDeviceToken, token).get();

            // A null response, a nonzero error code or any exception leaves the stored values
            // unchanged.
            if (response != null && response.mErrorCode == 0) {
                Preferences.setIntSetting(R.string.pref_key_push_token_app_version, MyApplication.getInstance().getVersionCode());
                Preferences.setPushToken(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(final String s) {
        try {
            Log.d(TAG, "Refreshed token in Huawei");
            // sendTokenToServer blocks until the server answers, so it runs off the caller's thread.
            new Thread(() -> sendTokenToServer(s)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
