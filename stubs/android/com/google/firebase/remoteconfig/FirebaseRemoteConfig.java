// Stand-in for Firebase Remote Config (not served). There is no config server here: a fetch fails,
// so every key answers with the default the app set for it; the app sets none, so each key gives
// the static value (0, "", false) with source VALUE_SOURCE_STATIC, as Remote Config does for a key
// with neither a remote nor a default value. Only the members the app calls.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() { }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** No fetch succeeds and the app sets no defaults: every key has its static value. */
    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        return "true".equalsIgnoreCase(getString(key).trim());
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(-1L);
    }

    /** No server to fetch from: the task fails and nothing is activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("Remote Config stand-in: no config server"));
    }
}
