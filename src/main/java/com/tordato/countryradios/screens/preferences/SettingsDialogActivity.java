/*
 * Shows a preferences screen in its own activity. onCreate inflates the layout and puts a
 * PreferencesFragment into the container, built from the resource that getPreferencesRes picks. It
 * also makes the close button finish the activity. Key events go to the cast volume helper first.
 */
package com.tordato.countryradios.screens.preferences;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlano.coreprovider.cast.GoogleCastVolumeHelper;
import com.tordato.radios.tr.R;

public class SettingsDialogActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_dialog);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = PreferencesFragment.newInstance(android.R.color.transparent, getPreferencesRes());
        fragmentTransaction.replace(R.id.container, fragment);

        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost that the change may be lost if state is restored.
        fragmentTransaction.commitAllowingStateLoss();

        findViewById(R.id.ib_close).setOnClickListener(this);
    }

    public int getPreferencesRes() {
        // Falls back to R.xml.preferences when there is no intent or the intent lacks the extra.
        return getIntent() != null ? getIntent().getIntExtra("SettingsActivity.EXTRA_PREFERENCES_RES", R.xml.preferences) : R.xml.preferences;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.ib_close)
            finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return GoogleCastVolumeHelper.INSTANCE.processVolumeEvents(event) || super.dispatchKeyEvent(event);
    }
}
