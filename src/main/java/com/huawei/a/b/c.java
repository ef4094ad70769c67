/*
 * Shared holder whose public field b stays null until something assigns it.
 */
package com.huawei.a.b;

public class c {
    public static c a = new c();
    public com.huawei.a.a.f.c b = null;

    public com.huawei.a.a.f.c b() {
        return this.b;
    }
}
