/*
 * Foreground service that, once per instance, runs two background jobs in parallel: a radio
 * catalogue refresh, and a combined favorites sync and statistics upload. onCreate builds the
 * executor and the progress notification, and onStartCommand launches both jobs. Each job sets its
 * own finished flag and then calls verifyServiceFinished, which stops the service when both flags
 * are set. The radio refresh skips the network when the locale is unchanged and the last request
 * or data is recent enough.
 */
package com.garlano.ituner.data;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garlano.coreprovider.android.OSFixes;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.NotificationChannelsHelper;
import com.garlano.ituner.utils.Utils;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Setting;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Service that syncs data with the API
 * </p>
 */
public class APISyncService extends Service {

    public static final String TAG = APISyncService.class.getSimpleName();

    public static final int PARALLEL_TASKS = 2;
    /**
     * The time constants differ in units: START_DELAY_TIME is in milliseconds for Thread.sleep,
     * while NEW_UPDATE_DELAY and UPDATE_INTERVAL are in seconds to match the second-based
     * timestamps in updateRadios.
     */
    public static final int START_DELAY_TIME = 10 * 1000; // 10s
    public static final int NOTIFICATION_ID = 128;
    public static final int NEW_UPDATE_DELAY = 2 * 60; // 2 minutes
    public static final long UPDATE_INTERVAL = (8 * 60 * 60); // 8h in seconds

    /**
     * Set on the first handled start command so later start requests to the same instance do not
     * launch a second round of jobs.
     */
    public boolean mIntentHandled = false;
    /**
     * Each task sets its flag when its work returns; the service stops only when both are true.
     */
    public boolean mRadiosUpdateFinished = false;
    public boolean mOtherUpdatesFinished = false;

    public ThreadPoolExecutor mTaskExecutor;
    public AsyncTask<Void, Void, Void> mRadiosUpdateAsyncTask;
    public AsyncTask<Void, Void, Void> mOtherUpdatesAsyncTask;
    public Notification notification;
    public Handler mUpdateHandler;

    /**
     * Build generic notification
     *
     * @return the Notification
     */
    private Notification createNotification() {
        String notificationContentText = getString(R.string.TRANS_UPDATING_CONTENT);

        // Indeterminate progress bar (max 0, progress 0, indeterminate true), shown while the jobs
        // run.
        return new NotificationCompat.Builder(getBaseContext(), "DEFAULT_NOTIFICATION_CHANNEL")
                .setContentTitle(notificationContentText)
                .setSmallIcon(R.drawable.ic_status)
                .setProgress(0, 0, true)
                .build();

    }

