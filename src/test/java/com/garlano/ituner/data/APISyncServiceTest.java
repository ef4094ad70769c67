package com.garlano.ituner.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlano.coreprovider.android.OSFixes;
import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.Setting;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.tordato.stubs.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.ContentApiStub;

@RunWith(RobolectricTestRunner.class)
public class APISyncServiceTest {

    private ContentApiStub stub;

    @Before
    public void setUp() throws Exception {
        stub = DataTestSupport.startStub();
        DataTestSupport.openDatabase();
    }

    @After
    public void tearDown() {
        DataTestSupport.stopStub(stub);
    }

    @Test
    public void aRequestMadeMinutesAgoIsNotRepeatedAndTheServiceStillStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DaoSession session = MyApplication.getInstance().getDaoSession();
        // Stores the configuration's locale as the current one, so the stored and the device's
        // locale agree.
        Setting.setSetting(session, Setting.SETTING_CURRENT_LOCALE,
                OSFixes.localeToSimplifiedString(context.getResources().getConfiguration().locale));
        // Last request one minute ago, in seconds: currentTimeMillis() / 1000 - 60, e.g.
        // 1_700_000_000_000 ms gives 1_699_999_940.
        Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_REQUESTED, String.valueOf(System.currentTimeMillis() / 1000 - 60));
        List<String> events = new ArrayList<>();
        // Collects every FINISH_UPDATE_DB broadcast; a skipped request must send none.
        EventsHelper.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add(intent.getAction());
            }
        }, "com.garlano.mytuner.events.FINISH_UPDATE_DB");

        context.startService(new Intent(context, APISyncService.class));
        long start = System.currentTimeMillis();
        // Runs started services for up to 20 s; the list must hold APISyncService once and nothing
        // else.
        assertEquals(List.of(APISyncService.class), AppHost.runStartedServices(20_000));
        // Finishing sooner than START_DELAY_TIME shows the service stopped without waiting out its
        // delayed start.
        assertTrue(System.currentTimeMillis() - start < APISyncService.START_DELAY_TIME);
        assertTrue(events.isEmpty());
        // Radio 1001 stays absent, so no catalogue was fetched.
        assertNull(Radio.get(session, 1001));
    }
}
