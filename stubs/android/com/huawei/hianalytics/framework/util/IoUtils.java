// Stand-in for the HiAnalytics SDK's IO helper (the SDK is not served): quiet close.
package com.huawei.hianalytics.framework.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
