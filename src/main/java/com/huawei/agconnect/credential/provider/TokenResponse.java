/*
 * Token endpoint reply; ret may be absent, and expires_in is the lifetime that CachedToken treats
 * as seconds when it computes validity.
 */
package com.huawei.agconnect.credential.provider;

public class TokenResponse {
    public ResponseStatus ret;

    public String access_token;

    public long expires_in;

    public ResponseStatus getRet() {
        return ret;
    }

    public String getAccessToken() {
        return access_token;
    }

    public long getExpiresIn() {
        return expires_in;
    }
}
