// Stand-in for Firebase Remote Config (not served): when values were last fetched.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {
    private final long fetchTimeMillis;

    FirebaseRemoteConfigInfo(long fetchTimeMillis) {
        this.fetchTimeMillis = fetchTimeMillis;
    }

    /** Time of the last successful fetch; -1 when none succeeded. */
    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }
}
