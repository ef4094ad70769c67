// Stand-in for the HiAnalytics SDK's log delegate (the SDK is not served): level-gated output to
// android.util.Log (levels as Log's: 3 debug .. 6 error), info and above enabled.
package com.huawei.hianalytics.logging;

import android.util.Log;

public class LogDelegate {
    public int minLevel = Log.INFO;

    public boolean isEnabled(int level) {
        return level >= minLevel;
    }

    public void log(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }

    public void log(int level, String tag, String msg, String detail) {
        Log.println(level, tag, msg + " " + detail);
    }
}