    /**
     * Moves the service to the foreground with the update notification
     */
    private void moveServiceToForeground() {
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Send playback statisctics to API
     */
    private void sendPlaybackStatistics() {
        API.sendStatistics(MyApplication.getInstance().getDaoSession(),
                AppSettingsManager.getInstance().getAppCodename(),
                MyApplication.getInstance().getVersionName(),
                Preferences.getDeviceToken(),
                "");
    }

    /**
     * Syncs and imports favorites
     */
    private void syncFavorites() {
        API.syncAndImportFavorites(MyApplication.getInstance().getDaoSession(), AppSettingsManager.getInstance().getAppCodename());
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Other api service thread
     */
    private void taskOtherUpdates() {
        mOtherUpdatesAsyncTask = new OtherUpdatesTask(this);
        mOtherUpdatesAsyncTask.executeOnExecutor(mTaskExecutor);
    }

    /**
     * Update radios thread
     */
    private void taskUpdateRadios() {
        mRadiosUpdateAsyncTask = new UpdateRadiosTask(this);

        if(mUpdateHandler == null) {
            mUpdateHandler = new Handler();
        }
        // Clears anything still queued on this handler before posting, so at most one pending
        // launch of the radio task remains.
        mUpdateHandler.removeCallbacksAndMessages(null);
        mUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "mUpdateHandler.post()");
                // The task is started from a runnable on the looper of the thread that first
                // created the handler, which is the main thread here, since onStartCommand runs
                // there.
                mRadiosUpdateAsyncTask.executeOnExecutor(mTaskExecutor);
            }
        });
    }

    /**
     * Update radio stations locally (it's checking the last interval for locale & last updated time)
     */
    private void updateRadios() {
        // In screenshot mode no update happens, yet the task still marks radios as finished.
        if (Utils.isTakingScreenshots()) {
            return;
        }
        try {
            // Timestamps are in seconds since the epoch.
            long cur_timestamp = System.currentTimeMillis() / 1000;
            DaoSession daoSession = MyApplication.getInstance().getDaoSession();

            long server_timestamp = Setting.getLongSetting(daoSession, "setting_key.server_timestamp", (long) 0);
            long last_request_ts = Setting.getLongSetting(daoSession, "setting_key.network_requests.last_requested", (long) 0);
            long last_data_received_ts = Setting.getLongSetting(daoSession, "setting_key.network_requests.last_received", (long) 0);
            long updated_data_time_interval = Setting.getLongSetting(daoSession, "setting_key.network_requests.updated_data.time_interval", UPDATE_INTERVAL);

            String locale = OSFixes.localeToSimplifiedString(getResources().getConfiguration().locale);
            String storedLocale = Setting.getStringSetting(daoSession, "setting_key.current_locale", null);
            // A missing stored locale counts as changed, which forces an update regardless of
            // timing.
            boolean localeChanged = !(storedLocale != null && storedLocale.equals(locale));

            /* Two minutes since last request */
            if (!localeChanged && (Math.abs(cur_timestamp - last_request_ts) < NEW_UPDATE_DELAY)) {
                Log.d(TAG, "Less then 2 minutes since last request!");
                return;
            } else if (!localeChanged && (Math.abs(cur_timestamp - last_data_received_ts) < updated_data_time_interval)) {
                Log.d(TAG, "Less then " + (updated_data_time_interval / 3600) + " hours since last request!");
                return;
            }

            // wait 10 seconds before requesting the update
            try {
                // An interruption cuts the delay short and the update proceeds.
                Thread.sleep(START_DELAY_TIME);
            } catch (InterruptedException ignored) {
            }

            API.updateRadios(
                    daoSession,
                    server_timestamp,
                    AppSettingsManager.getInstance().getAppCodename(),
                    MyApplication.getInstance().getVersionName(),
                    locale
            );

            // Broadcasts the finish event only after API.updateRadios returns without throwing;
            // any exception is printed and skips it.
            EventsHelper.sendEvent(getApplicationContext(), "com.garlano.mytuner.events.FINISH_UPDATE_DB");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops this service from running if both updates have finished
     */
    private void verifyServiceFinished() {
        if (mRadiosUpdateFinished && mOtherUpdatesFinished) {
            stopSelf();
        }
    }

    /**
     * Initialize variables
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // With an unbounded LinkedBlockingQueue the pool never grows past its two core threads, so
        // at most two tasks run at once and further tasks wait in the queue.
        mTaskExecutor = new ThreadPoolExecutor(PARALLEL_TASKS, PARALLEL_TASKS + 2, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Channels are set up before the notification is built and posted by startForeground.
        NotificationChannelsHelper.initializeNotificationChannels(this);
        notification = createNotification();
        moveServiceToForeground();
    }

    /**
     * Shuts down the task executor
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued and running tasks finish but rejects new ones.
        mTaskExecutor.shutdown();
    }

    /**
     * Starts a single updates process
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start request so the service keeps its foreground state with the same
        // notification id.
        moveServiceToForeground();
        // Internal testing builds launch no jobs.
        if (!mIntentHandled && !AppSettingsManager.getInstance().isInternalTestingVersion()) {
            mIntentHandled = true;
            taskUpdateRadios();
            taskOtherUpdates();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Thread to sync favorites and send user statistics
     */
    public static class OtherUpdatesTask extends AsyncTask<Void, Void, Void> {

        public WeakReference<APISyncService> weakReference;

        public OtherUpdatesTask(APISyncService service) {
            weakReference = new WeakReference<>(service);
        }

        @Override
        public Void doInBackground(Void... params) {
            // The weak reference keeps a pending task from holding the service; if the service has
            // already been collected, the task returns without work and sets no flag.
            APISyncService reference = weakReference.get();
            if (reference == null) { return null; }
            reference.syncFavorites();
            reference.sendPlaybackStatistics();
            reference.mOtherUpdatesFinished = true;
            reference.verifyServiceFinished();
            return null;
        }
    }

    /**
     * Thread to update the radios
     */
    public static class UpdateRadiosTask extends AsyncTask<Void, Void, Void> {

        public WeakReference<APISyncService> weakReference;

        public UpdateRadiosTask(APISyncService service) {
            weakReference = new WeakReference<>(service);
        }

        @Override
        public Void doInBackground(Void... params) {
            APISyncService reference = weakReference.get();
            if (reference == null) { return null; }
            Log.e(TAG, "radiosAsyncTask doInBackground()");
            reference.updateRadios();
            reference.mRadiosUpdateFinished = true;
            reference.verifyServiceFinished();
            return null;
        }
    }
}
