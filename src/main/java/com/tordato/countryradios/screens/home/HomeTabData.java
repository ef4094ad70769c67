/*
 * Turns the server's home-tab list into tab entries that each hold a display name, a type key and,
 * optionally, the tab's playable items. For remote tabs, radio entries are looked up by id in the
 * local database and dropped if they are not stored there. Podcasts are taken from the response as
 * they are and numbered in order of appearance.
 */
package com.tordato.countryradios.screens.home;

import android.content.Context;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.tordato.radios.tr.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeTabData implements Serializable {

    public final String mName;
    public final String mTabType;
    /**
     * Null when the tab's response had no items and for the built-in tabs. A tab whose items all
     * fail to resolve gets an empty list instead.
     */
    public List<UserSelectable> mPlayableItems;

    public HomeTabData(String name, String tabType) {
        mName = name;
        mTabType = tabType;
    }

    /**
     * remoteTabs must not be null, because isEmpty is called on it first.
     */
    public static List<HomeTabData> parseRemoteData(Context context, List<APIResponse.HomeTab> remoteTabs) {
        if (remoteTabs.isEmpty()) {
            // Without remote tabs, show the default ones:
            // Recents, Favorites, Top, Near me
            List<HomeTabData> defaultTabs = new ArrayList<>(4);
            defaultTabs.add(new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_RECENTS), "RECENTS"));
            defaultTabs.add(new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_FAVORITES), "FAVORITES"));
            defaultTabs.add(new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_TOP), "REGIONAL_APP_COUNTRY_TOP"));
            defaultTabs.add(new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_NEAR_ME), "NEAR_ME"));
            return defaultTabs;
        }

        List<HomeTabData> tabs = new ArrayList<>();
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        for (APIResponse.HomeTab remoteTab : remoteTabs) {
            List<UserSelectable> tabItems = null;
            if (remoteTab.mTabItems != null && !remoteTab.mTabItems.isEmpty()) {
                tabItems = new ArrayList<>();
                // The counter advances for podcasts only. Example: the items radio, podcast,
                // radio, podcast give the two podcasts positions 0 and 1.
                int position = 0;
                for (APIResponse.HomeTabItem item : remoteTab.mTabItems) {
                    if (item.mRadioId != null) {
                        // A radio id not found in the local database is skipped silently, as is
                        // any item that has neither a radio id nor a podcast.
                        Radio radio = Radio.get(daoSession, item.mRadioId);
                        if (radio != null) {
                            tabItems.add(radio);
                        }
                    } else if (item.mPodcast != null) {
                        item.mPodcast.setPosition(position);
                        tabItems.add(item.mPodcast);
                        ++position;
                    }
                }
            }

            // The remote key becomes the tab type that the home fragment and adapter switch on.
            HomeTabData tab = new HomeTabData(remoteTab.mName, remoteTab.mKey);
            if (tabItems != null) {
                tab.setPlayableItems(tabItems);
            }
            tabs.add(tab);
        }

        return tabs;
    }

    public final void setPlayableItems(List<UserSelectable> playableItems) {
        mPlayableItems = playableItems;
    }
}
