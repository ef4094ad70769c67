package com.garlano.mytuner.dataprovider.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's events ("com.garlano.mytuner.events.USER_SELECTED_UPDATE", "...FINISH_UPDATE_DB",
 * AppInitService's BROADCAST_INIT_FINISHED, ...) as local broadcasts: an event's action is its
 * name, its data the intent's extras. A null context sends or registers nothing.
 */
public class EventsHelper {

    public static void sendEvent(Context context, String action) {
        sendEvent(context, action, null);
    }

    public static void sendEvent(Context context, String action, Bundle data) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        // Local broadcasts reach only receivers registered in this process through
        // registerReceiver, never other apps.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * With no actions the filter matches nothing. Remove the receiver with unregisterReceiver,
     * passing the same instance.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        if (context == null || receiver == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Drops the receiver for every action it was registered with.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
