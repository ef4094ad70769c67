/*
 * Grid adapter for a single home tab that differs from its base only in getOrder, whose value it
 * derives from the tab type in mContentType.
 */
package com.tordato.countryradios.screens.home;

import android.content.Context;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;

public class HomeTabItemAdapter extends CountryRadiosAdapter {

    /**
     * Home tab type; decides the value returned by {@link #getOrder()}
     */
    public String mContentType;

    public HomeTabItemAdapter(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public int getOrder() {
        // A null type gives 1, the same value as the Near me tab.
        if (mContentType == null) {
            return 1;
        }

        // The type is first mapped to an index, and the index then to the order. Example:
        // "NEAR_ME" gives index 2, which gives order 1.
        int typeIndex;
        switch (mContentType) {
            case "FAVORITES":
                typeIndex = 0;
                break;
            case "NEAR_ME":
                typeIndex = 2;
                break;
            case "COUNTRY_TOP":
                typeIndex = 3;
                break;
            case "REGIONAL_APP_COUNTRY_TOP":
                typeIndex = 4;
                break;
            case "RECENTS":
                typeIndex = 1;
                break;
            default:
                typeIndex = -1;
        }

        // Favorites and Recents give 3, Near me gives 1, and both top-list types and any unknown
        // type give 0.
        switch (typeIndex) {
            case 0:
            case 1:
                return 3;
            case 2:
                return 1;
            default:
                return 0;
        }
    }
}
