/*
 * An access token and its expiry whose three fields are stored in the "com.huawei.agconnect"
 * shared-preferences file through AgcCrypto, so a token can be reloaded at startup.
 */
package com.huawei.agconnect.credential.provider;

import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.datastore.annotation.SharedPreference;

public class CachedToken implements Token {
    @SharedPreference(key = "tokenString", fileName = "com.huawei.agconnect", crypto = AgcCrypto.class)
    public String tokenString;
    @SharedPreference(key = "expires", fileName = "com.huawei.agconnect", crypto = AgcCrypto.class)
    public long expires;
    @SharedPreference(key = "validTime", fileName = "com.huawei.agconnect", crypto = AgcCrypto.class)
    public long validTime = 0;

    /**
     * Leaves tokenString null and validTime 0, so the token is invalid until values are filled in,
     * for example by TokenStore.loadToken.
     */
    public CachedToken() {
    }

    public CachedToken(String token, long expires) {
        updateToken(token, expires);
    }

    private void updateToken(String token, long expires) {
        this.tokenString = token;
        this.expires = expires;
        // expires is read as seconds, converted to milliseconds and shortened by two minutes; for
        // example, expires=3600 at time T gives validTime T+3,600,000-120,000 = T+3,480,000.
        this.validTime = expires * 1000 + System.currentTimeMillis() - 2 * 60 * 1000; // 2min in advance
    }

    /**
     * Returns false for a null token and again once the clock passes validTime.
     */
    public boolean isValid() {
        return tokenString != null && System.currentTimeMillis() <= validTime;
    }

    @Override
    public long getNotBefore() {
        return 0; // default value
    }

    @Override
    public long getIssuedAt() {
        return 0; // default value
    }

    @Override
    public long getExpiration() {
        return expires;
    }

    @Override
    public String getTokenString() {
        return tokenString;
    }
}
