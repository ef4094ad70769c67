package com.garlano.ituner.application.services;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.huawei.hms.push.HmsMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyHuaweiMessagingServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theMessagingActionStartsTheServiceAndItsTokenReachesOnNewToken() throws Exception {
        // the push SDK looks up the app's messaging service by its action, as the system resolves it
        Intent event = new Intent("com.huawei.push.action.MESSAGING_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolution goes through the manifest's intent filters. Exactly one service in the app's
        // package must declare this action.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, found.size());
        assertEquals(MyHuaweiMessagingService.class.getName(), found.get(0).serviceInfo.name);

        // and starts what it found with the token, as the push stand-in delivers it
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        // The token rides in the same intent under EXTRA_TOKEN; startCommand takes flags 0 and
        // startId 1.
        Robolectric.buildService(type, event.putExtra(HmsMessageService.EXTRA_TOKEN, "token-1")).create().startCommand(0, 1);

        List<String> logged = ShadowLog.getLogsForTag(MyHuaweiMessagingService.TAG).stream()
                .map(log -> log.msg).collect(Collectors.toList());
        // The whole tag's log must be this one line, so any other message under the tag fails the
        // equality.
        assertEquals(List.of("Refreshed token in Huawei"), logged);
    }
}
