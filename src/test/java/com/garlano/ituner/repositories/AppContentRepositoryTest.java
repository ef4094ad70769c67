package com.garlano.ituner.repositories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.repositories.model.RegionData;
import com.garlano.ituner.usecases.location.GetLastLocationAny;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.objects.Radio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ContentApiStub;

@RunWith(RobolectricTestRunner.class)
public class AppContentRepositoryTest {

    private ContentApiStub stub;
    private AppContentRepository repository;

    @Before
    public void setUp() throws Exception {
        stub = DataTestSupport.startStub();
        API.updateRadios(DataTestSupport.openDatabase(), 0, "countryradios", "1.0", "tr_TR");
        // Real repositories over the catalogue loaded above, not mocks.
        repository = new AppContentRepository(new CountryContentRepository(GetLastLocationAny.INSTANCE), new UserContentRepository());
    }

    @After
    public void tearDown() {
        DataTestSupport.stopStub(stub);
    }

    private static List<String> names(List<Radio> radios) {
        List<String> names = new ArrayList<>();
        for (Radio radio : radios) names.add(radio.getName());
        return names;
    }

    @Test
    public void regionsListTheirStationCountsAndStations() {
        // The third value is the station count: Ankara's 3 matches the three stations listed for
        // region 12.
        assertEquals(List.of(new RegionData(11, "İstanbul", 2), new RegionData(12, "Ankara", 3)), repository.getStationRegions());
        assertEquals(List.of("Ankara Haber FM", "Türkü Radyo", "Kapalı Radyo"), names(repository.getStationsFromRegion(12, 10)));
    }

    @Test
    public void nearMeNeedsTheLocationPermissionAndListsTheClosestFirst() {
        MyApplication app = MyApplication.getInstance();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location inAnkara = new Location(LocationManager.GPS_PROVIDER);
        inAnkara.setLatitude(39.92);
        inAnkara.setLongitude(32.85);
        inAnkara.setTime(System.currentTimeMillis());
        // The location is set before the permission is granted, so the first empty answer comes
        // from the missing permission, not a missing fix.
        shadowOf(manager).simulateLocation(inAnkara);

        // Without the permission the answer is an empty list, not null.
        assertEquals(List.of(), repository.getNearMeStations());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("Ankara Haber FM", names(repository.getNearMeStations()).get(0));
    }
}
