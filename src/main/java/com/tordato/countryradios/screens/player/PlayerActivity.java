/*
 * Runs the player screen and passes its create, start, stop and destroy lifecycle steps to the
 * shared AdManager instance. As the SlidingPanelActionListener, it finishes itself when the panel
 * asks to close. Orientation is locked to portrait unless the app reports a tablet or TV, which
 * get the full sensor. Entry uses the activity_in animation and both exit paths use activity_out.
 * Key events go first to the cast volume helper, and normal dispatch runs only if the helper
 * returns false.
 */
package com.tordato.countryradios.screens.player;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.garlano.coreprovider.cast.GoogleCastVolumeHelper;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdManager;
import com.tordato.radios.tr.R;

public class PlayerActivity extends AppCompatActivity implements SlidingPlayerFragment.SlidingPanelActionListener {

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.getInstance().onCreate(this);

        setContentView(R.layout.v_best_activity_player);

        if (MyApplication.getInstance().isTablet() || MyApplication.getInstance().isTV()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        overridePendingTransition(R.anim.activity_in, 0);
    }

    @Override
    public void onStart() {
        // AdManager is told before the superclass in onStart, onStop and onDestroy, but after it
        // in onCreate.
        AdManager.getInstance().onStart(this, 0);
        super.onStart();
    }

    @Override
    public void onStop() {
        AdManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        AdManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void closePanel() {
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event) || super.dispatchKeyEvent(event);
    }
}
