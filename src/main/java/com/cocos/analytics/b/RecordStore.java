/*
 * Static holder of the single SQLite handle shared by all analytics code. CAAgent.init opens it,
 * and EventManager and UploadTask then count, insert, read and delete through it. Every method
 * except open expects an open handle. readAll and deleteUpTo work as a pair: the id returned by
 * readAll bounds the later delete, so rows added between the two calls survive.
 */
package com.cocos.analytics.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.c.AnalyticsLog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SQLite store of analytics records (type, content bytes) in the app's databases.
 */
public final class RecordStore {
    private static final String TABLE = "records";
    private static SQLiteDatabase db;

    /**
     * Opens the store, creating it when missing; a failure is logged and leaves it closed.
     */
    public static synchronized void open() {
        Context context = CAAgent.sharedInstance().getContext();
        // A second call does nothing, and the store stays closed until CAAgent.init has set the
        // context.
        if (isOpen() || context == null)
            return;
        try {
            db = context.openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
            // AUTOINCREMENT keeps ids growing and never reuses them, which the "<=" delete relies
            // on.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, content BLOB)");
        } catch (SQLiteException e) {
            AnalyticsLog.error(e);
        }
    }

    static boolean isOpen() {
        return db != null && db.isOpen();
    }

    static int count() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    static void insert(String type, byte[] content) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("content", content);
        db.insert(TABLE, null, values);
    }

    /**
     * Reads every record in order into out as {type, content}; returns the last id read, or -1
     * when there is none.
     */
    static long readAll(JSONArray out) throws IOException, JSONException {
        long last = -1;
        // Rows are ordered by _id, so the last row read holds the largest id.
        Cursor cursor = db.query(TABLE, new String[]{"_id", "type", "content"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                last = cursor.getLong(0);
                byte[] content = cursor.getBlob(2);
                // Content bytes are read as UTF-8 text, and a null blob becomes JSON null.
                out.put(new JSONObject().put("type", cursor.getString(1))
                        .put("content", content == null ? JSONObject.NULL : new String(content, "UTF-8")));
            }
        } finally {
            cursor.close();
        }
        return last;
    }

    /**
     * Deletes the records up to and including lastId: those a read returned.
     */
    static void deleteUpTo(long lastId) {
        // Example: a read returned ids 3, 4 and 5, so lastId is 5, and a row 6 inserted during the
        // upload is kept.
        db.delete(TABLE, "_id <= ?", new String[]{String.valueOf(lastId)});
    }
}
