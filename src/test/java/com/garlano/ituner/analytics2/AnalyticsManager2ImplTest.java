package com.garlano.ituner.analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hms.analytics.HiAnalyticsInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Reads events back from what the Huawei analytics backend logs under its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManager2ImplTest {

    private static List<String> huaweiLog() {
        return ShadowLog.getLogsForTag(HiAnalyticsInstance.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void actionsReachTheAnalyticsBackendsWithTheirParameters() {
        AnalyticsManager2 analytics = AnalyticsManagerProvider.INSTANCE.getAnalyticsManager(RuntimeEnvironment.getApplication());
        analytics.clickedHome();
        analytics.clickedHomeTab("Top");

        List<String> log = huaweiLog();
        // The backend gets the device platform as a user profile property.
        assertTrue(log.contains("user profile DEVICE_PLATFORM=huawei"));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("event V2_CLICKED_HOME ")));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("event V2_CLICKED_HOME_TAB ") && line.contains("TAB_NAME=Top")));
    }

    @Test
    public void longEventValuesAreCutTo100Characters() {
        StringBuilder error = new StringBuilder();
        // 130 digits cycling 0 to 9, so the expected first 100 are easy to compute and 30 are left
        // to drop.
        for (int i = 0; i < 130; i++) {
            error.append(i % 10);
        }
        AnalyticsManagerProvider.INSTANCE.getAnalyticsManager(RuntimeEnvironment.getApplication()).radioPlayError(error);

        String event = huaweiLog().stream().filter(line -> line.startsWith("event V2_RADIO_PLAY_ERROR ")).findFirst().get();
        // The value runs from just after "ERROR_TYPE=" up to the event's last closing brace.
        String value = event.substring(event.indexOf("ERROR_TYPE=") + "ERROR_TYPE=".length(), event.lastIndexOf('}'));
        assertEquals(error.substring(0, 100), value);
    }
}
