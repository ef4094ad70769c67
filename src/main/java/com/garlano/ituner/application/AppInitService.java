/*
 * Runs one-off startup work on the IntentService worker thread and then broadcasts that
 * initialisation has finished. onHandleIntent opens the database, registers the device when no
 * token is stored, loads the home configuration, accepts an incoming invite and checks whether
 * invites this device sent were accepted. Registration comes before the invite steps because both
 * read the stored device token. Each network call waits at most REGISTER_DEVICE_TIMEOUT
 * milliseconds, and interruptions, execution failures and timeouts are printed and ignored so the
 * sequence goes on to the finished broadcast.
 */
package com.garlano.ituner.application;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.DatabaseManager;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.crashlytics.android.Crashlytics;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("WeakerAccess")
public class AppInitService extends IntentService {

    /**
     * Milliseconds; shared by all three network waits, so one startup can block the worker for up
     * to 15 seconds on the network.
     */
    public static final int REGISTER_DEVICE_TIMEOUT = 5000;

    public static final String BROADCAST_INIT_FINISHED = "com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED";
    public static final String BROADCAST_INIT_FINISHED_EXTRA_SHOW_DIALOG = "com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED_EXTRA_SHOW_DIALOG";
    /**
     * Intent extra carrying the id of an invite to accept; absent or empty means there is nothing
     * to accept.
     */
    public static final String EXTRA_INVITE_ID = "com.garlano.ituner.application.AppInitService.EXTRA_INVITE_ID";

    public AppInitService() {
        super("AppInitService");
    }

    /*
     * Accepts the invite whose id was passed in the intent, if any.
     */
    private void processIncomingInvite(Intent intent) {
        // A null intent is handled here as well as a missing extra, and isEmpty treats both null
        // and "" as no invite.
        final String inviteId = intent != null ? intent.getStringExtra(EXTRA_INVITE_ID) : null;
        if (TextUtils.isEmpty(inviteId)) {
            // No incoming invite.
            return;
        }

        // Process invite
        String appCodename = AppSettingsManager.getInstance().getAppCodename();
        String deviceToken = Preferences.getDeviceToken();
        Future<?> future = API.acceptInvite(appCodename, deviceToken, inviteId);
        try {
            // The response is not inspected; the call only waits so acceptance is sent before init
            // is reported finished.
            future.get(REGISTER_DEVICE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
    }

    /*
     * Checks if any of the previously created invite links were accepted.
     *
     * Returns true if the user should be notified that an invite was accepted.
     */
    private boolean processSentInvites() {
        String appCodename = AppSettingsManager.getInstance().getAppCodename();
        String deviceToken = Preferences.getDeviceToken();

        // Once an accepted invite has been recorded the check is skipped, so the user is told at
        // most once.
        if (PreferencesHelpers.getBooleanSetting(this, R.string.pref_key_did_invite_successfully, false)) {
            // We've already processed sent invites result - nothing to do here.
            return false;
        }

        // Process sent invites
        Future<APIResponse.CheckAppInvites> future = API.checkAppInvites(appCodename, deviceToken);
        try {
            APIResponse.CheckAppInvites checkAppInvites = future.get(REGISTER_DEVICE_TIMEOUT, TimeUnit.MILLISECONDS);
            if (checkAppInvites != null && checkAppInvites.mInviteAccepted) {
                // The flag is saved before returning true so later starts take the early exit
                // above.
                PreferencesHelpers.setBooleanSetting(this, R.string.pref_key_did_invite_successfully, true);
                return true;
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void registerDevice() {
        String deviceToken = Preferences.getDeviceToken();
        // A stored non-empty token counts as registered; on a failed or empty response nothing is
        // saved, so the next start tries again.
        if (deviceToken != null && !deviceToken.isEmpty()) {
            // The device already has a token, so it is registered - nothing to do.
            return;
        }

        String appCodename = AppSettingsManager.getInstance().getAppCodename();
        String versionName = MyApplication.getInstance().getVersionName();
        Future<APIResponse.RegisterDevice> future = API.registerDevice(appCodename, versionName);
        try {
            // A null future is treated like a null response rather than waited on.
            APIResponse.RegisterDevice registerDevice = future != null
                    ? future.get(REGISTER_DEVICE_TIMEOUT, TimeUnit.MILLISECONDS)
                    : null;
            if (registerDevice != null) {
                String registerToken = registerDevice.mDeviceToken;
                if (registerToken != null) {
                    Preferences.setDeviceToken(registerToken);
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
    }

    private void reportInitFinished(boolean showReferralDialog) {
        Bundle data = new Bundle();
        // Receivers read this flag to decide whether to show the referral dialog.
        data.putBoolean(BROADCAST_INIT_FINISHED_EXTRA_SHOW_DIALOG, showReferralDialog);
        EventsHelper.sendEvent(this, BROADCAST_INIT_FINISHED, data);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The result is only logged; the remaining steps run whether or not the database
        // initialised.
        boolean databaseInit = DatabaseManager.initializeDatabase2(this);
        Log.d("AppInitService", "Database init => " + databaseInit);
        Crashlytics.log("Database init => " + databaseInit);

        registerDevice();

        AppSettingsManager.getInstance().initHomeConfiguration(this);

        processIncomingInvite(intent);

        boolean referralCompleted = processSentInvites();

        reportInitFinished(referralCompleted);
    }
}
