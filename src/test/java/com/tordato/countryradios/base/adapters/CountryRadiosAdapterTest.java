package com.tordato.countryradios.base.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.garlano.ituner.ad.natives.AdvancedNativeAd;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Radio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ContentApiStub;

/** The older lists (stations, search, podcast episodes): their sort orders and where their ads go. */
@RunWith(RobolectricTestRunner.class)
public class CountryRadiosAdapterTest {

    private ContentApiStub stub;
    private Activity activity;
    private List<Radio> stations;
    private DaoSession session;

    @Before
    public void setUp() throws Exception {
        stub = DataTestSupport.startStub();
        session = DataTestSupport.openDatabase();
        API.updateRadios(session, 0, "countryradios", "1.0", "tr_TR");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stations = Radio.getAll(session);
        // Reversed, so the as-given order differs from the catalogue's and the order-3 case shows
        // whether anything sorted it.
        Collections.reverse(stations);
    }

    @After
    public void tearDown() {
        DataTestSupport.stopStub(stub);
    }

    private CountryRadiosAdapter adapter(int order) {
        return new CountryRadiosAdapter(activity, 3) {
            @Override
            public int getOrder() {
                return order;
            }
        };
    }

    private List<String> titles(CountryRadiosAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (Object item : adapter.mItems) {
            if (item instanceof NavigationEntityItem) titles.add(((NavigationEntityItem) item).getTitle(activity).toString());
        }
        return titles;
    }

    private static List<Integer> adPositions(CountryRadiosAdapter adapter) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof AdvancedNativeAd) positions.add(i);
        }
        return positions;
    }

    @Test
    public void entriesAreSortedByRankByTitleOrKeptAsGiven() {
        CountryRadiosAdapter ranking = adapter(1);
        ranking.addItems(stations);
        assertEquals(List.of("Radyo Boğaziçi", "Ankara Haber FM", "Türkü Radyo", "Kapalı Radyo", "Rádio Porto"), titles(ranking));

        CountryRadiosAdapter alphabetic = adapter(2);
        alphabetic.addItems(stations);
        // Rádio Porto sorts before Radyo Boğaziçi, so the á is not compared by its plain code
        // point.
        assertEquals(List.of("Ankara Haber FM", "Kapalı Radyo", "Rádio Porto", "Radyo Boğaziçi", "Türkü Radyo"), titles(alphabetic));

        CountryRadiosAdapter given = adapter(3);
        given.addItems(stations);
        assertEquals(List.of("Rádio Porto", "Kapalı Radyo", "Türkü Radyo", "Ankara Haber FM", "Radyo Boğaziçi"), titles(given));
        // neighbours in the list are the player's previous and next stations
        Radio first = (Radio) given.getItem(0);
        assertEquals("Kapalı Radyo", first.getNextPlayable(session).getTitle(activity).toString());
        // the list's ends lead nowhere, whatever an earlier order linked them to
        assertNull(first.getPreviousPlayable(session));
        // The reversed list's last entry has no next station.
        assertNull(stations.get(stations.size() - 1).getNextPlayable(session));
    }

    @Test
    public void anAdFollowsTheFirstRowOrItemAndThenEveryInterval() {
        List<Radio> many = new ArrayList<>();
        // Three copies of the five stations make 15 items.
        for (int i = 0; i < 3; i++) many.addAll(stations);

        CountryRadiosAdapter grid = adapter(0);
        grid.addItems(many);
        // Grid: three items in the first row, an ad at 3, six items at 4 to 9, an ad at 10, six at
        // 11 to 16, an ad at 17.
        assertEquals(List.of(3, 10, 17), adPositions(grid));
        // The ad spans the full three columns, while the station after it spans one.
        assertEquals(3, grid.getSpanSize(10));
        assertEquals(1, grid.getSpanSize(11));

        CountryRadiosAdapter list = adapter(0);
        list.mGridModeEnabled = false;
        list.addItems(many);
        // List: an ad after the first item at 1, then one after every six items, at 8 and 15.
        assertEquals(List.of(1, 8, 15), adPositions(list));
        // In list mode a station row spans the full three columns, like an ad.
        assertEquals(3, list.getSpanSize(2));
    }
}
