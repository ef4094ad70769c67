package com.garlano.ituner.application.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.garlano.ituner.media.service2.AlarmService;
import com.garlano.itunerlib.R;

/**
 * The alarm's full-screen screen (AlarmService's notification opens it, over the lock screen):
 * the radio plays meanwhile; dismissing it ends the alarm notification.
 */
public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked and setTurnScreenOn exist from API 27 on; the window flags used below
        // are the older form, deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_alarm);

        findViewById(R.id.btn_alarm_dismiss).setOnClickListener(view -> {
            // Stopping the service ends the alarm notification; finish() alone would leave it in
            // place.
            stopService(new Intent(this, AlarmService.class));
            finish();
        });
    }
}
