// Stand-in for Firebase Remote Config (not served): one value and where it came from.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    public int getSource() {
        return source;
    }
}
