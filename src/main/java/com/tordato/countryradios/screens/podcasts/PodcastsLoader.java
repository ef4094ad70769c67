/*
 * Background loader that looks up the Country for a country code in the app's database session and
 * fetches its podcasts from PodcastsRepository. It keeps the list in mLastResult so later starts
 * can reuse it.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.repositories.PodcastsRepository;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Country;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;

import java.util.List;

public class PodcastsLoader extends AsyncTaskLoader<List<Podcast>> {

    public List<Podcast> mLastResult;
    public String mCountryCode;

    public PodcastsLoader(final Context context, final String countryCode) {
        super(context);
        mCountryCode = countryCode;
    }

    @Override
    public List<Podcast> loadInBackground() {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        // A null code or an unknown country gives a null result, which also leaves mLastResult
        // null, so the next start loads again.
        Country country = (mCountryCode != null) ? Country.getByCountryCode(daoSession, mCountryCode) : null;
        // Podcasts are fetched by the code stored on the Country record, not by the raw
        // mCountryCode.
        mLastResult = (country != null) ? PodcastsRepository.getInstance().getPodcasts(country.getCode()) : null;
        return mLastResult;
    }

    @Override
    public void onStartLoading() {
        if (mLastResult != null) {
            deliverResult(mLastResult);
        } else {
            forceLoad();
        }
    }

}
