/*
 * Tests where native ads go in lists, and that they go away once the app is bought. setUp starts a
 * content stub, loads the catalogue and builds an activity. The home test binds a
 * HomeTabItemAdapter to a RecyclerView with the catalogue three times over. It reads ad positions
 * in grid mode, in list mode and after an in-app purchase, and checks that the list is told of the
 * removed rows. The other test calls injectAdsOnGrid directly and traces where ads land on a
 * four-column grid.
 */
package com.tordato.countryradios.base.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.ad.natives.AdvancedNativeAd;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.appunlock.AppUnlockRepositoryImpl;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.tordato.countryradios.base.adapters.utils.AdsAdapterUtilsKt;
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion;
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters;
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ContentApiStub;

/** Native ads in the newer lists (home tabs, favourites, recents): where they go, and only while free. */
@RunWith(RobolectricTestRunner.class)
public class ContentNativeAdsAdapterTest {

    private ContentApiStub stub;
    private Activity activity;
    /**
     * The catalogue three times over; the home test expects 15 tiles from it.
     */
    private List<UserSelectable> stations;

    @Before
    public void setUp() throws Exception {
        stub = DataTestSupport.startStub();
        DaoSession session = DataTestSupport.openDatabase();
        API.updateRadios(session, 0, "countryradios", "1.0", "tr_TR");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the free/paid answer is read from this test's application, not an earlier test's
        ReflectionHelpers.setStaticField(AppSettingsManager.class, "sInstance", null);
        AppSettingsManager.init(activity.getApplication());
        stations = new ArrayList<>();
        for (int i = 0; i < 3; i++) stations.addAll(Radio.getAll(session));
    }

    @After
    public void tearDown() {
        // Stops the stub started in setUp, so each test gets its own.
        DataTestSupport.stopStub(stub);
    }

    /**
     * Scans every position and keeps those of view type 0, the type the tests treat as an ad row.
     */
    private static List<Integer> adPositions(RecyclerView.Adapter<?> adapter) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 0) positions.add(i);
        }
        return positions;
    }

    @Test
    public void aHomeListShowsAnAdRowEveryIntervalWhileFreeAndNoneOnceBought() {
        RecyclerView list = new RecyclerView(activity);
        HomeTabItemAdapter<UserSelectable> adapter = PlayableAdapters.bindHomeTabItemAdapter(activity, list);
        Resources res = activity.getResources();

        adapter.setGridModeEnabled(true);
        adapter.setItems(activity, stations);
        // 15 tiles on three columns: an ad row on top, then after every six tiles
        assertEquals(List.of(0, 7, 14), adPositions(adapter));
        // In grid mode the ad at 7 spans all 3 columns in the layout manager's lookup, while the
        // tile at 8 takes a single column.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(7));
        assertEquals(1, adapter.getSpanSize(res, 8));
        // getItems returns only the stations, without the ads.
        assertEquals(stations, adapter.getItems());

        adapter.setGridModeEnabled(false);
        adapter.refreshLayoutForNativeAds(activity);
        // In list mode the 18 rows go ad, 5 stations, ad, 5 stations, ad, 5 stations.
        assertEquals(List.of(0, 6, 12), adPositions(adapter));
        // In list mode a station row also spans all 3 columns.
        assertEquals(3, adapter.getSpanSize(res, 1));

        // the list is told of the rows that the purchase takes away
        int[] announced = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                announced[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                announced[0] -= itemCount;
            }
        });
        // Records the in-app purchase; the refresh that follows must drop every ad.
        new AppUnlockRepositoryImpl(activity).purchasedInApp();
        adapter.refreshLayoutForNativeAds(activity);
        assertEquals(Collections.emptyList(), adPositions(adapter));
        assertEquals(15, adapter.getItemCount());
        // The announced count matches the 15 stations left, so the removal of the 3 ad rows
        // reached the list.
        assertEquals(15, announced[0]);
    }

    @Test
    public void anAdOnAGridIsPulledBackToStartItsOwnRow() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) items.add(i);
        // four columns, ads four cells wide, one every six items
        List<ItemNativeAdUnion<Integer>> union = AdsAdapterUtilsKt.injectAdsOnGrid(
                () -> new AdvancedNativeAd(activity), items, 4, 4, 6);
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < union.size(); i++) {
            if (union.get(i) instanceof ItemNativeAdUnion.NativeAd) ads.add(i);
        }
        assertEquals(List.of(0, 5, 14, 19), ads);
        // each ad follows a whole number of rows of items
        for (int i = 0; i < ads.size(); i++) assertTrue((ads.get(i) - i) % 4 == 0);
        // An empty list gets no ads, not even a leading one.
        assertTrue(AdsAdapterUtilsKt.injectAdsOnGrid(() -> new AdvancedNativeAd(activity), List.of(), 4, 4, 6).isEmpty());
    }
}
