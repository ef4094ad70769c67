package com.garlano.mytuner.dataprovider.api;

import static com.garlano.mytuner.dataprovider.api.APIResponseKeys.*;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppSongEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppVolumeChange;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.PendingOperation;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.Setting;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the app's content API: catalogue updates, favourites sync, statistics, device and push
 * registration, invites, home tabs, podcasts and search. Requests and responses are the JSON forms
 * of APIBody, APIResponse and APIResponseKeys; catalogue updates are stored with APIQueries.
 * <p>
 * The base URL is the system property {@link #BASE_URL_PROPERTY} (README: the start command and the
 * tests point it at the stub server on this machine), else {@link #DEFAULT_BASE_URL}.
 */
public class API {

    public static final String TAG = "API";

    public static final String BASE_URL_PROPERTY = "mytuner.api.url";
    public static final String DEFAULT_BASE_URL = "https://content.radio-service.example/api/v1/";

    public static final String SETTING_SERVER_TIMESTAMP = "setting_key.server_timestamp";
    public static final String SETTING_SERVER_TIMESTAMP_SYNC = SETTING_SERVER_TIMESTAMP + ".sync";
    public static final String SETTING_CURRENT_LOCALE = "setting_key.current_locale";
    public static final String SETTING_LAST_REQUESTED = "setting_key.network_requests.last_requested";
    public static final String SETTING_LAST_RECEIVED = "setting_key.network_requests.last_received";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    /**
     * The connect and read timeouts end a stalled request with an IOException, which callers
     * already handle.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * The threads are daemon threads, so pending background requests never keep the process alive.
     * The cached pool adds a thread for each concurrent request.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "API");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * This stays null until init runs. Until then, favourites are synced but not imported.
     */
    private static Context sContext;

    /**
     * Podcasts by id, loaded from the API on a miss; a failed load throws ExecutionException.
     */
    public static final LoadingCache<Long, Podcast> sPodcastCache = CacheBuilder.newBuilder()
            .maximumSize(200)
            .build(new CacheLoader<Long, Podcast>() {
                @Override
                public Podcast load(Long podcastId) throws IOException {
                    APIResponse.PodcastInfo info = get("podcasts/" + podcastId, null, APIResponse.PodcastInfo.class);
                    // A loader may not return null, so a missing podcast becomes an IOException
                    // and nothing is cached for that id.
                    if (info.mPodcast == null) {
                        throw new IOException("No podcast " + podcastId);
                    }
                    return info.mPodcast;
                }
            });

    /**
     * The application context, for what the API stores beyond the database (restored favourites
     * send their events, badges go to the preferences). The application calls it once at start.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    //region Catalogue

    /**
     * Asks for the catalogue changes since serverTimestamp and stores them; true when stored.
     */
    public static boolean updateRadios(DaoSession session, long serverTimestamp, String appCodename, String appVersion, String locale) {
        // Stamped in seconds before the request, so it is set even when the update fails.
        // LAST_RECEIVED is set only on success.
        Setting.setSetting(session, SETTING_LAST_REQUESTED, String.valueOf(System.currentTimeMillis() / 1000));
        try {
            Map<String, Object> query = new HashMap<>();
            query.put("app_codename", appCodename);
            query.put("app_version", appVersion);
            query.put("locale", locale);
            query.put("timestamp", serverTimestamp);
            JsonObject update = get("radios/update", query, JsonObject.class);

            SQLiteDatabase db = session.getDatabase();
            // All deletes and inserts share one transaction. A failure anywhere ends it without
            // setTransactionSuccessful, so the old catalogue stays whole.
            db.beginTransaction();
            try {
                storeUpdate(db, update);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // The timestamp advances only after the commit, so a failed update is asked for again
            // from the old timestamp. A response without one leaves it unchanged.
            if (update.has(KEY_UPDATE_TIMESTAMP)) {
                Setting.setSetting(session, SETTING_SERVER_TIMESTAMP, String.valueOf(update.get(KEY_UPDATE_TIMESTAMP).getAsLong()));
            }
            Setting.setSetting(session, SETTING_LAST_RECEIVED, String.valueOf(System.currentTimeMillis() / 1000));
            Setting.setSetting(session, SETTING_CURRENT_LOCALE, locale);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "updateRadios failed", e);
            return false;
        }
    }

    private static void storeUpdate(SQLiteDatabase db, JsonObject update) {
        // The full-update deletes run before any insert, in the same transaction.
        if (bool(update, KEY_UPDATE_IS_FULL, false)) {
            db.execSQL(APIQueries.QUERY_DELETE_ALL_COUNTRIES);
            db.execSQL(APIQueries.QUERY_DELETE_ALL_STATES);
            db.execSQL(APIQueries.QUERY_DELETE_ALL_CITIES);
            db.execSQL(APIQueries.QUERY_DELETE_ALL_GENRES);
            db.execSQL(APIQueries.QUERY_DELETE_ALL_LISTS);
            db.execSQL(APIQueries.QUERY_DELETE_ALL_LIST_DETAILS);
        }
        for (JsonObject o : objects(update, KEY_UPDATE_COUNTRIES)) {
            replaceOrDelete(db, "country", o, KEY_UPDATE_COUNTRY_ENABLED, APIQueries.QUERY_INSERT_REPLACE_COUNTRY,
                    lng(o, KEY_UPDATE_COUNTRY_ID), str(o, KEY_UPDATE_COUNTRY_NAME), str(o, KEY_UPDATE_FLAG_URL), str(o, KEY_UPDATE_COUNTRY_CODE),
                    bool(o, KEY_UPDATE_COUNTRY_USE_STATES, false), bool(o, KEY_UPDATE_COUNTRY_SHOW, true));
        }
        for (JsonObject o : objects(update, KEY_UPDATE_STATES)) {
            replaceOrDelete(db, "state", o, KEY_UPDATE_STATE_ENABLED, APIQueries.QUERY_INSERT_REPLACE_STATE,
                    lng(o, KEY_UPDATE_STATE_ID), str(o, KEY_UPDATE_STATE_NAME), lng(o, KEY_UPDATE_STATE_COUNTRY_ID));
        }
        for (JsonObject o : objects(update, KEY_UPDATE_CITIES)) {
            replaceOrDelete(db, "city", o, KEY_UPDATE_CITY_ENABLED, APIQueries.QUERY_INSERT_REPLACE_CITY,
                    lng(o, KEY_UPDATE_CITY_ID), str(o, KEY_UPDATE_CITY_NAME), lng(o, KEY_UPDATE_CITY_STATE_ID), lng(o, KEY_UPDATE_CITY_COUNTRY_ID),
                    dbl(o, KEY_UPDATE_CITY_LATITUDE), dbl(o, KEY_UPDATE_CITY_LONGITUDE));
        }
        for (JsonObject o : objects(update, KEY_UPDATE_GENRES)) {
            replaceOrDelete(db, "genre", o, KEY_UPDATE_GENRE_ENABLED, APIQueries.QUERY_INSERT_REPLACE_GENRE,
                    lng(o, KEY_UPDATE_GENRE_ID), str(o, KEY_UPDATE_GENRE_NAME));
        }
        for (JsonObject o : objects(update, KEY_UPDATE_RADIOS)) {
            storeRadio(db, o);
        }
        for (JsonObject o : objects(update, KEY_UPDATE_LISTS)) {
            db.execSQL(APIQueries.QUERY_INSERT_REPLACE_RADIO_LIST, new Object[] {
                    lng(o, KEY_UPDATE_LIST_ID), str(o, KEY_UPDATE_LIST_NAME), lng(o, KEY_UPDATE_LIST_RANK) });
        }
        for (JsonObject o : objects(update, KEY_UPDATE_LISTS_DETAILS)) {
            db.execSQL(APIQueries.QUERY_INSERT_REPLACE_RADIO_LIST_DETAIL, new Object[] {
                    lng(o, KEY_UPDATE_LIST_DETAIL_LIST_ID), lng(o, KEY_UPDATE_LIST_DETAIL_RADIO_ID), lng(o, KEY_UPDATE_LIST_DETAIL_RANK) });
        }
        for (JsonObject o : objects(update, KEY_UPDATE_GLOBAL_OPS)) {
            db.execSQL(APIQueries.QUERY_INSERT_REPLACE_GLOBAL_OP, new Object[] {
                    bool(o, KEY_UPDATE_GLOBAL_OP_HIDDEN, false), lng(o, KEY_UPDATE_GLOBAL_OP_NORD), lng(o, KEY_UPDATE_GLOBAL_OP_ID) });
        }
    }

    /**
     * A radio comes with its own streams, cities and genres, which replace the ones it had; a
     * disabled radio is stored hidden.
     */
    private static void storeRadio(SQLiteDatabase db, JsonObject o) {
        Long id = lng(o, KEY_UPDATE_RADIO_ID);
        // A radio is hidden when it is flagged hidden or explicitly disabled. A missing enabled
        // flag means enabled.
        boolean hidden = bool(o, KEY_UPDATE_RADIO_HIDDEN, false) || !bool(o, KEY_UPDATE_RADIO_ENABLED, true);
        db.execSQL(APIQueries.QUERY_INSERT_REPLACE_RADIOS, new Object[] {
                id, str(o, KEY_UPDATE_RADIO_NAME), lng(o, KEY_UPDATE_RADIO_NORD), lng(o, KEY_UPDATE_RADIO_COUNTRY_ID),
                str(o, KEY_UPDATE_RADIO_IMAGE_URL), bool(o, KEY_UPDATE_RADIO_HAS_METADATA, false), hidden,
                bool(o, KEY_UPDATE_RADIO_IGNORE_METADATA, false), str(o, KEY_UPDATE_RADIO_GEOLOCATION), str(o, KEY_UPDATE_RADIO_STATUS) });

        // A present key replaces the whole set: an empty array or a JSON null clears the streams.
        // An absent key leaves them as they were.
        if (o.has(KEY_UPDATE_RADIO_STREAMS_ARRAY)) {
            db.execSQL("DELETE FROM stream WHERE radio=?", new Object[] { id });
            for (JsonObject s : objects(o, KEY_UPDATE_RADIO_STREAMS_ARRAY)) {
                db.execSQL(APIQueries.QUERY_INSERT_REPLACE_STREAM, new Object[] {
                        lng(s, KEY_UPDATE_RADIO_STREAM_ID), id, lng(s, KEY_UPDATE_RADIO_STREAM_QUALITY),
                        str(s, KEY_UPDATE_RADIO_STREAM_URL), lng(s, KEY_UPDATE_RADIO_STREAM_NORD) });
            }
        }
        if (o.has(KEY_UPDATE_RADIO_CITIES_ARRAY)) {
            db.execSQL("DELETE FROM radios_cities WHERE radio=?", new Object[] { id });
            for (JsonObject c : objects(o, KEY_UPDATE_RADIO_CITIES_ARRAY)) {
                // A missing frequency is stored as an empty string, not NULL.
                String frequency = str(c, KEY_UPDATE_RADIO_CITY_FREQUENCY);
                db.execSQL(APIQueries.QUERY_INSERT_REPLACE_RADIOS_CITIES, new Object[] {
                        id, lng(c, KEY_UPDATE_RADIO_CITY_ID), frequency != null ? frequency : "" });
            }
        }
        if (o.has(KEY_UPDATE_RADIO_GENRES_ARRAY)) {
            db.execSQL("DELETE FROM radios_genres WHERE radio=?", new Object[] { id });
            for (JsonElement genre : o.getAsJsonArray(KEY_UPDATE_RADIO_GENRES_ARRAY)) {
                db.execSQL(APIQueries.QUERY_INSERT_REPLACE_RADIOS_GENRES, new Object[] { id, genre.getAsLong() });
            }
        }
    }

    /**
     * table is one of this class's fixed table names; a disabled row is deleted by its id (the
     * first value).
     */
    private static void replaceOrDelete(SQLiteDatabase db, String table, JsonObject o, String enabledKey, String insertQuery, Object... values) {
        // A missing or JSON-null enabled flag counts as enabled.
        if (bool(o, enabledKey, true)) {
            db.execSQL(insertQuery, values);
        } else {
            // The table name is concatenated into the SQL, hence only fixed names. A null id
            // matches no row, since "id=NULL" is never true.
            db.execSQL("DELETE FROM " + table + " WHERE id=?", new Object[] { values[0] });
        }
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        // A missing key or a non-array value gives an empty list. An element that is not an object
        // throws, which fails the whole update.
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static boolean isSet(JsonObject o, String key) {
        // A JSON null counts as absent, so the getters return null and the value is bound as SQL
        // NULL.
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static Long lng(JsonObject o, String key) {
        return isSet(o, key) ? o.get(key).getAsLong() : null;
    }

    private static Double dbl(JsonObject o, String key) {
        return isSet(o, key) ? o.get(key).getAsDouble() : null;
    }

    private static String str(JsonObject o, String key) {
        return isSet(o, key) ? o.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject o, String key, boolean defaultValue) {
        return isSet(o, key) ? o.get(key).getAsBoolean() : defaultValue;
    }

    //endregion

    //region Favourites

    /**
     * Queues the favourite's addition and, with an app codename, syncs at once in the background.
     */
    public static void addFavorite(DaoSession session, String appCodename, UserSelectable selectable, long timestamp) {
        registerFavoriteOperation(session, appCodename, PendingOperation.OPERATION_FAVS_ADD, selectable, timestamp);
    }

    public static void removeFavorite(DaoSession session, String appCodename, UserSelectable selectable) {
        registerFavoriteOperation(session, appCodename, PendingOperation.OPERATION_FAVS_REMOVE, selectable, System.currentTimeMillis() / 1000);
    }

    private static void registerFavoriteOperation(final DaoSession session, final String appCodename, int operation, UserSelectable selectable, long timestamp) {
        if (selectable == null) {
            return;
        }
        // The map is copied so that adding the timestamp leaves the map returned by
        // createElementJSON untouched.
        HashMap<String, Object> element = new HashMap<>(APIUtils.createElementJSON(selectable.getSelectedEntityType(), selectable.getObjectId(), null));
        element.put("timestamp", timestamp);
        PendingOperation.registerOperation(session, operation, element);
        // Without an app codename the operation is only queued, for a later sync.
        if (appCodename != null && !appCodename.isEmpty()) {
            // syncAndImportFavorites is synchronized, so overlapping background syncs run one
            // after the other.
            EXECUTOR.submit(() -> syncAndImportFavorites(session, appCodename));
        }
    }

    /**
     * Sends the queued favourite operations and imports the server's favourites; on failure the
     * operations go back to the queue. True when synced.
     */
    public static synchronized boolean syncAndImportFavorites(DaoSession session, String appCodename) {
        List<PendingOperation> pending = PendingOperation.getAll(session);

        APIBody.SyncFavoritesBody body = new APIBody.SyncFavoritesBody();
        body.mAppCodename = appCodename;
        body.mUserToken = "";
        // This is 0 until a sync has stored a timestamp. It is separate from the catalogue's
        // SETTING_SERVER_TIMESTAMP.
        body.mTimestamp = Setting.getLongSetting(session, SETTING_SERVER_TIMESTAMP_SYNC, 0L);
        body.mOperations = new ArrayList<>();
        for (PendingOperation operation : pending) {
            APIBody.SyncFavoriteOperation syncOperation = new APIBody.SyncFavoriteOperation();
            syncOperation.mAction = operation.getAction();
            syncOperation.mElement = operation.getElement();
            body.mOperations.add(syncOperation);
        }

        try {
            APIResponse.Favorites favorites = post("favorites/sync", null, body, APIResponse.Favorites.class);
            Setting.setSetting(session, SETTING_SERVER_TIMESTAMP_SYNC, String.valueOf(favorites.mTimestamp));
            // Without init, the sync still sends and stores the timestamp but imports nothing
            // locally.
            if (sContext != null) {
                APIUtils.addAllToFavorites(sContext, session, favorites.mFavorites);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "syncAndImportFavorites failed", e);
            PendingOperation.saveAll(session, pending);
            return false;
        }
    }

    //endregion

    //region Statistics, device, invites

    /**
     * Sends the recorded plays, sessions, songs, podcast plays and volume changes, and deletes them once the server
     * has them. True when there was nothing to send or it was sent.
     */
    public static boolean sendStatistics(DaoSession session, String appCodename, String appVersion, String deviceToken, String userToken) {
        APIBody.SyncStatsBody body = new APIBody.SyncStatsBody();
        body.mAppCodename = appCodename;
        body.mAppVersion = appVersion;
        body.mDeviceToken = deviceToken;
        body.mUserToken = userToken;
        body.mPlaybackStats = APIUtils.getAllPlaybackEvents(session);
        body.mUsageStats = APIUtils.getAllUsageEvents(session);
        body.mSongStats = APIUtils.getAllSongEvents(session);
        body.mPodcastStats = APIUtils.getAllPodcastEvents(session);
        body.mVolumeStats = AppVolumeChange.getAll(session);

        // With nothing recorded, no request is made and the call counts as a success.
        if (isEmpty(body.mPlaybackStats) && isEmpty(body.mUsageStats) && isEmpty(body.mSongStats) && isEmpty(body.mPodcastStats)
                && isEmpty(body.mVolumeStats)) {
            return true;
        }
        try {
            post("statistics", null, body, APIResponse.BaseResponse.class);
            // Events are deleted only after the server accepts them. A failure keeps them for the
            // next call.
            AppPlaybackEvent.deleteAll(session);
            AppUsageEvent.deleteAll(session);
            AppSongEvent.deleteAll(session);
            AppPodcastEvent.deleteAll(session);
            AppVolumeChange.deleteAll(session);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "sendStatistics failed", e);
            return false;
        }
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static Future<APIResponse.RegisterDevice> registerDevice(String appCodename, String appVersion) {
        // System metrics give the whole screen in pixels, independent of any app context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final APIBody.RegisterDeviceBody body = new APIBody.RegisterDeviceBody();
        body.mDeviceType = "android";
        body.mAppCodename = appCodename;
        body.mCountryCode = Locale.getDefault().getCountry();
        body.mAppVersion = appVersion;
        body.mLocale = Locale.getDefault().toString();
        // Each registration call sends a new random serial.
        body.mSerialNumber = UUID.randomUUID().toString();
        body.mHwModel = Build.MANUFACTURER + " " + Build.MODEL;
        body.mOsVersion = Build.VERSION.RELEASE;
        body.mScreenHeight = metrics.heightPixels;
        body.mScreenWidth = metrics.widthPixels;
        // The body is built on the caller's thread and sent on the executor. Future.get wraps an
        // IOException in an ExecutionException.
        return EXECUTOR.submit(() -> post("devices/register", null, body, APIResponse.RegisterDevice.class));
    }

    public static Future<APIResponse.BaseResponse> registerPushToken(String appCodename, String deviceToken, String pushToken) {
        final APIBody.RegisterPushTokenBody body = new APIBody.RegisterPushTokenBody();
        body.mAppCodename = appCodename;
        body.mDeviceToken = deviceToken;
        body.mPushToken = pushToken;
        return EXECUTOR.submit(() -> post("devices/push_token", null, body, APIResponse.BaseResponse.class));
    }

    public static Future<APIResponse.BaseResponse> acceptInvite(String appCodename, String deviceToken, String inviteId) {
        final APIBody.AcceptAppInviteBody body = new APIBody.AcceptAppInviteBody();
        body.mAppCodename = appCodename;
        body.mDeviceToken = deviceToken;
        body.mAppInviteId = inviteId;
        return EXECUTOR.submit(() -> post("app_invites/accept", null, body, APIResponse.BaseResponse.class));
    }

    public static Future<APIResponse.CheckAppInvites> checkAppInvites(String appCodename, String deviceToken) {
        final Map<String, Object> query = new HashMap<>();
        query.put("app_codename", appCodename);
        query.put("device_token", deviceToken);
        return EXECUTOR.submit(() -> get("app_invites/check", query, APIResponse.CheckAppInvites.class));
    }

    /**
     * Whether a failed request is worth a crash report: network failures, timeouts and
     * cancellations are not.
     */
    public static boolean shouldReportFutureException(Throwable error) {
        // Only one level of ExecutionException is unwrapped. For example,
        // ExecutionException(IOException) is not reported, but
        // ExecutionException(NullPointerException) is.
        Throwable cause = error instanceof ExecutionException && error.getCause() != null ? error.getCause() : error;
        return !(cause instanceof IOException || cause instanceof TimeoutException
                || cause instanceof InterruptedException || cause instanceof CancellationException);
    }

    //endregion

    //region Home, podcasts

    public static Future<APIResponse.Home> getHomeTabs(String appCodename, String countryCode, String locale, String deviceToken, String topStationsType) {
        final APIBody.HomeBody body = new APIBody.HomeBody();
        body.mAppCodename = appCodename;
        body.mCountryCode = countryCode;
        body.mLocale = locale;
        body.mDeviceToken = deviceToken;
        // A null type is left out of the URL by url().
        final Map<String, Object> query = Collections.singletonMap("top_stations_type", topStationsType);
        return EXECUTOR.submit(() -> post("home", query, body, APIResponse.Home.class));
    }

    /**
     * The top podcasts of a country; null when they can't be had.
     */
    public static List<Podcast> getPodcasts(String countryCode) {
        try {
            // A response without a podcast list also returns null.
            return get("podcasts/top", Collections.singletonMap("country_code", countryCode), APIResponse.PodcastTops.class).mPodcasts;
        } catch (IOException e) {
            Log.w(TAG, "getPodcasts failed", e);
            return null;
        }
    }

    public static List<PodcastEpisode> getPodcastEpisodes(long podcastId) {
        try {
            return get("podcasts/" + podcastId + "/episodes", null, APIResponse.PodcastEpisodes.class).mEpisodes;
        } catch (IOException e) {
            Log.w(TAG, "getPodcastEpisodes failed", e);
            return null;
        }
    }

    //endregion

    //region Search

    /**
     * search2 with the database: the stations found that the database holds, and the podcasts.
     */
    public static class SearchResults {
        public final List<NavigationEntityItem> stations = new ArrayList<>();
        public final List<NavigationEntityItem> podcasts = new ArrayList<>();
    }

    /**
     * search2 without the database: station ids and podcasts, with the search's uuid for feedback.
     */
    public static class RemoteSearchResults {
        public final String searchUuid;
        public final List<Long> stations = new ArrayList<>();
        public final List<APIResponse.APIPodcast> podcasts = new ArrayList<>();

        public RemoteSearchResults(String searchUuid) {
            this.searchUuid = searchUuid;
        }
    }

    private static List<APIResponse.SearchResult> searchRequest(String query, String appCodename, String countryCode, String locale) throws IOException {
        APIBody.SearchBody body = new APIBody.SearchBody();
        body.mAppCodename = appCodename;
        body.mCountryCode = countryCode;
        body.mLocale = locale;
        body.mSearchTerms = query;
        List<APIResponse.SearchResult> results = post("search", null, body, APIResponse.Search.class).mSearchResults;
        // A response without a results list counts as no results.
        return results != null ? results : new ArrayList<>();
    }

    /**
     * Radios (from the database) and podcasts in the server's order; null when the search fails.
     */
    public static List<NavigationEntityItem> search(DaoSession session, String query, String appCodename, String countryCode, String locale) {
        try {
            return new ArrayList<>(toSelectables(session, searchRequest(query, appCodename, countryCode, locale)));
        } catch (IOException e) {
            Log.w(TAG, "search failed", e);
            return null;
        }
    }

    /**
     * A failed search gives empty results.
     */
    public static SearchResults search2(DaoSession session, String query, String appCodename, String countryCode, String locale) {
        SearchResults results = new SearchResults();
        try {
            for (UserSelectable item : toSelectables(session, searchRequest(query, appCodename, countryCode, locale))) {
                (item instanceof Radio ? results.stations : results.podcasts).add(item);
            }
        } catch (IOException e) {
            Log.w(TAG, "search2 failed", e);
        }
        return results;
    }

    /**
     * A failed search gives null. Without a searchUuid the search gets a new one.
     */
    public static RemoteSearchResults search2(String query, String appCodename, String countryCode, String locale, String searchUuid) {
        try {
            // The uuid is kept for the whole search so that searchFeedback can refer to this
            // result list.
            RemoteSearchResults results = new RemoteSearchResults(searchUuid != null ? searchUuid : UUID.randomUUID().toString());
            for (APIResponse.SearchResult result : searchRequest(query, appCodename, countryCode, locale)) {
                // Station ids are kept without checking the database, unlike toSelectables.
                if (UserSelectedEntity.STR_TYPE_RADIO.equals(result.mType) && result.mId != null) {
                    results.stations.add(result.mId);
                } else if (UserSelectedEntity.STR_TYPE_PODCAST.equals(result.mType) && result.isValidPodcast()) {
                    results.podcasts.add(new APIResponse.APIPodcast(result));
                }
            }
            return results;
        } catch (IOException e) {
            Log.w(TAG, "search2 failed", e);
            return null;
        }
    }

    /**
     * Stations and podcasts in one list; empty when the search fails.
     */
    public static List<UserSelectable> searchSingle(DaoSession session, String query, String appCodename, String countryCode, String locale, String searchUuid) {
        try {
            return toSelectables(session, searchRequest(query, appCodename, countryCode, locale));
        } catch (IOException e) {
            Log.w(TAG, "searchSingle failed", e);
            return new ArrayList<>();
        }
    }

    /**
     * Tells the server which result of a search was chosen; sent in the background, a failure is
     * only logged.
     */
    public static void searchFeedback(String appCodename, String searchUuid, int position, String type, long id) {
        // Gson serializes the map as a plain JSON object, the same as a body class.
        final Map<String, Object> body = new HashMap<>();
        body.put("app_codename", appCodename);
        body.put("search_uuid", searchUuid);
        body.put("position", position);
        body.put("type", type);
        body.put("id", id);
        EXECUTOR.submit(() -> {
            try {
                post("search/feedback", null, body, APIResponse.BaseResponse.class);
            } catch (IOException e) {
                Log.w(TAG, "searchFeedback failed", e);
            }
        });
    }

    private static List<UserSelectable> toSelectables(DaoSession session, List<APIResponse.SearchResult> results) {
        List<UserSelectable> items = new ArrayList<>();
        for (APIResponse.SearchResult result : results) {
            if (UserSelectedEntity.STR_TYPE_RADIO.equals(result.mType) && result.mId != null) {
                // Radios the local database lacks are dropped. Results without an id or of another
                // type are skipped. The server's order is kept.
                Radio radio = Radio.get(session, result.mId);
                if (radio != null) {
                    items.add(radio);
                }
            } else if (UserSelectedEntity.STR_TYPE_PODCAST.equals(result.mType) && result.isValidPodcast()) {
                items.add(new APIResponse.APIPodcast(result));
            }
        }
        return items;
    }

    //endregion

    //region HTTP

    static <T> T get(String path, Map<String, Object> query, Class<T> type) throws IOException {
        return execute(new Request.Builder().url(url(path, query)).get().build(), type);
    }

    static <T> T post(String path, Map<String, Object> query, Object body, Class<T> type) throws IOException {
        return execute(new Request.Builder().url(url(path, query)).post(RequestBody.create(GSON.toJson(body), JSON)).build(), type);
    }

    private static HttpUrl url(String path, Map<String, Object> query) throws IOException {
        // The path is appended after the base's trailing slash: ".../api/v1/" plus "podcasts/7"
        // gives ".../api/v1/podcasts/7". An unparsable URL becomes an IOException, like any other
        // request failure.
        HttpUrl base = HttpUrl.parse(getBaseUrl() + path);
        if (base == null) {
            throw new IOException("Bad API URL: " + getBaseUrl() + path);
        }
        HttpUrl.Builder builder = base.newBuilder();
        if (query != null) {
            for (Map.Entry<String, Object> entry : query.entrySet()) {
                // Null values are left out rather than sent as "null". addQueryParameter encodes
                // names and values.
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    /**
     * An HTTP error, a body that isn't the expected JSON or a non-zero error_code throws.
     */
    private static <T> T execute(Request request, Class<T> type) throws IOException {
        // Closing the response releases the connection on every path, including the throws.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            JsonElement json;
            try {
                // Gson's runtime parse errors become IOException, so callers handle a single
                // exception type.
                json = GSON.fromJson(response.body().string(), JsonElement.class);
            } catch (RuntimeException e) {
                throw new IOException("Bad JSON from " + request.url(), e);
            }
            // A top-level array or a literal null is rejected.
            if (json == null || !json.isJsonObject()) {
                throw new IOException("No JSON object from " + request.url());
            }
            JsonObject object = json.getAsJsonObject();
            // A non-zero error code throws even with HTTP 200. A missing or null code counts as
            // success.
            if (isSet(object, KEY_UPDATE_ERROR) && object.get(KEY_UPDATE_ERROR).getAsInt() != 0) {
                throw new IOException("API error " + object.get(KEY_UPDATE_ERROR) + ": " + str(object, KEY_UPDATE_ERROR_MESSAGE));
            }
            // When JsonObject is requested, the parsed object is returned as is. Any other type is
            // mapped by Gson.
            return type == JsonObject.class ? type.cast(object) : GSON.fromJson(object, type);
        }
    }

    //endregion
}
