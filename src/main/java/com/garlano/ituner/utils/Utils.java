package com.garlano.ituner.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.garlano.itunerlib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** Hosts files that send ad servers nowhere mean an ad blocker is installed. */
    private static final String HOSTS_FILE = "/system/etc/hosts";

    public static Date getCurrentDate() {
        return new Date();
    }

    public static long getCurrentTimeInSeconds() {
        // The value is truncated, not rounded: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Samsung devices on Android 7.x, whose media stack drops some streams: their failures are
     * logged apart.
     */
    public static boolean isAffectedSamsungDevice() {
        // Compared ignoring case, because MANUFACTURER is not written the same way on every
        // device.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1);
    }

    /**
     * True only in a build made to take store screenshots, which must not touch the catalogue;
     * this build is not one.
     */
    public static boolean isTakingScreenshots() {
        return false;
    }

    /** Logs to the crash reports whether the hosts file blocks the ad servers. */
    public static void reportAdblockerPresence() {
        File hosts = new File(HOSTS_FILE);
        boolean blocked = false;
        // A missing or unreadable file is logged as no blocker.
        if (hosts.canRead()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(hosts))) {
                String line;
                // Reading stops at the first matching line.
                while (!blocked && (line = reader.readLine()) != null) {
                    blocked = !line.trim().startsWith("#") && (line.contains("doubleclick.net") || line.contains("googleadservices.com"));
                }
            } catch (IOException ignored) {
            }
        }
        // This is logged on every call, including when the result is false, and also after a read
        // error with whatever was found up to then.
        Crashlytics.log("Ad blocker present => " + blocked);
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String makeTimeString(Context context, long seconds) {
        // For example, 3725 gives "1:02:05" and 65 gives "1:05". Locale.US keeps the digits ASCII.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser is used with no title, so the user picks the target app each time.
        Intent chooser = Intent.createChooser(send, null);
        // NEW_TASK is required because the context may not be an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Opens the music store's search for the playing song (its raw title when song or artist is missing). */
    public static void buySong(Context context, String rawMetadata, String song, String artist) {
        // Both song and artist are needed for the "artist song" query; otherwise the raw metadata
        // is searched.
        String query = song != null && artist != null ? artist + " " + song : rawMetadata;
        Uri uri = Uri.parse(context.getString(R.string.url_music_store_search)).buildUpon()
                .appendQueryParameter("q", query).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
