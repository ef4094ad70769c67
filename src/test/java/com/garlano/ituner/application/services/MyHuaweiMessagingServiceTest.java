/*
 * Checks the Huawei push token path end to end against a content API stub. It registers a device,
 * finds the app's messaging service by the HMS messaging action, starts it with a token extra and
 * waits until both the stub and the app's preferences hold that token. The registered device token
 * links the two: the stub stores push tokens under it. The stub is stopped in finally so that a
 * failed assertion does not leave it running.
 */
package com.garlano.ituner.application.services;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.API;
import com.huawei.hms.push.HmsMessageService;
import com.tordato.stubs.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubserver.ContentApiStub;

@RunWith(RobolectricTestRunner.class)
public class MyHuaweiMessagingServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theMessagingActionStartsTheServiceAndItsTokenReachesTheServer() throws Exception {
        ContentApiStub stub = DataTestSupport.startStub();
        try {
            // Waits at most 5 s for the registration. Its device token is saved so that the
            // service's upload is tied to this device, the key the stub later stores the push
            // token under.
            String device = API.registerDevice(AppSettingsManager.getInstance().getAppCodename(), "1.0").get(5, TimeUnit.SECONDS).mDeviceToken;
            Preferences.setDeviceToken(device);

            // the push SDK looks up the app's messaging service by its action, as the system resolves it
            Intent event = new Intent("com.huawei.push.action.MESSAGING_EVENT")
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
            // Exactly one service in the app's own package answers the action, and it is
            // MyHuaweiMessagingService.
            assertEquals(1, found.size());
            assertEquals(MyHuaweiMessagingService.class.getName(), found.get(0).serviceInfo.name);

            // and starts what it found with the token, as the push stand-in delivers it
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
            // create and then startCommand, with flags 0 and start id 1, hand the intent with
            // token "token-1" to the service.
            Robolectric.buildService(type, event.putExtra(HmsMessageService.EXTRA_TOKEN, "token-1")).create().startCommand(0, 1);

            // Only the messages logged under the service's tag are collected; the assertion
            // expects exactly one.
            List<String> logged = ShadowLog.getLogsForTag(MyHuaweiMessagingService.TAG).stream()
                    .map(log -> log.msg).collect(Collectors.toList());
            assertEquals(List.of("Refreshed token in Huawei"), logged);

            // the server gets the new token, and the app keeps it once the server took it
            AppHost.waitFor(() -> "token-1".equals(stub.pushTokens.get(device))
                    && "token-1".equals(Preferences.getStringSetting(R.string.pref_key_other_push_token, "")));
        } finally {
            DataTestSupport.stopStub(stub);
        }
    }
}
