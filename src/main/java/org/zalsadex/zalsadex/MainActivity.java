/*
 * Main screen of an app that counts downloaded bytes and downloads over wifi and mobile
 * connections, all read from the private SharedPreferences file "data". onCreate restores the
 * notification toggle, wires the views and starts a Timer whose updateTask posts update() to the
 * main thread every five seconds. When the local date has changed, update() shifts the 30-day
 * history slots, recomputes the week and month totals and zeroes the day counters. It then
 * reschedules the NotificationEventReceiver alarm when the connection type changes, and refreshes
 * the counters, the next-notification text and the history list for the period picked by the day,
 * week or month button. The generate methods build MPAndroidChart data from a ring of "times" and
 * "data" preference slots.
 */
package org.zalsadex.zalsadex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    TextView mobiledata;
    TextView mobilenumber;
    TextView wifidata;
    TextView wifinumber;
    TextView wifitext;
    TextView mobiletext;
    TextView listHistory;
    TextView nextone;
    Button startStopButton;
    Button daybutton;
    Button monthbutton;
    Button weekbutton;
    WebView Wv;
    /**
     * Length in days of the period shown, set to 1, 7 or 30 by the day, week and month buttons;
     * update() reads it to pick which stored totals to display. It starts at 7, matching the week
     * button that onCreate highlights.
     */
    int datacountperiod = 7;
    int counter = 0;
    /**
     * Connection type the current alarm was last scheduled for: 1 for mobile, 0 for wifi. update()
     * compares it with the live connection so that it reschedules only on a change; because it
     * starts at 0, the first update on a mobile connection reschedules.
     */
    int ismobile = 0;
    /**
     * 1 while notifications are switched on, 0 otherwise. It is kept in step with the "RunIt"
     * preference so the state survives a restart, and update() only sets alarms while it is 1.
     */
    int runitfirst = 0;
    protected Typeface mTfRegular;
    protected Typeface mTfLight;
    /**
     * Number of x positions the candle data spans; generateCandleData places a candle at every
     * second one.
     */
    private final int itemcount = 12;
    private CombinedChart mChart;
    final String[] mMonths = new String[] {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"
    };
    Timer updateTimer;

    /**
     * GIF shown in the WebView; update() switches it to the paid asset once "paidversion" is 1,
     * and the new asset appears on a later random reload.
     */
    private String graphicAsset = "file:///android_asset/imspartacus-norm.gif";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so the title removal and full-screen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        mTfRegular = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        mTfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");

        setContentView(R.layout.activity_main);

        //Set the text on the Start/Stop Notifications Button
        startStopButton = findViewById(R.id.startStopNotifications);
        // The stored "RunIt" flag restores the toggle's label and colour: red "Stop" while
        // notifications run, green "Start" otherwise.
        runitfirst = getSharedPreferences("data", Context.MODE_PRIVATE).getInt("RunIt", 0);
        startStopButton.setText(runitfirst == 1 ? "Stop" : "Start");
        startStopButton.setBackgroundColor(Color.parseColor(runitfirst == 1 ? "#FF7F7F" : "#7FFF7F"));

        // set day week and month colors
        daybutton = findViewById(R.id.day);
        weekbutton = findViewById(R.id.week);
        monthbutton = findViewById(R.id.month);
        // The week button starts dark because datacountperiod starts at 7; in all three click
        // handlers the dark background marks the selected period.
        daybutton.setBackgroundColor(Color.LTGRAY);
        weekbutton.setBackgroundColor(Color.DKGRAY);
        monthbutton.setBackgroundColor(Color.LTGRAY);
        daybutton.setTextColor(Color.WHITE);
        weekbutton.setTextColor(Color.WHITE);
        monthbutton.setTextColor(Color.WHITE);

        // stores the webpages visited - for the history listbox
        listHistory = findViewById(R.id.listHistory);
        mobiledata = findViewById(R.id.mobiledata);
        mobilenumber = findViewById(R.id.mobilenumber);
        wifidata = findViewById(R.id.wifidata);
        wifinumber = findViewById(R.id.wifinumber);
        wifitext = findViewById(R.id.wifitext);
        mobiletext = findViewById(R.id.mobiletext);
        wifitext.setTypeface(Typeface.DEFAULT_BOLD);
        mobiletext.setTypeface(Typeface.DEFAULT);
        nextone = findViewById(R.id.nextone);

        // Five placeholder lines, the same count update() writes from history4 down to history0;
        // the first line is what update() compares against "LastPage".
        String startString = "No History" + "\n" +
                "No History" + "\n" +
                "No History" + "\n" +
                "No History" + "\n" +
                "No History" + "\n";
        listHistory.setText(startString);
        Wv = findViewById(R.id.webView1);
        Wv.loadUrl(graphicAsset);
        // Overview mode with a wide viewport zooms the page out so the GIF fits the view's width.
        Wv.getSettings().setLoadWithOverviewMode(true);
        Wv.getSettings().setUseWideViewPort(true);


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Use an explicit intent to start the settings activity
                Log.i(getClass().getSimpleName(), "Settings start");
                // startActivity returns at once, so the second log line marks the request, not the
                // settings screen closing.
                Intent modifySettings = new Intent(MainActivity.this,
                        SettingsActivity.class);
                MainActivity.this
                        .startActivity(modifySettings);
                Log.i(getClass().getSimpleName(), "Settings stop");

            }
        });

        // These puts stay pending until the commit after the timer is scheduled; they reset
        // "pages" and "NumberOfPages" each time the activity is created.
        SharedPreferences sharedPref = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("pages", "http://www.homepage.example");
        editor.putInt("NumberOfPages", 0);

        // start update task
        updateTimer = new Timer();
        // First run after 5 s, then every 5 s. A TimerTask runs on the Timer's own thread, so
        // updateTask gets a Handler created here on the main thread and posts update() through it,
        // since views may only be touched from the main thread.
        updateTimer.schedule(new updateTask( new Handler(), this), 5000, 5000);

        editor.commit();

    }

    // Start/Stop Notifications Button Press
    public void onStartStopNotificationsButtonClick(View view) {
        // Toggles notifications, keyed on runitfirst rather than the button text. Switching on
        // stores "RunIt" = 1, schedules the alarm at the stored next time for the current
        // connection type and records a "Next: ..." line under "nextonee". Switching off cancels
        // the alarm and stores "Zalsadex Disabled" there.
        SharedPreferences sharedPref = getSharedPreferences("data", Context.MODE_PRIVATE);

        if (runitfirst == 0) {
            SharedPreferences.Editor editor = sharedPref.edit();
            startStopButton.setText("Stop");
            startStopButton.setBackgroundColor(Color.parseColor("#FF7F7F"));
            editor.putInt("RunIt", 1);
            runitfirst = 1;
            editor.commit();

            if (NetworkUtils.isWifiConnection(this)) {
                // This local Long shadows the nextone TextView field. A stored time already in the
                // past, including the default of 1 ms, is replaced by now plus 3000 ms, so the
                // alarm fires three seconds from now.
                Long nextone = sharedPref.getLong("nextonewifi", 1);
                // Any pending alarm is cancelled before the new one is set.
                NotificationEventReceiver.DeleteIntent(getApplicationContext());
                if (System.currentTimeMillis() > nextone) {
                    nextone = System.currentTimeMillis() + 3000;
                }
                NotificationEventReceiver.setupAlarm(getApplicationContext(), nextone);
                Date date = new Date(nextone);
                String nextones = DateFormat.getDateTimeInstance().format(date);
                editor.putString("nextonee", "Next: " + nextones);
                ismobile = 0;
            }

            // Both checks can pass. The mobile branch then runs last: its DeleteIntent drops the
            // wifi alarm, its alarm and "nextonee" text stand, and ismobile ends at 1.
            if (NetworkUtils.isMobileConnection(this)) {
                Long nextone = sharedPref.getLong("nextonemobile", 1);
                NotificationEventReceiver.DeleteIntent(getApplicationContext());
                if (System.currentTimeMillis() > nextone) {
                    nextone = System.currentTimeMillis() + 3000;
                }
                NotificationEventReceiver.setupAlarm(getApplicationContext(), nextone);
                Date date = new Date(nextone);
                String nextones = DateFormat.getDateTimeInstance().format(date);
                editor.putString("nextonee", "Next: " + nextones);
                ismobile = 1;
            }
            // The editor stays usable after the earlier commit; this second commit writes the
            // "nextonee" string put above.
            editor.commit();
        } else {
            SharedPreferences.Editor editor = sharedPref.edit();
            startStopButton.setText("Start");
            startStopButton.setBackgroundColor(Color.parseColor("#7FFF7F"));
            editor.putInt("RunIt", 0);
            editor.commit();
            // RunIt = 0 is committed before the alarm is cancelled; the disabled text follows in a
            // second commit.
            NotificationEventReceiver.DeleteIntent(getApplicationContext());
            editor.putString("nextonee", "Zalsadex Disabled");
            runitfirst = 0;
            editor.commit();

        }
    }

    /**
     * Selects the one-day period: highlights the day button, sets datacountperiod to 1 for later
     * update() calls and shows the day totals at once, instead of waiting up to five seconds for
     * the timer.
     */
    public void onDayButtonClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        daybutton.setBackgroundColor(Color.DKGRAY);
        weekbutton.setBackgroundColor(Color.LTGRAY);
        monthbutton.setBackgroundColor(Color.LTGRAY);
        daybutton.setTextColor(Color.WHITE);
        weekbutton.setTextColor(Color.WHITE);
        monthbutton.setTextColor(Color.WHITE);

        datacountperiod = 1;

        int wifinumberofdownloads = sharedPreferences.getInt("NumberOfWifiDownloadsDay", 0);
        long wifi_data = sharedPreferences.getLong("WifidataDay", 0);
        int mobilenumberofdownloads = sharedPreferences.getInt("NumberOfMobileDownloadsDay", 0);
        long mobile_data = sharedPreferences.getLong("MobiledataDay", 0);

        // Bytes become kB by integer division, and 2000 kB or more shows as whole MB. Example:
        // 3,456,789 bytes gives 3456 kB, which is at least 2000, so the view shows "3MB";
        // 1,500,000 bytes shows "1500kB".
        mobile_data = mobile_data / 1000;
        if (mobile_data < 2000)
            mobiledata.setText(mobile_data + "kB");
        else
            mobiledata.setText((mobile_data / 1000) + "MB");
        mobilenumber.setText("" + mobilenumberofdownloads);
        wifi_data = wifi_data / 1000;
        if (wifi_data < 2000)
            wifidata.setText(wifi_data + "kB");
        else
            wifidata.setText((wifi_data / 1000) + "MB");
        wifinumber.setText("" + wifinumberofdownloads);

        String nexto = sharedPreferences.getString("nextonee", "    ");
        nextone.setText(nexto);

    }

    /**
     * Same as onDayButtonClick but for seven days: datacountperiod becomes 7 and the Week keys are
     * read, which update() recomputes from history slots 0 to 6 on each new day.
     */
    public void onWeekButtonClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        daybutton.setBackgroundColor(Color.LTGRAY);
        weekbutton.setBackgroundColor(Color.DKGRAY);
        monthbutton.setBackgroundColor(Color.LTGRAY);
        daybutton.setTextColor(Color.WHITE);
        weekbutton.setTextColor(Color.WHITE);
        monthbutton.setTextColor(Color.WHITE);

        datacountperiod = 7;

        int wifinumberofdownloads = sharedPreferences.getInt("NumberOfWifiDownloadsWeek", 0);
        long wifi_data = sharedPreferences.getLong("WifidataWeek", 0);
        int mobilenumberofdownloads = sharedPreferences.getInt("NumberOfMobileDownloadsWeek", 0);
        long mobile_data = sharedPreferences.getLong("MobiledataWeek", 0);

        mobile_data = mobile_data / 1000;
        if (mobile_data < 2000)
            mobiledata.setText(mobile_data + "kB");
        else
            mobiledata.setText((mobile_data / 1000) + "MB");
        mobilenumber.setText("" + mobilenumberofdownloads);
        wifi_data = wifi_data / 1000;
        if (wifi_data < 2000)
            wifidata.setText(wifi_data + "kB");
        else
            wifidata.setText((wifi_data / 1000) + "MB");
        wifinumber.setText("" + wifinumberofdownloads);


        String nexto = sharedPreferences.getString("nextonee", "    ");
        nextone.setText(nexto);

    }

    /**
     * Same as onDayButtonClick but for 30 days, reading the Month keys, which update() sums from
     * history slots 0 to 29.
     */
    public void onMonthButtonClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        daybutton.setBackgroundColor(Color.LTGRAY);
        weekbutton.setBackgroundColor(Color.LTGRAY);
        monthbutton.setBackgroundColor(Color.DKGRAY);
        daybutton.setTextColor(Color.WHITE);
        weekbutton.setTextColor(Color.WHITE);
        monthbutton.setTextColor(Color.WHITE);

        datacountperiod = 30;

        int wifinumberofdownloads = sharedPreferences.getInt("NumberOfWifiDownloadsMonth", 0);
        long wifi_data = sharedPreferences.getLong("WifidataMonth", 0);
        int mobilenumberofdownloads = sharedPreferences.getInt("NumberOfMobileDownloadsMonth", 0);
        long mobile_data = sharedPreferences.getLong("MobiledataMonth", 0);

        mobile_data = mobile_data / 1000;
        if (mobile_data < 2000)
            mobiledata.setText(mobile_data + "kB");
        else
            mobiledata.setText((mobile_data / 1000) + "MB");
        mobilenumber.setText("" + mobilenumberofdownloads);
        wifi_data = wifi_data / 1000;
        if (wifi_data < 2000)
            wifidata.setText(wifi_data + "kB");
        else
            wifidata.setText((wifi_data / 1000) + "MB");
        wifinumber.setText("" + wifinumberofdownloads);

        String nexto = sharedPreferences.getString("nextonee", "    ");
        nextone.setText(nexto);

    }


    @Override
    protected void onDestroy() {
        // Cancelling the Timer stops it from scheduling further updateTask runs once the activity
        // is destroyed.
        updateTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that later getIntent() calls return it rather than the one
        // that first started the activity.
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * updates the screen
     */
    public void update() {

        // Runs on the main thread every five seconds via updateTask. The settings step and the day
        // rollover commit their preferences before the counters are read back, so the display
        // reflects a rollover within the same call.
        Log.i(getClass().getSimpleName(), "updating");

        SharedPreferences sharedPref = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // When the flag is 1, the alarm is cancelled and set again with the no-argument
        // setupAlarm; if notifications are off it is cancelled once more so it stays off. Clearing
        // the flag afterwards makes this run once per change.
        if (sharedPref.getInt("settingschanged",0) == 1) {
            Log.i(getClass().getSimpleName(), "Settings changed");
            Log.i(getClass().getSimpleName(), "Settings start");
            // reset notifications
            NotificationEventReceiver.DeleteIntent(getApplicationContext());
            //restart notifications
            NotificationEventReceiver.setupAlarm(getApplicationContext());
            if (runitfirst == 0) {
                NotificationEventReceiver.DeleteIntent(getApplicationContext());
            }
            editor.putInt("settingschanged", 0);
            editor.commit();
            Log.i(getClass().getSimpleName(), "Settings stop");
        }

        // check for new day
        // last one is the time in ms stored
        long lastone = sharedPref.getLong("lastone", 0);
        // change into dates
        Date lastoneday = new Date(lastone);
        // lastone defaults to 0, the epoch, whose date never matches today's. The first update
        // ever therefore runs a rollover with daysdiff capped at 30, which zeroes slots 0 to 29.
        Date thisday = new Date(System.currentTimeMillis());
        int ispaid = sharedPref.getInt("paidversion", 0);


        // Only the asset name changes here; the WebView shows it at its next random reload.
        if (ispaid == 1) {
            graphicAsset = "file:///android_asset/imspartacus-paid.gif";
        }
        // Dates are compared as yyyyMMdd strings in the device time zone, so the rollover happens
        // once per local calendar day, at the first update after midnight.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        Log.i(getClass().getSimpleName(), "ahha! - tryit" + fmt.format(lastoneday) + " " + fmt.format(thisday));
        if (!fmt.format(lastoneday).equals(fmt.format(thisday))) {
            Log.i(getClass().getSimpleName(), "ahha!");
            // if there's more than one day between then only do 30 days. lastone is 02:00 of its
            // day, so the 2 hours are added back to count calendar days.
            long daysdiff = (thisday.getTime() - lastone + (60*60*2*1000)) / 86400000;
            // Example: lastone is day D at 02:00 and now is D+1 at 01:00; 23 h plus the 2 h added
            // back is 25 h, so daysdiff is 1. At D+3 10:00 it is 80 h plus 2 h, 82 h, so 3. Gaps
            // over 30 days clamp to 30, the full length of the history.
            if (daysdiff > 30) {
                daysdiff = 30;
            }
            Log.i(getClass().getSimpleName(), "ahha! - " + daysdiff);
            // Moves each slot from 1 up to 30-daysdiff daysdiff slots up. Reads come from the
            // committed preferences, not from this editor's pending puts, so every copy uses the
            // value from before this rollover whatever the loop order.
            for (int loopa = 29; loopa >= daysdiff; loopa--) {
                // Example with daysdiff 3: slot 30 takes slot 27, slot 29 takes slot 26, and so on
                // down to slot 4 taking slot 1. Slot 30 lies outside the 0 to 29 range summed
                // below.
                editor.putLong("historymobile-" + (loopa + 1), sharedPref.getLong("historymobile-" + (loopa + 1 - daysdiff), 0));
                editor.putLong("historywifi-" + (loopa + 1), sharedPref.getLong("historywifi-" + (loopa + 1 - daysdiff), 0));
                editor.putLong("historycountmobile-" + (loopa + 1), sharedPref.getLong("historycountmobile-" + (loopa + 1 - daysdiff), 0));
                editor.putLong("historycountwifi-" + (loopa + 1), sharedPref.getLong("historycountwifi-" + (loopa + 1 - daysdiff), 0));
            }
            // Old slot 0 moves to slot daysdiff (slot 3 in the example), and slots 0, 1 and 2 are
            // then zeroed.
            editor.putLong("historymobile-" + daysdiff, sharedPref.getLong("historymobile-0", 0));
            editor.putLong("historywifi-" + daysdiff, sharedPref.getLong("historywifi-0", 0));
            editor.putLong("historycountmobile-" + daysdiff, sharedPref.getLong("historycountmobile-0", 0));
            editor.putLong("historycountwifi-" + daysdiff, sharedPref.getLong("historycountwifi-0", 0));

            // Zeroes slots 0 through daysdiff-1; with daysdiff 0 nothing runs here. When this editor
            // is committed, a later put on the same key replaces an earlier one.
            for (int loopa = 0; loopa < daysdiff ; loopa++) {
                editor.putLong("historymobile-" + loopa, 0);
                editor.putLong("historywifi-" + loopa, 0);
                editor.putLong("historycountmobile-" + loopa, 0);
                editor.putLong("historycountwifi-" + loopa, 0);
            }

            // set last one to today (two hours past midnight)
            try {
                // Formatting and then parsing with the yyyyMMdd pattern yields today's local
                // midnight; adding 7,200,000 ms stores 02:00, the offset the daysdiff formula adds
                // back.
                editor.putLong("lastone", ((fmt.parse(fmt.format(thisday)).getTime())+(60*60*2*1000)));
            }
            catch (ParseException e) {
                // fallback
                editor.putLong("lastone", (thisday.getTime()+(60*60*2*1000)));
            }
            // The moved history is committed first, so the totals below are summed from it.
            editor.commit();

            // The totals are summed from the committed slots: the week from slots 0 to 6, the
            // month from slots 0 to 29.
            long dataweekmobile = 0;
            long datamonthmobile = 0;
            long dataweekwifi = 0;
            long datamonthwifi = 0;
            int dataweekcountmobile = 0;
            int datamonthcountmobile = 0;
            int dataweekcountwifi = 0;
            int datamonthcountwifi = 0;
            for (int loopa = 0; loopa < 7; loopa++) {
                dataweekmobile = dataweekmobile + sharedPref.getLong("historymobile-" + loopa, 0);
                // Per-slot counts are stored as longs but summed into int totals, matching the
                // getInt reads of the download-count keys.
                dataweekcountmobile = (int) (dataweekcountmobile + sharedPref.getLong("historycountmobile-" + loopa, 0));
                dataweekwifi = dataweekwifi + sharedPref.getLong("historywifi-" + loopa, 0);
                dataweekcountwifi = (int) (dataweekcountwifi + sharedPref.getLong("historycountwifi-" + loopa, 0));
            }
            for (int loopa = 0; loopa < 30; loopa++) {
                datamonthmobile = datamonthmobile + sharedPref.getLong("historymobile-" + loopa, 0);
                datamonthcountmobile = (int) (datamonthcountmobile + sharedPref.getLong("historycountmobile-" + loopa, 0));
                datamonthwifi = datamonthwifi + sharedPref.getLong("historywifi-" + loopa, 0);
                datamonthcountwifi = (int) (datamonthcountwifi + sharedPref.getLong("historycountwifi-" + loopa, 0));
            }
            Log.i(getClass().getSimpleName(), "ahha! - writing new data counts");
            editor.putLong("MobiledataWeek", dataweekmobile);
            editor.putLong("MobiledataMonth", datamonthmobile);
            editor.putLong("WifidataMonth", datamonthwifi);
            editor.putLong("WifidataWeek", dataweekwifi);
            editor.putInt("NumberOfMobileDownloadsWeek", dataweekcountmobile);
            editor.putInt("NumberOfMobileDownloadsMonth", datamonthcountmobile);
            editor.putInt("NumberOfWifiDownloadsMonth", datamonthcountwifi);
            editor.putInt("NumberOfWifiDownloadsWeek", dataweekcountwifi);
            // The day totals restart at zero for the new date.
            editor.putLong("WifidataDay", 0);
            editor.putLong("MobiledataDay", 0);
            editor.putInt("NumberOfWifiDownloadsDay", 0);
            editor.putInt("NumberOfMobileDownloadsDay",0);
            // A second commit writes the new totals and the reset day counters.
            editor.commit();

        }

        if (runitfirst == 1) {
        }

        // ismobile records which connection type the current alarm was scheduled for. The alarm is
        // rescheduled only when the connection type differs from it, and set only while
        // notifications run. If both checks pass, the mobile branch runs last and its schedule
        // stands.
        if (NetworkUtils.isWifiConnection(this) && ismobile == 1) {
            Long nextone = sharedPref.getLong("nextonewifi", 1);
            NotificationEventReceiver.DeleteIntent(getApplicationContext());
            if (System.currentTimeMillis() > nextone) {
                nextone = System.currentTimeMillis() + 3000;
            }
            if (runitfirst == 1)
                NotificationEventReceiver.setupAlarm(getApplicationContext(), nextone);
            Date date = new Date(nextone);
            String nextones = DateFormat.getDateTimeInstance().format(date);
            editor.putString("nextonee", "Next: " + nextones);
            // Bold marks the connection type now in use: wifi here, mobile in the branch below.
            wifitext.setTypeface(Typeface.DEFAULT_BOLD);
            mobiletext.setTypeface(Typeface.DEFAULT);
            editor.commit();
            ismobile = 0;
        }
        if (NetworkUtils.isMobileConnection(this) && ismobile == 0) {
            Long nextone = sharedPref.getLong("nextonemobile", 1);
            NotificationEventReceiver.DeleteIntent(getApplicationContext());
            if (System.currentTimeMillis() > nextone) {
                nextone = System.currentTimeMillis() + 3000;
            }
            if (runitfirst == 1)
                NotificationEventReceiver.setupAlarm(getApplicationContext(), nextone);
            Date date = new Date(nextone);
            String nextones = DateFormat.getDateTimeInstance().format(date);
            editor.putString("nextonee", "Next: " + nextones);
            wifitext.setTypeface(Typeface.DEFAULT);
            mobiletext.setTypeface(Typeface.DEFAULT_BOLD);
            editor.commit();
            ismobile = 1;
        }

        // update the data count screen elements for the selected period
        int wifinumberofdownloads = 0;
        long wifi_data = 0;
        int mobilenumberofdownloads = 0;
        long mobile_data = 0;

        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);

        // Only 1, 7 and 30 load stored totals; any other value leaves all four at zero.
        if (datacountperiod == 1) {
            wifinumberofdownloads = sharedPreferences.getInt("NumberOfWifiDownloadsDay", 0);
            wifi_data = sharedPreferences.getLong("WifidataDay", 0);
            mobilenumberofdownloads = sharedPreferences.getInt("NumberOfMobileDownloadsDay", 0);
            mobile_data = sharedPreferences.getLong("MobiledataDay", 0);
        }
        if (datacountperiod == 7) {
            wifinumberofdownloads = sharedPreferences.getInt("NumberOfWifiDownloadsWeek", 0);
            wifi_data = sharedPreferences.getLong("WifidataWeek", 0);
            mobilenumberofdownloads = sharedPreferences.getInt("NumberOfMobileDownloadsWeek", 0);
            mobile_data = sharedPreferences.getLong("MobiledataWeek", 0);
        }
        if (datacountperiod == 30) {
            wifinumberofdownloads = sharedPreferences.getInt("NumberOfWifiDownloadsMonth", 0);
            wifi_data = sharedPreferences.getLong("WifidataMonth", 0);
            mobilenumberofdownloads = sharedPreferences.getInt("NumberOfMobileDownloadsMonth", 0);
            mobile_data = sharedPreferences.getLong("MobiledataMonth", 0);
        }

        // Same kB/MB conversion as in the button handlers; for example, 2,000,000 bytes is 2000 kB
        // and shows as "2MB".
        mobile_data = mobile_data / 1000;
        if (mobile_data < 2000) {
            mobiledata.setText("" + mobile_data + "kB");
        } else {
            mobiledata.setText("" + (mobile_data / 1000) + "MB");
        }
        mobilenumber.setText("" + mobilenumberofdownloads);

        wifi_data = wifi_data / 1000;
        if (wifi_data < 2000) {
            wifidata.setText("" + wifi_data + "kB");

        } else {
            wifidata.setText("" + (wifi_data / 1000) + "MB");
        }
        wifinumber.setText("" + wifinumberofdownloads);

        // update the next notification field
        String nexto = sharedPreferences.getString("nextonee","    ");
        nextone.setText(nexto);

        // get and update the history box on the screen
        String oldtext = listHistory.getText().toString();

        Random rand = new Random();

        // nextInt(500) returns 0 to 499, so 249 of the 500 values exceed 250 and reload the GIF,
        // on about half of the five-second ticks.
        int  randomNum = rand.nextInt(500);

        if (randomNum > 250) {
            Wv.loadUrl(graphicAsset);
        }

        // Only the first shown line is used, to detect a change in the history.
        String oldtextlines[] = oldtext.split("\n");

        int numberofpages = sharedPreferences.getInt("NumberOfPages", 0);
        String newText = sharedPreferences.getString("LastPage", "www.homepage.example");

        // When "LastPage" differs from the first shown line, the list is rebuilt from history4
        // down to history0, with any missing key shown as "No History".
        if (!newText.equals(oldtextlines[0]) ) {
            newText = sharedPreferences.getString("history4", "No History");
            newText = newText + "\n" + sharedPreferences.getString("history3", "No History");
            newText = newText + "\n" + sharedPreferences.getString("history2", "No History");
            newText = newText + "\n" + sharedPreferences.getString("history1", "No History");
            newText = newText + "\n" + sharedPreferences.getString("history0", "No History");
            listHistory.setText(newText);
        }

    }


    //timer tasks
    private class updateTask extends TimerTask {
        /**
         * Handler bound to the main thread's looper, and the activity whose update() it runs.
         */
        Handler handler;
        MainActivity ref;
        /**
         *
         * @param handler - Handler object
         * @param ref - reference to the MainActivity object.
         */
        public updateTask(Handler handler, MainActivity ref) {
            this.handler = handler;
            this.ref = ref;
        }
        @Override
        public void run() {
            // Hands the call to the handler's thread, so update() never runs on the Timer thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ref.update();
                }
            });
        }
    }

    /**
     * Builds one bar per interval over the last hour from preference slots 0 to 99, where
     * "times"+i holds a timestamp and "data"+i a byte count. set2 has no entries and is grouped
     * alongside set1.
     */
    private BarData generateBarData() {
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        ArrayList<BarEntry> entries1 = new ArrayList<>();
        ArrayList<BarEntry> entries2 = new ArrayList<>();
        BarDataSet set1;
        BarDataSet set2;

        // Ring position stored under "nextone"; when the key is missing it is -1 and no bars are
        // built.
        int lines = sharedPreferences.getInt("nextone",-1);
        Log.i(getClass().getSimpleName(), "lines = " + lines);

        if (lines > -1) {
            long justbefore = 0;
            if (sharedPreferences.getLong("times" + lines, -1) == -1) {
                justbefore = sharedPreferences.getLong("times" + 0, -1);
            }
            if (lines == 0) {
                justbefore = sharedPreferences.getLong("times" + 100, -1);
            } else {
                justbefore = sharedPreferences.getLong("times" + (lines-1), -1);
            }

            Log.i(getClass().getSimpleName(), "lines2 = " + lines);
            // The window ends at the current time and starts one hour earlier.
            Calendar c = Calendar.getInstance();
            long last = c.getTimeInMillis();
            c.add(Calendar.HOUR, -1);
            long first = c.getTimeInMillis();
            // One hour divided by 49: 3,600,000 / 49 = 73,469 ms, so the 50 bars reach about 73 s
            // past the current time.
            long interval = (last - first) / 49;

            Log.i(getClass().getSimpleName(), "arggh " + first + " " + last + " " + interval);
            if (lines > -1) {
                // one bar per interval over the last hour
                for (int loopa = 0; loopa < 50; loopa++) {
                    int datacounting = 0;
                    int barcounting = 0;
                    for (int loopb = 0; loopb < 100; loopb++) {
                        long tryit = sharedPreferences.getLong("times" + loopb, -1);
                        // The bounds are exclusive, so a timestamp exactly on an interval edge
                        // falls in no bar. Each bar scans all 100 slots, which makes 5000
                        // timestamp reads per call.
                        if (tryit > loopa * interval + first && tryit < (loopa + 1) * interval + first) {
                            datacounting += sharedPreferences.getInt("data" + loopb, -1);
                            barcounting++;
                        }
                    }
                    // Each bar is added at its interval's index.
                    entries1.add(new BarEntry(loopa, datacounting));
                    if (barcounting > 0)
                        Log.i(getClass().getSimpleName(), "height of bars " + (datacounting));


                }
            }
        }

        // Bars use the right axis; the line from generateLineData uses the left.
        set1 = new BarDataSet(entries1, "Data per website (bytes)");
        set1.setColor(Color.rgb(60, 220, 78));
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);

        set2 = new BarDataSet(entries2, "");

        float groupSpace = 1.0f;
        float barSpace = 1.0f;
        float barWidth = 1.0f;

        // groupBars places the two sets' bars side by side starting at x = 0, with group and bar
        // spacing of 1.
        BarData d = new BarData(set1,set2);
        d.setBarWidth(barWidth);

        // make this BarData object grouped
        d.groupBars(0, groupSpace, barSpace); // start at x = 0

        // this needs to be called after calling the groupBars method
        d.setBarWidth(1);

        return d;
    }

    protected ScatterData generateScatterData() {

        // Returns a styled scatter data set with no entries.
        ScatterData d = new ScatterData();

        ArrayList<Entry> entries = new ArrayList<>();

        ScatterDataSet set = new ScatterDataSet(entries, "Scatter DataSet");
        set.setColors(ColorTemplate.MATERIAL_COLORS);
        set.setScatterShapeSize(7.5f);
        set.setDrawValues(false);
        set.setValueTextSize(10f);
        d.addDataSet(set);

        return d;

    }

    protected CandleData generateCandleData() {

        CandleData d = new CandleData();

        ArrayList<CandleEntry> entries = new ArrayList<>();

        // With itemcount 12, index runs 0, 2, ... 10, giving six candles at x = 1, 3, ... 11, each
        // with a shadow from 90 to 70, open 85 and close 75. Because open is above close, each one
        // is a decreasing candle drawn in the set's decreasing colour.
        for (int index = 0; index < itemcount; index += 2)
            entries.add(new CandleEntry(index + 1f, 90, 70, 85, 75f));

        CandleDataSet set = new CandleDataSet(entries, "Candle DataSet");
        set.setDecreasingColor(Color.rgb(142, 150, 175));
        set.setShadowColor(Color.DKGRAY);
        set.setBarSpace(0.3f);
        set.setValueTextSize(10f);
        set.setDrawValues(false);
        d.addDataSet(set);

        return d;

    }

    protected BubbleData generateBubbleData() {

        // Returns a styled bubble data set with no entries.
        BubbleData bd = new BubbleData();

        ArrayList<BubbleEntry> entries = new ArrayList<>();

        BubbleDataSet set = new BubbleDataSet(entries, "Bubble DataSet");
        set.setColors(ColorTemplate.VORDIPLOM_COLORS);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.WHITE);
        set.setHighlightCircleWidth(1.5f);
        set.setDrawValues(true);
        bd.addDataSet(set);

        return bd;
    }

    protected float getRandom(float range, float startsfrom) {
        // Math.random() lies in [0, 1), so the result lies in [startsfrom, startsfrom + range);
        // for example, range 10 starting from 5 gives values from 5 up to, but not including, 15.
        return (float) (Math.random() * range) + startsfrom;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still reports the menu as created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item without calling super, so no selection is handled any
        // further.
        return true;
    }

    private LineData generateLineData() {
        LineData d = new LineData();
        int countdata = 0;

        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        ArrayList<Entry> entries = new ArrayList<>();
        // Start of the ring of "data" slots, read from the same "nextone" key as generateBarData.
        // The default -1 makes the test below read "data-1", which defaults to 0, and makes the
        // wrap loop run zero times, so the set stays empty.
        int start = sharedPreferences.getInt("nextone", -1);

        if  (sharedPreferences.getInt("data" + start, 0) != 0) {
            // Walks slots start to 100, skips absent ones (-1) and plots the running total.
            // Example: values 100 and 200 in slots start and start+1 give points y = 100 and 300
            // at x = 0 and 1.
            for (int loopa = start; loopa < 101; loopa++) {
                if (sharedPreferences.getInt("data" + loopa, -1) != -1) {
                    countdata += sharedPreferences.getInt("data" + loopa, 0);
                    entries.add(new Entry(loopa - start, countdata));
                }
            }
        }
        // Wraps through slots 0 to start-1.
        for (int loopa = 0; loopa < start; loopa++) {
            // The running total carries on from the first pass; the x offset depends on whether
            // that pass ran.
            if (sharedPreferences.getInt("data"+loopa, -1) != -1) {
                countdata += sharedPreferences.getInt("data" + loopa, 0);
                if (sharedPreferences.getInt("data" + start, 0) != 0)
                    entries.add(new Entry(loopa+start, countdata));
                else
                    entries.add(new Entry(loopa, countdata));
            }
        }

        LineDataSet set = new LineDataSet(entries, "Line DataSet");
        set.setColor(Color.rgb(240, 238, 70));
        set.setLineWidth(2.5f);
        set.setCircleColor(Color.rgb(240, 238, 70));
        set.setCircleRadius(5f);
        set.setFillColor(Color.rgb(240, 238, 70));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.rgb(240, 238, 70));

        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        d.addDataSet(set);

        return d;
    }
}
