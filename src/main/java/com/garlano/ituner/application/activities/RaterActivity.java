/*
 * Hosts a two-step rating prompt. The first screen asks whether the user enjoys the app, and only
 * a yes leads to a second screen asking for a rating, which opens the URL from AppSettingsManager.
 * Each screen is a RaterFragment that answers through the listener callbacks below, and every
 * answer except the first yes ends the activity.
 */
package com.garlano.ituner.application.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.garlano.coreprovider.cast.GoogleCastVolumeHelper;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.application.fragments.rater.RaterFragment;
import com.garlano.itunerlib.R;

public class RaterActivity extends AppCompatActivity implements RaterFragment.RaterFragmentListener {

    /**
     * Swaps whatever fragment is in the container for the enjoy question, sliding it in from the
     * right; showRateFragment does the same for the rate question.
     */
    private void showEnjoyFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.container, RaterFragment.newInstance(RaterFragment.TYPE_ENJOY));
        transaction.commit();
    }

    private void showRateFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.container, RaterFragment.newInstance(RaterFragment.TYPE_RATE));
        transaction.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys go to the cast volume helper first; when it reports the event handled, the
        // normal dispatch is skipped.
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event)
                || super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so returning to the activity restarts from the enjoy question.
        showEnjoyFragment();
    }

    @Override
    public void onEnjoyResult(boolean enjoys) {
        if (enjoys) {
            showRateFragment();
        } else {
            finish();
            MyApplication.getInstance().getAppUsageTrackerModule().raterUsed();
        }
    }

    @Override
    public void onRateResult(boolean rates) {
        if (rates) {
            String url = AppSettingsManager.getInstance().getAppUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The usage tracker is told only when some activity can open the URL; the activity
            // finishes either way.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                MyApplication.getInstance().getAppUsageTrackerModule().raterUsed();
            }
        }

        finish();
    }
}
