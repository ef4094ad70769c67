/*
 * Holds one application Context for the whole process; getContext returns null until setContext
 * has been called.
 */
package com.huawei.agconnect.credential.provider;

import android.content.Context;

public class AppContextHolder {
    public static final AppContextHolder instance = new AppContextHolder();

    public Context appContext;

    public static AppContextHolder getInstance() {
        return instance;
    }

    /**
     * Stores the application context derived from the argument, not the argument itself, so every
     * reader shares one long-lived context.
     */
    public static synchronized void setContext(Context context) {
        instance.appContext = context.getApplicationContext();
    }

    public Context getContext() {
        return appContext;
    }

    public static String getSdkTag() {
        return "1C4DE4EC";
    }
}
