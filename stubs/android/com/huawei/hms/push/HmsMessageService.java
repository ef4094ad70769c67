// Stand-in for Huawei Push Kit (com.huawei.hms.push): the messaging service the app extends. There
// is no push server: a token arrives as the start intent's extra "push_token" (as the push system
// would deliver it) and is handed to onNewToken. Only the members the app calls.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HmsMessageService extends Service {
    public static final String EXTRA_TOKEN = "push_token";

    public void onNewToken(String token) { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent != null ? intent.getStringExtra(EXTRA_TOKEN) : null;
        if (token != null) {
            onNewToken(token);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
