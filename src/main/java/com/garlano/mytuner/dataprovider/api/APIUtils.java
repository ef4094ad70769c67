/*
 * Converts between server payloads and local state. addAllToFavorites restores favorites and
 * earned badges from a server list by sending each element to a helper for its type. The
 * getAll*Events methods turn stored event rows into key/value maps ready for JSON serialization.
 * Music and podcast favorites are resolved through GetSongInfoTask and GetPodcastInfoTask and
 * saved from their listeners, so they land after the restore call returns; radio and bundled-music
 * favorites are written at once. BADGES ties each badge's string resource to a boolean preference
 * stored under the same resource ID, and both the restore path and getCompletedTasks use it.
 */
package com.garlano.mytuner.dataprovider.api;

import android.content.Context;
import android.os.AsyncTask;

import com.garlano.mytuner.dataprovider.R;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppSongEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent;
import com.garlano.mytuner.dataprovider.db.objects.Music;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"TryFinallyCanBeTryWithResources", "ResultOfMethodCallIgnored"})
public class APIUtils {

    // Each resource ID does double duty: its string is the badge name exchanged with the server,
    // and the ID itself is the key of the boolean preference that marks the badge as earned.
    // getCompletedTasks reports badges in this array's order.
    public static final Integer[] BADGES = new Integer[] {
            R.string.badge_alarm,
            R.string.badge_favs,
            R.string.badge_location,
            R.string.badge_login,
            R.string.badge_one_hour,
            R.string.badge_podcast,
            R.string.badge_search,
            R.string.badge_share,
            R.string.badge_song
    };

