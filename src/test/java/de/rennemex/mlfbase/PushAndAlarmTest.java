/*
 * Covers push registration through GooglePushMobilePortalMobileService, its stop on an offline bus
 * event, and the repeating alarm that runs DownloadCheckService. The push test replaces
 * RequestHelper.instance with a stub that records every URL and answers with the current code.
 * register runs a starter, builds the started service by hand, checks that it went to the
 * foreground and waits for it to stop itself. It then returns the last recorded URL, so
 * registration tags and failures can be checked.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.receiver.UpdateReceiver;
import de.rennemex.mlfbase.service.DownloadCheckService;
import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class PushAndAlarmTest extends AppTestBase {
    final List<String> urls = new CopyOnWriteArrayList<>();
    /**
     * Status the stub answers with; switching to 500 makes the second registration fail.
     */
    int code = 200;

    String register(Runnable start) throws Exception {
        start.run();
        Intent intent = shadowOf(app).getNextStartedService();
        GooglePushMobilePortalMobileService service = Robolectric.buildService(GooglePushMobilePortalMobileService.class, intent).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Stop id 1 matches the startCommand start id, which marks the registration run as
        // finished.
        waitFor(() -> shadowOf(service).getStopSelfId() == 1);
        return urls.get(urls.size() - 1);
    }

    static boolean failedLogged() {
        // Failure is detected only through a log line under tag "mlfbase".
        return ShadowLog.getLogsForTag("mlfbase").stream().anyMatch(l -> l.msg.contains("MOBILEPORTAL FAILED"));
    }

    @Test
    public void pushServiceGetsTokenAndRegistersTags() throws Exception {
        RequestHelper.instance = new RequestHelper() {
            @Override public Response getResponseFromUrl(String url) {
                urls.add(url);
                return new Response.Builder().request(new Request.Builder().url(url).build())
                        .protocol(Protocol.HTTP_1_1).code(code).message("").body(ResponseBody.create(null, "")).build();
            }
        };
        // The test-device flag adds the "Testgeraet" tag; with no group set the tags end in
        // "KeineGruppe".
        App.preferences.edit().putBoolean(App.TestDeviceEnabledKey, true).commit();
        String url = register(() -> PushUtils.startPushBroadcast(app));
        String token = GCMUtil.getInstance().getRegistrationId(app);
        assertEquals(32, token.length());
        assertTrue(url, url.endsWith("?Token=" + token + "&AppName=" + app.APIKey
                + "&AppVersion=1.0&Os=Android&OsVersion=" + app.OsVersion + "&Tags=Android,Testgeraet,-1.0,KeineGruppe"));
        assertFalse(failedLogged());

        App.preferences.edit().putBoolean(App.TestDeviceEnabledKey, false).commit();
        ContentGroup.getInstance().edit().setGroup("Nord").apply();
        code = 500;
        // The second run reuses the same token, drops the test tag, carries group Nord and logs
        // the failure caused by the 500.
        url = register(() -> new ServiceUtils().sendRegistrationToServer(app));
        assertTrue(url, url.contains("Token=" + token + "&") && url.endsWith("&Tags=Android,-1.0,Nord"));
        assertTrue(failedLogged());
    }

    @Test
    public void offlineEventStopsPushService() {
        GooglePushMobilePortalMobileService service = Robolectric.buildService(GooglePushMobilePortalMobileService.class).create().get();
        // true leaves the service running; false makes it stop itself.
        BusProvider.getInstance().post(new NetworkStateChangedEvent(true));
        assertFalse(shadowOf(service).isStoppedBySelf());
        BusProvider.getInstance().post(new NetworkStateChangedEvent(false));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void alarmRunsDownloadCheckAndBootRearmsIt() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // App start arms a wakeup alarm repeating every 240000 ms; unScheduleAlarm removes it and
        // a boot broadcast arms it again.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(240000L, alarm.getIntervalMs());
        UpdateReceiver.unScheduleAlarm(app);
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);

        // The alarm starts DownloadCheckService, which when online starts a full data load.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(DownloadCheckService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(DownloadCheckService.class, check).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(PEDataService.ACTION_GET_ALL_DATA, shadowOf(app).getNextStartedService().getAction());

        // With no active network, start id 2 only stops itself and starts no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DownloadCheckService offline = Robolectric.buildService(DownloadCheckService.class, check).create().startCommand(0, 2).get();
        waitFor(() -> shadowOf(offline).getStopSelfId() == 2);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
