/*
 * Pairs one report URL with a failure counter that starts at zero.
 */
package com.huawei.hianalytics.transport;

public class UrlItem {
    public String url;

    public int failCount = 0;

    public UrlItem(String url) {
        this.url = url;
        failCount = 0;
    }
}
