/*
 * Background loader for the radio lists returned by RadioList.getAllWithRadios from the app's
 * database session. It caches them in mLastResult so later starts deliver them without reloading.
 */
package com.tordato.countryradios.screens.stations;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.RadioList;

import java.util.List;

public class RadioListLoader extends AsyncTaskLoader<List<NavigationEntityItem>> {

    public List<NavigationEntityItem> mLastResult;

    public RadioListLoader(final Context context) {
        super(context);
    }

    @Override
    public List<NavigationEntityItem> loadInBackground() {
        // The cast through Object gets past the compiler's generic type check, so the element
        // types are not checked here.
        mLastResult = (List<NavigationEntityItem>) (Object) RadioList.getAllWithRadios(MyApplication.getInstance().getDaoSession());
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
