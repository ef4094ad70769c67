/*
 * Sends log calls through one shared LogDelegate, first checking isEnabled for a numeric level: 3
 * for verbose, 4 for info, 5 for warn and 6 for error. The plain methods drop a call when the tag
 * or message is null, but the detail variants skip that check and pass all three strings on.
 */
package com.huawei.hianalytics.logging;

public class Logger {
    /**
     * This is public and mutable, so callers can replace the delegate that every method here
     * writes through.
     */
    public static LogDelegate delegate = new LogDelegate();

    public static void verbose(String tag, String msg) {
        if (delegate.isEnabled(3) && tag != null && msg != null) {
            delegate.log(3, tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (delegate.isEnabled(4) && tag != null && msg != null) {
            delegate.log(4, tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (delegate.isEnabled(5) && tag != null && msg != null) {
            delegate.log(5, tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (delegate.isEnabled(6) && tag != null && msg != null) {
            delegate.log(6, tag, msg);
        }
    }

    public static void warnWithDetail(String tag, String msg, String detail) {
        if (delegate.isEnabled(5)) {
            delegate.log(5, tag, msg, detail);
        }
    }

    public static void errorWithDetail(String tag, String msg, String detail) {
        if (delegate.isEnabled(6)) {
            delegate.log(6, tag, msg, detail);
        }
    }

    /**
     * The format runs only after the level and null checks pass, so a disabled level costs no
     * String.format work; for example, info("T", "%d items", 3) logs "3 items" at level 4.
     */
    public static void info(String tag, String format, Object... args) {
        if (delegate.isEnabled(4) && tag != null && format != null) {
            String msg = String.format(format, args);
            delegate.log(4, tag, msg);
        }
    }
}
