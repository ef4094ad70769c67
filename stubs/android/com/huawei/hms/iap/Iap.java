// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap): gives the in-app purchase client.
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {
    private Iap() { }

    public static IapClient getIapClient(Context context) {
        return new IapClient(context);
    }
}
