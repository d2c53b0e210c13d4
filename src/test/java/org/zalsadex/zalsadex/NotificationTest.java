/*
 * Robolectric tests of the alarm chain: setupAlarm schedules NotificationEventReceiver, the shadow
 * alarm manager fires it, the receiver starts NotificationIntentService, and the service is then
 * run by hand against a local HttpServer. The budget tests compare the receiver's next alarm with
 * the delay expected from the limits in the default preferences and the counters in "data". The
 * fetch tests check what a good and a failed download write back, and that the wake lock ends
 * released either way.
 */
package org.zalsadex.zalsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application context;
    private SharedPreferences data;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Wifi up and mobile down, as in MainActivityTest.
        MainActivityTest.connect(true, false);
    }

    /** Lets the alarm that setupAlarm set go off, and returns the service intent it started. */
    private Intent fireAlarm() {
        NotificationEventReceiver.setupAlarm(context, System.currentTimeMillis() + 3000);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarmManager).fireAlarm(MainActivityTest.alarms().get(0));
        // Idling delivers the fired broadcast, so the receiver runs and starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context).getNextStartedService();
    }

    /** Runs the service on the intent as the system would, and ends with its wake lock released. */
    private void runService(Intent intent) {
        // onHandleIntent is called directly, so the fetch runs on the test thread and finishes
        // before the wake lock check.
        Robolectric.buildService(NotificationIntentService.class, intent).create().get().onHandleIntent(intent);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The lock taken when the receiver started the service must have been released by the
        // service's finally.
        assertFalse(wakeLock.isHeld());
    }

    private HttpServer serve(String page) throws Exception {
        // Port 0 lets the system pick a free loopback port, which the tests read back through
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // The content length is the exact byte count, which the fetch test compares against
            // the stored totals.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void alarmStartsServiceAndSetsNextFromBudget() {
        // With RunIt 0 the fired alarm still starts the service but schedules no next alarm.
        data.edit().putInt("RunIt", 0).commit();
        Intent started = fireAlarm();
        assertEquals(NotificationIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(MainActivityTest.alarms().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wifi_data_max", "100").putString("wifi_tries_max", "1000000").commit();
        data.edit().putInt("RunIt", 1).putLong("WifidataMonth", 40000000)
                .putInt("NumberOfWifiDownloadsMonth", 20).commit();
        // 43200000 ms is 12 hours, the expected wait for 40000000 bytes and 20 downloads against a
        // 100 limit.
        assertNextIn(43200000);
        assertTrue(data.getString("nextonee", "").startsWith("Next: "));
    }

    @Test
    public void spentBudgetOrDailyLimitHoldsNextFetch() {
        SharedPreferences limits = PreferenceManager.getDefaultSharedPreferences(context);
        data.edit().putInt("RunIt", 1).putLong("WifidataMonth", 40000000)
                .putInt("NumberOfWifiDownloadsMonth", 20).commit();
        limits.edit().putString("wifi_data_max", "1").putString("wifi_tries_max", "1000000").commit();
        // A limit of 1 against 40000000 bytes spent holds the next fetch a full day, 86400000 ms.
        assertNextIn(86400000);
        data.edit().putLong("WifidataMonth", 0).putInt("NumberOfWifiDownloadsDay", 5).commit();
        limits.edit().putString("wifi_data_max", "100000").putString("wifi_tries_max", "5").commit();
        // Five downloads today against a tries limit of 5 also holds it a day.
        assertNextIn(86400000);

        MainActivityTest.connect(false, true);
        data.edit().putLong("MobiledataMonth", 20000000).putInt("NumberOfMobileDownloadsMonth", 20).commit();
        limits.edit().putString("mobile_data_max", "1").putString("mobile_tries_max", "1000000").commit();
        // On mobile a data limit of 1 against 20000000 bytes spent gives 12 hours, not a day,
        // while the daily tries limit below still gives a day.
        assertNextIn(43200000);
        data.edit().putLong("MobiledataMonth", 0).putInt("NumberOfMobileDownloadsDay", 5).commit();
        limits.edit().putString("mobile_data_max", "100000").putString("mobile_tries_max", "5").commit();
        assertNextIn(86400000);
    }

    private void assertNextIn(long delay) {
        long before = System.currentTimeMillis();
        fireAlarm();
        long trigger = MainActivityTest.alarms().get(0).getTriggerAtMs();
        // The trigger is checked against clock readings taken on both sides of the firing.
        assertTrue(trigger >= before + delay && trigger <= System.currentTimeMillis() + delay);
    }

    @Test
    public void fetchCountsPageAndFollowsItsLinks() throws Exception {
        // Two absolute links and one relative; only the two absolute ones may become the new
        // pages.
        String page = "<a href=\"http://127.0.0.1/one\">1</a> <a href='https://127.0.0.1/two'>2</a>"
                + " <a href=\"/relative\">3</a>";
        HttpServer server = serve(page);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data.edit().putString("pages", url).putString("history4", "earlier").commit();
        try {
            runService(fireAlarm());
        } finally {
            // Stopped in finally so the server closes even when the run fails.
            server.stop(0);
        }

        // The size is counted in UTF-8 bytes, the same bytes the server sent.
        long size = page.getBytes(StandardCharsets.UTF_8).length;
        assertEquals(size, data.getLong("WifidataDay", 0));
        assertEquals(size, data.getLong("WifidataMonth", 0));
        assertEquals(1, data.getInt("NumberOfWifiDownloadsWeek", 0));
        assertEquals(size, data.getLong("historywifi-0", 0));
        assertEquals(1, data.getLong("historycountwifi-0", 0));
        assertEquals(0, data.getLong("MobiledataDay", 0));
        assertEquals(url, data.getString("LastPage", null));
        // history4 takes the fetched URL and the earlier entry moves down to history3.
        assertEquals(url, data.getString("history4", null));
        assertEquals("earlier", data.getString("history3", null));
        assertEquals("http://127.0.0.1/one\nhttps://127.0.0.1/two", data.getString("pages", null));
        assertEquals(2, data.getInt("NumberOfPages", 0));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The posted notification carries the same delete intent the receiver builds.
        assertEquals(NotificationEventReceiver.getDeleteIntent(context), notification.deleteIntent);
    }

    @Test
    public void failedFetchChangesNothing() throws Exception {
        // The server is started and stopped at once, so its URL points at a port with nothing
        // listening and the fetch fails.
        HttpServer server = serve("");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.stop(0);
        data.edit().putString("pages", url).commit();

        runService(fireAlarm());

        // No counter, LastPage or page list may change after the failure, yet runService has
        // already checked that the wake lock was released.
        assertEquals(0, data.getLong("WifidataDay", 0));
        assertEquals(0, data.getInt("NumberOfWifiDownloadsDay", 0));
        assertNull(data.getString("LastPage", null));
        assertEquals(url, data.getString("pages", null));
    }
}
