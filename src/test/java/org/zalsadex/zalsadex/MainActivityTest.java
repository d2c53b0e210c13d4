/*
 * Robolectric tests that launch MainActivity with wifi up and mobile down, press its buttons or
 * call update() directly, and then check three things: the "data" preferences, the alarms the
 * shadow alarm manager holds, and the views' text, colours and typefaces. The static helpers
 * connect and alarms are also called by NotificationTest for the same connection setup and alarm
 * checks. stopTimer cancels each test's updateTimer, and the relaunch test shows that destroying
 * the activity cancels it as well.
 */
package org.zalsadex.zalsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept from launch so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The same "data" preferences that the activity, the settings screen and the service write to.
     */
    private SharedPreferences data;

    /** Sets which connection types are up, as ConnectivityManager reports them. */
    static void connect(boolean wifi, boolean mobile) {
        // Both types are set on every call, so no state from an earlier call survives; newInstance
        // gets the detailed state, the type, subtype 0, available true and the connected flag.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        boolean[] up = {wifi, mobile};
        for (int i = 0; i < 2; i++) {
            shadowOf(connectivity).setNetworkInfo(types[i], ShadowNetworkInfo.newInstance(
                    up[i] ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    types[i], 0, true, up[i]));
        }
    }

    /**
     * Holds only alarms still scheduled; after a stop or a firing with no reschedule the list is
     * empty, as the tests check.
     */
    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Before
    public void launch() {
        // Set before setup, so from the first lifecycle call on the activity sees wifi only.
        connect(true, false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        data = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @After
    public void stopTimer() {
        // Cancelling the timer keeps its scheduled updates from running on after the test ends.
        activity.updateTimer.cancel();
    }

    @Test
    public void screenOpens() {
        // On first start nothing has been fetched: five "No History" lines, each ending in a
        // newline, while "pages" already holds one URL.
        assertEquals("Start", activity.startStopButton.getText().toString());
        assertEquals("No History\nNo History\nNo History\nNo History\nNo History\n",
                activity.listHistory.getText().toString());
        assertEquals("file:///android_asset/imspartacus-norm.gif", shadowOf(activity.Wv).getLastLoadedUrl());
        assertEquals("http://www.homepage.example", data.getString("pages", null));
    }

    @Test
    public void startSetsAlarmAndStopRemovesIt() {
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.startStopNotifications).performClick();
        assertEquals(1, data.getInt("RunIt", 0));
        assertEquals("Stop", activity.startStopButton.getText().toString());
        ScheduledAlarm alarm = alarms().get(0);
        // The single alarm's PendingIntent targets NotificationEventReceiver.
        assertEquals(NotificationEventReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The trigger comes from a clock reading taken between before and now, so with a 3000 ms
        // delay it must fall in [before + 3000, now + 3000].
        assertTrue(alarm.getTriggerAtMs() >= before + 3000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3000);
        assertTrue(data.getString("nextonee", "").startsWith("Next: "));

        activity.findViewById(R.id.startStopNotifications).performClick();
        assertEquals(0, data.getInt("RunIt", 1));
        assertTrue(alarms().isEmpty());
        assertEquals("Start", activity.startStopButton.getText().toString());
        // Stopping writes a status text into "nextonee" in place of the "Next: " time.
        assertEquals("Zalsadex Disabled", data.getString("nextonee", ""));
    }

    @Test
    public void relaunchWhileRunningShowsStopAndStopCancelsAlarm() throws Exception {
        activity.findViewById(R.id.startStopNotifications).performClick();
        MainActivity old = activity;
        // Destroying the activity cancels its Timer, so any later schedule on it must throw
        // IllegalStateException.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> old.updateTimer.schedule(new TimerTask() {
            public void run() {}
        }, 0));
        // A new process keeps no PendingIntent in the receiver's static field.
        Field kept = NotificationEventReceiver.class.getDeclaredField("pendint");
        kept.setAccessible(true);
        kept.set(null, null);

        // The new activity has only the stored RunIt to go by, so it shows Stop, and its stop must
        // still remove the alarm with no PendingIntent kept.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Stop", activity.startStopButton.getText().toString());
        activity.findViewById(R.id.startStopNotifications).performClick();
        assertEquals(0, data.getInt("RunIt", 1));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void periodButtonsShowStoredCounts() {
        // Values either side of 2000000 decide the unit: 1999999 shows as 1999kB, 2000000 as 2MB,
        // and 3456789 as 3MB, so the text is truncated, not rounded.
        data.edit().putLong("WifidataDay", 1999999).putInt("NumberOfWifiDownloadsDay", 4)
                .putLong("MobiledataWeek", 3456789).putLong("WifidataMonth", 2000000)
                .putInt("NumberOfMobileDownloadsMonth", 9).commit();

        activity.findViewById(R.id.day).performClick();
        assertEquals("1999kB", activity.wifidata.getText().toString());
        assertEquals("4", activity.wifinumber.getText().toString());
        // The selected period button turns dark grey and the others light grey.
        assertEquals(Color.DKGRAY, ((ColorDrawable) activity.daybutton.getBackground()).getColor());
        assertEquals(Color.LTGRAY, ((ColorDrawable) activity.weekbutton.getBackground()).getColor());

        activity.findViewById(R.id.week).performClick();
        assertEquals("3MB", activity.mobiledata.getText().toString());

        activity.findViewById(R.id.month).performClick();
        assertEquals("2MB", activity.wifidata.getText().toString());
        assertEquals("9", activity.mobilenumber.getText().toString());
        assertEquals(Color.DKGRAY, ((ColorDrawable) activity.monthbutton.getBackground()).getColor());
    }

    @Test
    public void newDayMovesHistoryByTheDaysPassed() {
        // The last rollover was at 02:00 two days ago, as update() marks it.
        Calendar mark = Calendar.getInstance();
        // Two days back at 02:00, so two day boundaries lie between the mark and now.
        mark.add(Calendar.DAY_OF_MONTH, -2);
        mark.set(Calendar.HOUR_OF_DAY, 2);
        mark.set(Calendar.MINUTE, 0);
        data.edit().putLong("lastone", mark.getTimeInMillis())
                .putLong("historywifi-0", 5000000).putLong("historycountwifi-0", 3)
                .putLong("historywifi-1", 7000)
                .putLong("WifidataDay", 5000000).putInt("NumberOfWifiDownloadsDay", 3).commit();

        // Each history slot moves two places, 0 to 2 and 1 to 3, with its count moving alongside.
        activity.update();

        assertEquals(5000000, data.getLong("historywifi-2", -1));
        assertEquals(3, data.getLong("historycountwifi-2", -1));
        assertEquals(7000, data.getLong("historywifi-3", -1));
        // Slots emptied by the move start again at zero, and so do the day totals.
        assertEquals(0, data.getLong("historywifi-1", -1));
        assertEquals(0, data.getLong("historywifi-0", -1));
        assertEquals(0, data.getLong("WifidataDay", -1));
        assertEquals(0, data.getInt("NumberOfWifiDownloadsDay", -1));
        // Week and month totals come out as sums of the moved slots: 5000000 + 7000 = 5007000
        // bytes, and the count 3 taken from slot 2.
        assertEquals(5007000, data.getLong("WifidataWeek", -1));
        assertEquals(3, data.getInt("NumberOfWifiDownloadsMonth", -1));
    }

    @Test
    public void updateShowsHistoryAndFollowsConnectionType() {
        connect(false, true);
        // history4 is listed first, and this text ends without the trailing newline the initial
        // text in screenOpens has.
        data.edit().putString("LastPage", "http://page.example").putString("history4", "http://page.example").commit();
        activity.update();
        assertEquals("http://page.example\nNo History\nNo History\nNo History\nNo History",
                activity.listHistory.getText().toString());
        // With mobile only, the mobile label turns bold; no alarm exists because start was never
        // pressed.
        assertEquals(Typeface.BOLD, activity.mobiletext.getTypeface().getStyle());
        assertTrue(alarms().isEmpty());

        connect(true, false);
        // Back on wifi, the bold moves to the wifi label and mobile returns to normal.
        activity.update();
        assertEquals(Typeface.BOLD, activity.wifitext.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, activity.mobiletext.getTypeface().getStyle());
    }

    @Test
    public void settingsChangeRestartsAlarmOnce() {
        activity.findViewById(R.id.startStopNotifications).performClick();
        // The fab starts SettingsActivity, and that started intent is reused to build the settings
        // screen.
        activity.findViewById(R.id.fab).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ((EditTextPreference) screen.findPreference("wifi_data_max")).setText("50");
        // Idling runs any work the change posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50", PreferenceManager.getDefaultSharedPreferences(activity).getString("wifi_data_max", "1"));
        // SettingsActivity's listener flagged the change in "data".
        assertEquals(1, data.getInt("settingschanged", 0));

        long before = System.currentTimeMillis();
        // update() clears the flag and leaves exactly one alarm, at least 10 s out, in place of
        // the running one.
        activity.update();
        assertEquals(0, data.getInt("settingschanged", 1));
        assertEquals(1, alarms().size());
        assertTrue(alarms().get(0).getTriggerAtMs() >= before + 10000);
    }
}
