/*
 * Resolves a Music through AppleSongsAPI on a background thread in one of two modes fixed at
 * construction. In ID lookup mode the parameter is a numeric track ID; in text-search mode it is a
 * stream title. The result, the searched text (text mode only) and the title date reach the
 * listener on the main thread.
 */
package com.garlano.mytuner.dataprovider.api;

import android.os.AsyncTask;

import com.garlano.mytuner.dataprovider.db.objects.Music;

import java.util.Date;

public class GetSongInfoTask extends AsyncTask<String, Void, Music> {

    public final MetadataRetrieverPreparedListener mListener;
    public final boolean mLookupId;
    public final String mCountryCode;
    public final Date mMetadataDate;
    /**
     * Written in doInBackground and read in onPostExecute, and AsyncTask makes the background
     * write visible to the main thread. It stays null in lookup mode.
     */
    public String mIcyMetadataSearch;

    public interface MetadataRetrieverPreparedListener {
        void onMetadataRetrieverPrepared(Music music, String icyMetadata, Date metadataDate);
    }

    /**
     * Text-search mode, which passes the time the title was seen through to the listener.
     */
    public GetSongInfoTask(String countryCode,
                            MetadataRetrieverPreparedListener listener,
                            Date dateTitle) {
        mListener = listener;
        mLookupId = false;
        mCountryCode = countryCode;
        mMetadataDate = dateTitle;
    }

    /**
     * Lookup mode when lookupId is true; the metadata date is always null here.
     */
    public GetSongInfoTask(boolean lookupId,
                            String countryCode,
                            MetadataRetrieverPreparedListener listener) {
        mListener = listener;
        mLookupId = lookupId;
        mCountryCode = countryCode;
        mMetadataDate = null;
    }

    @Override
    public Music doInBackground(String... params) {
        // Without a listener nobody would receive the result, so the network call is skipped.
        if (mListener == null) {
            return null;
        }

        Music m = null;
        if (params.length > 0) {
            String query = params[0];
            if (mLookupId) {
                mIcyMetadataSearch = null;
                // A non-numeric query makes Long.parseLong throw NumberFormatException on the
                // background thread.
                m = AppleSongsAPI.getSongInfo(Long.parseLong(query), mCountryCode);
            } else {
                mIcyMetadataSearch = query;
                // Remove the "feat." or "ft." strings from the query.
                String fixedQuery = query.replaceAll("\\s+[Ff]([Ee][Aa])?[Tt](\\.)?\\s+", " ");
                // The search uses the stripped text, e.g. "Artist feat. Guest - Song" becomes
                // "Artist Guest - Song". "ft" without a dot and any letter case also match, but
                // only with whitespace on both sides, while the listener still receives the
                // unmodified query.
                m = AppleSongsAPI.getSongInfo(fixedQuery, mCountryCode);

            }
        }
        return m;

    }

    @Override
    public void onPostExecute(Music m) {
        if (mListener != null) {
            mListener.onMetadataRetrieverPrepared(m, mIcyMetadataSearch, mMetadataDate);
        }
    }
}
