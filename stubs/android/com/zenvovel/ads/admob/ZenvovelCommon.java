// Stand-in for the Zenvovel SDK's AdMob adapter helper (not in the tree): SDK errors as AdMob's
// error codes (0 internal error, 1 invalid request, 2 network error, 3 no fill).
package com.zenvovel.ads.admob;

import com.zenvovel.ads.AdError;

public final class ZenvovelCommon {
    public static int getErrorCode(AdError error) {
        switch (error) {
            case INVALID_PARAMS: return 1;
            case NO_NETWORK: return 2;
            case NO_FILL: return 3;
            default: return 0;
        }
    }
}
