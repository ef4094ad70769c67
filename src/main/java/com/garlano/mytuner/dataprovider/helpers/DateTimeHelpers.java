package com.garlano.mytuner.dataprovider.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the app records them and as the API receives them: UTC, "yyyy-MM-dd HH:mm:ss".
 */
public class DateTimeHelpers {

    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * A null date gives "".
     */
    public static String formatDateToServer(Date date) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so a fresh one per call can be used from any
        // thread. Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
