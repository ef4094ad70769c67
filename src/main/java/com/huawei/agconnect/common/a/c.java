/*
 * A lazily created shared instance that saves and restores the randmonKey field of a b object
 * through SharedPrefUtil, under one fixed store name and entry name, with DefaultCrypto passed as
 * the crypto class. Both methods ignore a null argument. The restore method overwrites randmonKey
 * in place with the stored value.
 */
package com.huawei.agconnect.common.a;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

public class c {
    public static c a;
    public SharedPrefUtil b = SharedPrefUtil.getInstance();

    public static synchronized c a() {
        c randomKeyStore;
        synchronized (c.class) {
            if (a == null) {
                a = new c();
            }
            randomKeyStore = a;
        }
        return randomKeyStore;
    }

    public void a(b keyInfo) {
        if (keyInfo != null) {
            this.b.put("com.huawei.appgallery.datastore", "key", String.class, keyInfo.randmonKey, DefaultCrypto.class);
        }
    }

    public void b(b keyInfo) {
        if (keyInfo != null) {
            keyInfo.randmonKey = (String) this.b.get("com.huawei.appgallery.datastore", "key", String.class, keyInfo.randmonKey, DefaultCrypto.class);
        }
    }
}
