/*
 * Each start intent picks one URL at random from the newline-separated "pages" list in the "data"
 * preferences and reads the whole response into memory. Only after a successful read does it write
 * the counters, the five-entry page history and the new page list, all in one editor commit. The
 * notification it then posts carries the receiver's delete intent. Every intent, including the
 * delete action, which does nothing else here, reaches completeWakefulIntent through a finally
 * block.
 */
package org.zalsadex.zalsadex;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Started by NotificationEventReceiver. The start action fetches one of the stored pages, counts
 * its bytes and the download under the connection type, keeps the page history and the page's
 * links as the next pages, and posts a notification. Every intent ends by releasing the
 * receiver's wake lock.
 */
public class NotificationIntentService extends IntentService {
    /**
     * One fixed id, so each fetch replaces the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_DELETE = "ACTION_DELETE";
    /**
     * Captures only absolute http or https URLs after href=, quoted or not, up to a quote,
     * whitespace or '>'; relative links such as "/relative" never match, and the case-insensitive
     * flag lets HREF match too.
     */
    private static final Pattern LINK =
            Pattern.compile("href\\s*=\\s*[\"']?(https?://[^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

    public NotificationIntentService() {
        super(NotificationIntentService.class.getSimpleName());
    }

    public static Intent createIntentStartNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    public static Intent createIntentDeleteNotification(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_DELETE);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (ACTION_START.equals(intent.getAction())) {
                fetchPage();
            }
        } finally {
            // In a finally so the wake lock is released even when fetchPage throws something other
            // than an IOException.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void fetchPage() {
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        // An empty or missing list splits to one empty string, so nextInt(1) picks it and new
        // URL("") throws MalformedURLException, an IOException, which ends the run below with
        // nothing written.
        String[] pages = sharedPreferences.getString("pages", "").split("\n");
        String page = pages[new Random().nextInt(pages.length)];

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            } finally {
                // Runs whether reading succeeds or throws, before the catch below logs.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Fetch of " + page + " failed", e);
            // Returning here leaves every counter, the history and the page list as they were.
            return;
        }
        long size = body.size();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Counted as the receiver schedules: mobile when it is connected, else wifi.
        String type = NetworkUtils.isMobileConnection(this) ? "Mobile" : "Wifi";
        // Each period adds one download and the page size: a 300-byte page on wifi with
        // WifidataWeek at 1000 writes 1300.
        for (String period : new String[] {"Day", "Week", "Month"}) {
            String count = "NumberOf" + type + "Downloads" + period;
            editor.putInt(count, sharedPreferences.getInt(count, 0) + 1);
            editor.putLong(type + "data" + period, sharedPreferences.getLong(type + "data" + period, 0) + size);
        }
        // Today's history slot holds the day totals.
        String slot = type.toLowerCase() + "-0";
        // Reads still see the stored values, because the editor's puts stay invisible until
        // commit, so size and 1 are added again to match the day totals just written.
        editor.putLong("history" + slot, sharedPreferences.getLong(type + "dataDay", 0) + size);
        editor.putLong("historycount" + slot, sharedPreferences.getInt("NumberOf" + type + "DownloadsDay", 0) + 1);

        // Shifts history1..history4 down one slot and drops history0, so the newest page always
        // lands in history4; slots never written read as "No History".
        for (int loopa = 0; loopa < 4; loopa++) {
            editor.putString("history" + loopa, sharedPreferences.getString("history" + (loopa + 1), "No History"));
        }
        editor.putString("history4", page);
        editor.putString("LastPage", page);

        ArrayList<String> links = new ArrayList<>();
        // toString() decodes the bytes with the platform default charset.
        Matcher matcher = LINK.matcher(body.toString());
        while (matcher.find()) {
            links.add(matcher.group(1));
        }
        // With no absolute link found the old list stays, so the next fetch picks from the same
        // pages.
        if (!links.isEmpty()) {
            editor.putString("pages", TextUtils.join("\n", links));
            editor.putInt("NumberOfPages", links.size());
        }
        // commit writes synchronously, before the notification is posted.
        editor.commit();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "zalsadex")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(page + " (" + size + " bytes)")
                .setDeleteIntent(NotificationEventReceiver.getDeleteIntent(this));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
