/*
 * Loads the radios of one region list from the database on a background thread and keeps the last
 * result, so a restart of the same loader instance delivers it without querying again.
 */
package com.tordato.countryradios.screens.stations;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.RadioList;

import java.util.List;

public class StationsLoader extends AsyncTaskLoader<List<NavigationEntityItem>> {

    // Members
    public List<NavigationEntityItem> mLastResult;
    /**
     * Stays null when constructed with a null region, in which case the load returns null.
     */
    public Long mRadioListId;

    public StationsLoader(Context context, RadioList radioList) {
        super(context);

        if (radioList != null) {
            mRadioListId = radioList.getId();
        }
    }

    @Override
    public List<NavigationEntityItem> loadInBackground() {
        // The double cast turns the list of Radio into a list of NavigationEntityItem without
        // checking element types.
        mLastResult = mRadioListId != null ? (List<NavigationEntityItem>) (List) Radio.getAllForRadioList(MyApplication.getInstance().getDaoSession(), mRadioListId) : null;
        return mLastResult;
    }

    @Override
    public void onStartLoading() {
        // The cached result lives only in this instance; a new loader created by restartLoader has
        // none and queries again.
        if (mLastResult != null) {
            deliverResult(mLastResult);
        } else {
            // force loading only if there's no cache
            onForceLoad();
        }
    }
}
