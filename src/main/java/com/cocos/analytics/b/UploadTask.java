/*
 * Runs as a scheduled task: it reads a snapshot of the stored records, posts them, and on success
 * removes only that snapshot's rows through RecordStore.
 */
package com.cocos.analytics.b;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.c.AnalyticsLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * The upload: posts the stored records as one JSON array of {type, content} to the collector that
 * the manifest's meta-data com.cocos.analytics.collector names, and deletes exactly those sent once
 * it answers 2xx. On any failure the records stay and the failure is logged.
 */
final class UploadTask extends CheckAndUploadLogTask {
    UploadTask(EventManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        try {
            JSONArray records = new JSONArray();
            long last = RecordStore.readAll(records);
            // An empty store sends no request.
            if (last < 0)
                return;
            // The collector address is read from the app's meta-data on every run.
            HttpURLConnection connection = (HttpURLConnection) new URL(collectorUrl()).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Ten-second connect and read limits keep a stalled collector from holding the
                // task for long.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(records.toString().getBytes("UTF-8"));
                // The body is complete once the stream closes, and getResponseCode then waits for
                // the reply.
                out.close();
                int code = connection.getResponseCode();
                // Integer division accepts 200 to 299: 204 / 100 is 2, while 302 / 100 is 3.
                if (code / 100 == 2) {
                    RecordStore.deleteUpTo(last);
                    AnalyticsLog.debug("uploaded " + records.length() + " records");
                } else {
                    AnalyticsLog.error("upload refused, HTTP " + code);
                }
            } finally {
                // Runs on success, on refusal and on exception alike.
                connection.disconnect();
            }
        } catch (Exception e) {
            // This covers a missing collector entry, a malformed URL and network failures; the
            // records stay for the next run.
            AnalyticsLog.error(e);
        }
    }

    private static String collectorUrl() throws PackageManager.NameNotFoundException {
        Context context = CAAgent.sharedInstance().getContext();
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.cocos.analytics.collector");
    }
}
