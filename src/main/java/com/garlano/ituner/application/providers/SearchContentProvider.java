/*
 * Answers search-suggestion queries by running a search through the API and turning each radio or
 * podcast result into a row of a MatrixCursor with the SearchManager suggestion columns. The query
 * takes the search text from the first selection argument, and the user's default country, app
 * codename and simplified locale as extra parameters. All write operations and getType do nothing,
 * so the provider only serves reads.
 */
package com.garlano.ituner.application.providers;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.garlano.coreprovider.android.OSFixes;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;

import java.util.List;

/**
 * Provides search suggestions for radios and podcasts
 */
@SuppressWarnings("unused")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SearchContentProvider extends ContentProvider {

    public static final String DATA_PATH_SEARCH = "local_search";
    public static final String DATA_PATH_TYPE_PODCAST = "podcast";
    public static final String DATA_PATH_TYPE_RADIO = "radio";
    /**
     * Columns of every returned cursor; production year and duration are never filled in query, so
     * they stay null in each row.
     */
    public static final String[] CURSOR_COLUMNS = new String[]{
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMNS);
        DaoSession session = MyApplication.getInstance().getDaoSession();

        String countryCode = Preferences.getDefaultCountryCode();
        String app_codename = AppSettingsManager.getInstance().getAppCodename();
        String locale = OSFixes.localeToSimplifiedString(getContext().getResources().getConfiguration().locale);

        // selectionArgs must be non-null with at least one element; its first entry is the search
        // text, while projection, selection and sort order are not used.
        List<NavigationEntityItem> items = API.search(session, selectionArgs[0], app_codename, countryCode, locale);

        // A null result gives an empty cursor rather than null.
        if (items != null) {
            for (NavigationEntityItem item : items) {
                String dataPathType;
                if (item instanceof Radio) {
                    dataPathType = DATA_PATH_TYPE_RADIO;
                } else if (item instanceof Podcast) {
                    dataPathType = DATA_PATH_TYPE_PODCAST;
                } else {
                    // Results that are neither Radio nor Podcast get no row.
                    continue;
                }

                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(SearchManager.SUGGEST_COLUMN_TEXT_1, item.getTitle(getContext()));
                builder.add(SearchManager.SUGGEST_COLUMN_TEXT_2, item.getSubTitle(getContext()));
                builder.add(SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, dataPathType);
                // The intent data combines the fixed search path and the type, for example
                // "local_search/radio" for a radio, while the object id goes into the separate
                // data-id column, so each suggestion carries both the type and the id.
                builder.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA, String.format("%s/%s", DATA_PATH_SEARCH, dataPathType));
                builder.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, item.getObjectId());

                String channelLogoURL = item.getImageURL(true, 200);
                builder.add(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, channelLogoURL);
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
