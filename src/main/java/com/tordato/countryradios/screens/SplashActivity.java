/*
 * Shows the splash layout while the app's init service runs, then opens the main screen once three
 * conditions hold together: the two-second delay posted in onStart has run, the init-finished
 * broadcast has arrived (and any invite dialog it asked for has been closed), and the activity is
 * resumed. onStart registers the receiver, starts the init service and posts the delay. The
 * delayed runnable, onResume and the receiver each call openMainActivity, which checks
 * canOpenMainActivity first, so whichever event comes last performs the switch.
 */
package com.tordato.countryradios.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.application.AppInitService;
import com.garlano.ituner.invite.AppInviteUtils;
import com.garlano.ituner.utils.NotificationChannelsHelper;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.radios.tr.R;

/**
 * In this activity async task will be performed.
 * Once its finished, you will be taken to {@link com.tordato.countryradios.screens.main.MainActivity}
 */
public class SplashActivity extends AppCompatActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Set true once the delayed runnable posted in onStart has run; nothing resets it afterwards.
     */
    public boolean mHandlerFinished = false;
    /**
     * Set true when the init-finished broadcast arrives, or, if that broadcast asks for the invite
     * dialog, only when the dialog's OK button is pressed.
     */
    public boolean mInitTaskFinished = false;
    /**
     * True only between onResume and onPause, so the main screen is started only while this
     * activity is in the foreground.
     */
    public boolean mShouldOpenMainActivity = false;

    public Handler mHandler;

    /**
     * Target of the hand-off in openMainActivity; since the method is public and not final, a
     * subclass can override it to open a different screen.
     */
    public Class<?> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_cr);
        NotificationChannelsHelper.initializeNotificationChannels(this);
        AdManager.getInstance().onCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the main screen from being started while the activity is in the background. The
        // receiver stays registered until stop, so an init broadcast sent while paused is still
        // received.
        mShouldOpenMainActivity = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mShouldOpenMainActivity = true;
        // Covers the case where the delay and the init both finished while the activity was
        // paused: both flags are already set, so resuming opens the main screen at once.
        openMainActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventsHelper.registerReceiver(this, mEventReceiver,
                "com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED");

        AdManager.getInstance().onStart(this, 0);

        // The handler is created only on the first start and reused by later onStart calls after a
        // stop.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // The init service is started on both branches; with Play services it starts only when the
        // invitation-id lookup calls back, and the id is added as an extra only when one was
        // found.
        if (MyApplication.getInstance().playServicesAvailable()) {
            AppInviteUtils.getInvitationId(this, invitationId -> {
                final Intent intent = new Intent(SplashActivity.this, AppInitService.class);
                if (invitationId != null) {
                    intent.putExtra("com.garlano.ituner.application.AppInitService.EXTRA_INVITE_ID", invitationId);
                }
                SplashActivity.this.startService(intent);
            });
        } else {
            final Intent intent = new Intent(SplashActivity.this, AppInitService.class);
            SplashActivity.this.startService(intent);
        }

        // Sets the minimum display time to 2000 ms: the init result alone cannot open the main
        // screen before this runnable has run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "mHandlerFinished set to true");
                mHandlerFinished = true;
                openMainActivity();
            }
        }, 2000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once unregistered in onStop, an init broadcast sent while the activity is stopped is not
        // received here.
        EventsHelper.unregisterReceiver(this, mEventReceiver);
        AdManager.getInstance().onStop();
    }

    /**
     * Called by the delayed runnable, by onResume and by the receiver; each call that finds a
     * condition unmet just returns, and the last of them starts the main screen.
     */
    public void openMainActivity() {
        if (canOpenMainActivity()) {
            // A deep link or push message the app was opened with goes on to the main screen.
            startActivity(new Intent(this, getMainActivityClass()).setData(getIntent().getData()).putExtras(getIntent()));
            // Finishing removes the splash from the back stack, so Back on the main screen does
            // not return here.
            finish();
        }
    }

    /**
     * Both the delay handler and the init service must have finished,
     * and the activity must be resumed, before {@link #openMainActivity()} proceeds.
     */
    public boolean canOpenMainActivity() {
        // Example: the delay ends while init is still running, so this returns false; the later
        // init broadcast calls again, both flags are now true and it returns true.
        if (!mShouldOpenMainActivity) {
            Log.e(TAG, "mShouldOpenMainActivity is false");
            return false;
        }

        if (!mHandlerFinished || !mInitTaskFinished) {
            Log.e(TAG, "handler or task did not finish yet");
            return false;
        }

        return true;
    }

    /**
     * Only the init-finished action is handled; any other action fails the equals check and is
     * ignored.
     */
    public final BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent != null
                                  ? intent.getAction()
                                  : null;
            final Bundle extras = intent != null
                                  ? intent.getExtras()
                                  : null;

            if ("com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED".equals(action)) {
                // A missing extras bundle or a missing flag counts as false, so the main screen
                // opens without the invite dialog.
                boolean showDialog = extras != null && extras.getBoolean(
                        "com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED_EXTRA_SHOW_DIALOG", false);
                if (showDialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    // The dialog cannot be cancelled, so only the OK button closes it, and that
                    // button is what sets mInitTaskFinished.
                    builder.setCancelable(false);
                    builder.setMessage(R.string.TRANS_APPINVITE_SUCCESS_MESSAGE);
                    builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mInitTaskFinished = true;
                            openMainActivity();
                        }
                    });
                    builder.create().show();
                } else {
                    mInitTaskFinished = true;
                    openMainActivity();
                }
            }
        }
    };
}
