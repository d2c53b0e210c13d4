/*
 * Runs a chain of exact wake-up alarms whose broadcasts come back to this receiver, which passes
 * each one to NotificationIntentService as a wakeful service start. setupAlarm sets the first
 * alarm and saves its time. onReceive sets each later alarm, but only while the integer RunIt in
 * the "data" preferences is above zero. The gap is the longer of a data-based and a count-based
 * interval, both built from limits in the default preferences. Both paths save the next time as a
 * display string and as per-network millisecond stamps, and DeleteIntent cancels the chain.
 */
package org.zalsadex.zalsadex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationEventReceiver extends WakefulBroadcastReceiver {
    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";
    /**
     * These static fields are overwritten on every scheduling call, so they hold only the manager
     * and start PendingIntent from the latest call in this process.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent pendint;

    private static final int NOTIFICATIONS_INTERVAL_IN_15_MINUTES = 1;

    public static void setupAlarm(Context context) {
        // The first alarm fires 10,000 ms (10 s) after now.
        setupAlarm(context, System.currentTimeMillis() + 10000);
    }

    public static void setupAlarm(Context context,Long nextone) {

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getStartPendingIntent(context);
        // setExact is one-shot, and getStartPendingIntent builds an equal PendingIntent each time,
        // so this replaces any pending start alarm instead of adding a second one.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextone, alarmIntent);

        pendint = alarmIntent;

        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Date date = new Date(nextone);
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        String nextonee = dateFormat.format(date);
        editor.putString("nextonee", "Next: " + nextonee);

        // The stamp is stored only under the key of each network type that is connected; with no
        // connection, neither key changes.
        if (NetworkUtils.isMobileConnection(context))
            editor.putLong("nextonemobile", nextone );

        if (NetworkUtils.isWifiConnection(context))
            editor.putLong("nextonewifi", nextone );

        editor.commit();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Intent serviceIntent = null;
        // This one-hour gap is used when neither the wifi branch nor the mobile branch below runs.
        long delaytonext = AlarmManager.INTERVAL_HOUR;



        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);


        // When RunIt is 0 (also the default when the key is missing), no new alarm is set, so the
        // chain ends after this delivery, though the service start above still happens.
        int runit = sharedPreferences.getInt("RunIt", 0);

        if (ACTION_START_NOTIFICATION_SERVICE.equals(action)) {
            Log.i(getClass().getSimpleName(), "Setting onReceive from alarm, starting notification service");
            serviceIntent = NotificationIntentService.createIntentStartNotificationService(context);
        } else if (ACTION_DELETE_NOTIFICATION.equals(action)) {
            Log.i(getClass().getSimpleName(), "onReceive delete notification action, starting notification service to handle delete");
            Log.i(getClass().getSimpleName(), "");
            serviceIntent = NotificationIntentService.createIntentDeleteNotification(context);
        }

        // Any other action leaves serviceIntent null and starts nothing.
        if (serviceIntent != null) {
            startWakefulService(context, serviceIntent);
        }



        if (runit > 0) {


            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


            PendingIntent alarmIntent = getStartPendingIntent(context);


            pendint = alarmIntent;

            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (NetworkUtils.isWifiConnection(context))
            {
                int numberofdownloadsmonth = sharedPreferences.getInt("NumberOfWifiDownloadsMonth", 0);
                int numberofdownloadsweek = sharedPreferences.getInt("NumberOfWifiDownloadsWeek", 0);
                int numberofdownloadsday = sharedPreferences.getInt("NumberOfWifiDownloadsDay",0);

                long datamonth = sharedPreferences.getLong("WifidataMonth", 0);
                long dataweek = sharedPreferences.getLong("WifidataWeek", 0);
                long dataday = sharedPreferences.getLong("WifidataDay", 0);

                float datapercent = 1;

                // The limits come from string preferences. The data limit is scaled by 1,000,000,
                // and a non-numeric string makes parseLong throw.
                long maxdata = Long.parseLong(sharedPref.getString("wifi_data_max", "1"))*1000000;
                long maxdownloads = Long.parseLong(sharedPref.getString("wifi_tries_max", "1"));

                // This goes negative once the month's usage exceeds the limit; numberlefttoday is
                // then clamped to 1, which gives a day-long gap.
                long dataRemain = (long)(datapercent * maxdata) - datamonth;

                if (numberofdownloadsmonth == 0)
                    numberofdownloadsmonth = 1;

                long averagedataperdownload = datamonth / numberofdownloadsmonth;
                if (averagedataperdownload == 0)
                    averagedataperdownload = 1;

                // Example: a limit of 1,000,000,000 with 400,000,000 used over 40 downloads gives
                // an average of 10,000,000. The 600,000,000 remaining covers 60 downloads, divided
                // by 15 is 4, so the data gap is 86400/4 = 21,600 s.
                long numberlefttoday = ((dataRemain / averagedataperdownload)) / 15;
                if (numberlefttoday <= 0)
                    numberlefttoday = 1;

                long timetonextbasedondata = (60 * 60 * 24) / numberlefttoday;
                timetonextbasedondata = timetonextbasedondata * 1000;

                // A count at or past the limit is held one below it, so the divisor below is 1 and
                // this gap is a whole day.
                if (maxdownloads <= numberofdownloadsday)
                    numberofdownloadsday = (int) maxdownloads - 1;

                long timetonextbasedonnumber = ((60 * 60 * 24) / (maxdownloads - numberofdownloadsday)) * 1000;


                // The longer gap wins. With maxdownloads 10 and 8 done today, the count gap is
                // 86400/2 = 43,200 s, which beats 21,600 s, so delaytonext is 43,200,000 ms before
                // the 3,000 ms floor is checked.
                delaytonext = timetonextbasedondata;
                if (timetonextbasedondata < timetonextbasedonnumber)
                    delaytonext = timetonextbasedonnumber;

                if (delaytonext < 3000 ) {
                    delaytonext = 3000;
                }
                editor.putLong("nextonewifi", System.currentTimeMillis()+delaytonext );
            }


            // If both connections are reported, this branch runs second and its delay overrides
            // the wifi one.
            if (NetworkUtils.isMobileConnection(context))
            {
                Log.d("ImSpartacus","Mobile data");

                long datamonth = sharedPreferences.getLong("MobiledataMonth", 0);
                long dataday = sharedPreferences.getLong("MobiledataDay", 0);
                int numberofdownloadsmonth = sharedPreferences.getInt("NumberOfMobileDownloadsMonth", 0);
                int numberofdownloadsweek = sharedPreferences.getInt("NumberOfMobileDownloadsWeek", 0);
                int numberofdownloadsday = sharedPreferences.getInt("NumberOfMobileDownloadsDay", 0);

                float datapercent = 1;
                long maxdata = Long.parseLong(sharedPref.getString("mobile_data_max", "1"))*1000000;
                long maxdownloads = Long.parseLong(sharedPref.getString("mobile_tries_max", "1"));

                Log.d("ImSpartacus","Mobile data max is " + maxdata);

                long dataRemain = (long)(datapercent * maxdata) - datamonth;
                Log.i(getClass().getSimpleName(), "Setting mobile data max " + maxdata );
                Log.i(getClass().getSimpleName(), "Setting mobile data percentage " + datapercent);
                Log.i(getClass().getSimpleName(), "Setting mobile data in month" + datamonth );
                Log.d("ImSpartacus","Mobile data remain is " + dataRemain );
                Log.i(getClass().getSimpleName(), "Setting mobile data remaining " + dataRemain);

                if (numberofdownloadsmonth == 0)
                    numberofdownloadsmonth += 1;

                // Unlike in the wifi branch, the average is not clamped here; the +1 in the next
                // divisor keeps that divisor from being zero.
                long averagedataperdownload = datamonth / (numberofdownloadsmonth);

                long numberlefttoday = ((dataRemain / (averagedataperdownload+1))) / 15;

                if (numberlefttoday <= 0)
                    numberlefttoday = 1;

                Log.i(getClass().getSimpleName(), "number left today based on data " + numberlefttoday);

                Log.i(getClass().getSimpleName(), "number left today based on number " + (maxdownloads - numberofdownloadsday) );



                if (numberlefttoday == 0 )
                    numberlefttoday = 1;
                // Dividing by numberlefttoday + 1 makes these gaps shorter than the wifi ones: one
                // download left gives 43,200 s instead of a full day.
                long timetonextbasedondata = (60 * 60 * 24) / (numberlefttoday + 1);
                timetonextbasedondata = timetonextbasedondata * 1000;
                if (maxdownloads <= numberofdownloadsday)
                    numberofdownloadsday = (int) maxdownloads - 1;

                long timetonextbasedonnumber = ((60 * 60 * 24) / (maxdownloads - numberofdownloadsday)) * 1000;

                Log.i(getClass().getSimpleName(), "Setting time to next data:" + (timetonextbasedondata/1000) + " number:" + (timetonextbasedonnumber/1000) );

                delaytonext = timetonextbasedondata;
                if (timetonextbasedondata < timetonextbasedonnumber)
                    delaytonext = timetonextbasedonnumber;

                if (delaytonext < 3000 ) {
                    delaytonext = 3000;
                }
                editor.putLong("nextonemobile", System.currentTimeMillis()+ delaytonext );
            }

            Log.i(getClass().getSimpleName(), "Setting msec to next one " + delaytonext );
            Log.i(getClass().getSimpleName(), "Setting next fetch as " + delaytonext/1000 + " seconds away");

            // The same start PendingIntent re-arms the chain and replaces any pending start alarm.
            // The saved display time reads currentTimeMillis again, so it can differ slightly from
            // the alarm time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaytonext, alarmIntent);
            Date date = new Date(System.currentTimeMillis() + delaytonext);
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            String nextone = dateFormat.format(date);
            editor.putString("nextonee", "Next: " + nextone);
            editor.commit();
        }
    }

    /**
     * Returns the epoch milliseconds of the given instant through a Calendar set to it.
     */
    private static long getTriggerAt(Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        return calendar.getTimeInMillis();
    }

    private static PendingIntent getStartPendingIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_START_NOTIFICATION_SERVICE);
        // Request code 0 and the fixed action make every call give an equal PendingIntent;
        // FLAG_UPDATE_CURRENT keeps the existing one and refreshes its extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getDeleteIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_DELETE_NOTIFICATION);
        // This intent differs from the start intent only by its action, which is enough for the
        // two to be separate PendingIntents even though both use request code 0.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels the start alarm. The PendingIntent is built again here, so an alarm set by an
     * earlier process is cancelled too.
     */
    public static void DeleteIntent(Context context)
    {
        PendingIntent pi = getStartPendingIntent(context);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (pi != null)
        {
            // Cancelling the PendingIntent stops it from being sent, and the AlarmManager cancel
            // then removes any alarm registered with an equal intent.
            pi.cancel();
            alarmManager.cancel(pi);
        }
    }
}
