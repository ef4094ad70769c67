/*
 * Fetches a podcast by ID from API.sPodcastCache on a background thread and hands it to the
 * listener on the main thread; APIUtils saves restored podcast favorites through that listener.
 */
package com.garlano.mytuner.dataprovider.api;

import android.os.AsyncTask;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;

import java.util.concurrent.ExecutionException;

public class GetPodcastInfoTask extends AsyncTask<Long, Void, Podcast> {

    public final DaoSession mDaoSession;
    public final PodcastRetrieverPreparedListener mListener;

    public interface PodcastRetrieverPreparedListener {
        void onPodcastRetrieverPrepared(Podcast podcast);
    }

    public GetPodcastInfoTask(DaoSession daoSession, PodcastRetrieverPreparedListener listener) {
        mDaoSession = daoSession;
        mListener = listener;
    }

    @Override
    public Podcast doInBackground(Long... params) {
        Podcast podcast = null;
        try {
            // Only the first parameter is used; a cache load failure arrives as ExecutionException
            // and leaves the result null.
            podcast = API.sPodcastCache.get(params[0]);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return podcast;
    }

    @Override
    public void onPostExecute(Podcast podcast) {
        // The listener may receive null when the cache lookup failed.
        if (mListener != null) {
            mListener.onPodcastRetrieverPrepared(podcast);
        }
    }
}