    // restores favorites and completed badges from a list of elements
    public static void addAllToFavorites(final Context context,
                                         final DaoSession session,
                                         Collection<APIResponse.FavoritesElement> elements) {

        // A null collection restores nothing; an empty one simply skips the loop.
        if (elements == null) {
            return;
        }

        // Each element is routed by the first non-zero ID in the order music, podcast, radio,
        // bundled music. An element carrying both a music and a podcast ID is restored only as
        // music, and the achievement name is read only when all four IDs are zero.
        for (APIResponse.FavoritesElement el : elements) {
            // The per-element try lets the loop skip a malformed element and carry on with the
            // rest; it covers only the synchronous part, not work the background tasks do later.
            try {
                if (el.mMusicId != 0) {
                    addMusicsToFavorites(context, session, el);
                } else if (el.mPodcastId != 0) {
                    addPodcastsToFavorites(context, session, el);
                } else if (el.mRadioId != 0) {
                    addRadiosToFavorites(context, session, el);
                } else if (el.mBundledMusicId != 0) {
                    addBundledMusicsToFavorites(context, session, el);
                } else if (el.mAchievement != null) {
                    // The achievement is compared with the localized text of every badge, so a
                    // name that matches no resource string is ignored and every matching badge is
                    // set.
                    for (final Integer badgeResID : BADGES) {
                        if (el.mAchievement.equals(context.getString(badgeResID))) {
                            PreferencesHelpers.setBooleanSetting(context, badgeResID, true);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void addMusicsToFavorites(final Context context,
                                            final DaoSession session,
                                            final APIResponse.FavoritesElement el) {
        String countryCode = el.mCountryCode;
        if (countryCode == null) {
            // Falls back to "us" when the element has none, because the lookup puts the country
            // into its URL path.
            countryCode = "us";
        }
        // Lookup mode (true) makes the task parse the ID string back into a Long and query by
        // track ID. The listener runs on the main thread after the network call and stores nothing
        // when no valid song came back.
        new GetSongInfoTask(true, countryCode, new GetSongInfoTask.MetadataRetrieverPreparedListener() {
            @Override
            public void onMetadataRetrieverPrepared(Music music, String icyMetadata, Date dateTitle) {
                if (music != null) {
                    Music.insertOrReplace(session, music);
                    UserSelectedEntity.createFavorite(context, session, music, el.mTimestamp);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, el.mMusicId + "");
    }

    public static void addPodcastsToFavorites(final Context context,
                                              final DaoSession session,
                                              final APIResponse.FavoritesElement el) {

        // The podcast is fetched through the shared podcast cache off the main thread; the
        // listener then saves it and creates the favorite with the element's original timestamp.
        new GetPodcastInfoTask(session, new GetPodcastInfoTask.PodcastRetrieverPreparedListener() {
            @Override
            public void onPodcastRetrieverPrepared(Podcast podcast) {
                Podcast.insertOrReplace(session, podcast);
                UserSelectedEntity.createFavorite(context, session, podcast, el.mTimestamp);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, el.mPodcastId);
    }

    public static void addRadiosToFavorites(final Context context,
                                            final DaoSession session,
                                            final APIResponse.FavoritesElement el) {
        // The radio is read from the local session rather than fetched, so this path completes
        // synchronously on the caller's thread.
        Radio radio = Radio.get(session, el.mRadioId);
        UserSelectedEntity.createFavorite(context, session, radio, el.mTimestamp);
    }

    // Creates the favorite straight from the bundled ID without fetching or storing any entity,
    // and with a timestamp of 0 instead of the element's timestamp.
    public static void addBundledMusicsToFavorites(final Context context,
                                                   final DaoSession session,
                                                   final APIResponse.FavoritesElement el) {
        // 3 is the bundled music entity type
        UserSelectedEntity.create(context, session, el.mBundledMusicId, UserSelectedEntity.TYPE_BUNDLED_MUSIC, UserSelectedEntity.SUBTYPE_FAVORITE, 0L);
    }


    // <---- MAPPING ---->
    // Event -> HashMap<String, Object> for JSONS
    public static List<HashMap<String, Object>> getAllPlaybackEvents(DaoSession session) {
        // Returns null rather than an empty list when there are no events, so callers must check
        // for null.
        List<AppPlaybackEvent> allEvents = AppPlaybackEvent.getAll(session);
        if (allEvents == null || allEvents.isEmpty()) {
            return null;
        }

        // One map per stored event, keyed with the server's snake_case field names;
        // connecting_date comes from the play date and has_metadata from the metadata flag.
        List<HashMap<String, Object>> list = new ArrayList<>();

        for (AppPlaybackEvent event : allEvents) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("radio_id", event.getRadio());
            item.put("stream_id", event.getStream());
            item.put("success", event.getSuccess());
            item.put("start_date", event.getStartDate());
            item.put("end_date", event.getEndDate());
            item.put("connecting_date", event.getPlayDate());
            item.put("error_description", event.getErrorDescription());
            item.put("has_metadata", event.getMetadata());
            item.put("source", event.getSource());
            list.add(item);
        }
        return list;
    }

    public static List<HashMap<String, Object>> getAllPodcastEvents(DaoSession session) {
        List<AppPodcastEvent> allEvents = AppPodcastEvent.getAll(session);
        // Unlike the other event mappers, only a null result gives null here; an empty table
        // yields an empty list.
        if (allEvents == null) {
            return null;
        }

        List<HashMap<String, Object>> list = new ArrayList<>();

        for (AppPodcastEvent event : allEvents) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("podcast_id", event.getPodcastId());
            item.put("episode_id", event.getEpisodeId());
            item.put("start_date", event.getStartDate());
            item.put("connecting_date", event.getPlayDate());
            item.put("time_played", event.getTimePlayed());
            item.put("success", event.getSuccess());
            list.add(item);
        }
        return list;
    }

    public static List<HashMap<String, Object>> getAllSongEvents(DaoSession session) {
        List<AppSongEvent> allSongEvents = AppSongEvent.getAll(session);
        // No song events gives null, not an empty list.
        if (allSongEvents == null || allSongEvents.isEmpty()) {
            return null;
        }

        List<HashMap<String, Object>> list = new ArrayList<>();

        for (AppSongEvent event : allSongEvents) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("radio_id", event.getRadio());
            item.put("song_id", event.getSong());
            item.put("start_date", event.getStartDate());
            item.put("end_date", event.getEndDate());
            item.put("was_zapping", event.getWasZapping());
            item.put("metadata", event.getMetadata());
            list.add(item);
        }
        return list;
    }

    public static List<HashMap<String, Object>> getAllUsageEvents(DaoSession session) {
        List<AppUsageEvent> allEvents = AppUsageEvent.getAll(session);
        // Startup and closing events that share a session ID are merged into one map keyed by that
        // ID, so a later event of the same kind overwrites the earlier date.
        HashMap<String, HashMap<String, Object>> sessions = new HashMap<>();
        List<HashMap<String, Object>> list = new ArrayList<>();
        if (allEvents == null || allEvents.isEmpty()) {
            return null;
        }

        for (AppUsageEvent event : allEvents) {
            final String SESSION_ID = event.getSessionId();
            HashMap<String, Object> item;
            if (sessions.containsKey(SESSION_ID)) {
                item = sessions.get(SESSION_ID);
            } else {
                item = new HashMap<>();
            }

            if (event.getStartup()) {
                item.put("start_date", event.getDate());
            } else {
                // a date of "0" is sent as a null end_date
                if (event.getDate().equals("0")) {
                    item.put("end_date", null);
                } else {
                    item.put("end_date", event.getDate());
                }
            }
            // Needed to register a newly created map; for an existing one it stores the same
            // object again.
            sessions.put(SESSION_ID, item);
        }
        // keep only sessions which got a startup event
        for (HashMap<String, Object> item : sessions.values()) {
            // Example: (s1, startup, "100"), (s1, close, "200"), (s2, close, "0") give s1 =
            // {start_date: "100", end_date: "200"} and s2 = {end_date: null}, and only s1 is
            // returned. The list follows HashMap iteration order, not event order.
            if (item.containsKey("start_date")) {
                list.add(item);
            }
        }
        return list;
    }

    // returns a list of completed badges as strings
    public static List<String> getCompletedTasks(Context context) {
        // Never returns null: with no earned badges the list is empty.
        List<String> completed = new ArrayList<>();

        for (final Integer badgeResID : BADGES) {
            if (PreferencesHelpers.getBooleanSetting(context, badgeResID, false)) {
                completed.add(context.getString(badgeResID));
            }
        }
        return completed;
    }

    // The element type picks the key its ID is stored under; for example, ID 42 with country "pt"
    // gives {<type name>: 42, country_code: "pt"}. A null or empty country code leaves that key
    // out.
    public static Map<String, Object> createElementJSON(int element_type, long element_id, String country_code) {
        String fieldName = UserSelectedEntity.translateTypeIntToString(element_type);
        Map<String, Object> map = new HashMap<>();
        map.put(fieldName, element_id);

        if (country_code != null && !country_code.isEmpty()) {
            map.put("country_code", country_code);
        }
        return map;
    }
}
