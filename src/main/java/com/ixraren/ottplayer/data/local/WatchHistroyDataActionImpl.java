package com.ixraren.ottplayer.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixraren.ottplayer.data.bean.WatchHistory;
import com.ixraren.ottplayer.external.OTTPlayerManager;
import com.ixraren.ottplayer.util.Byte_File_Obj;
import com.ixraren.ottplayer.util.LogUtils;

import java.io.IOException;

/**
 * The player's own watch history: one serialized WatchHistory per program (epgid) in the table
 * watch_history of the app's database, the same columns the history content provider has.
 */
public class WatchHistroyDataActionImpl extends SQLiteOpenHelper {
    private static final String TAG = "DB--";
    private static final String TABLE = "watch_history";
    private static WatchHistroyDataActionImpl sInstance;

    private WatchHistroyDataActionImpl(Context context) {
        super(context, "ottplayer_history.db", null, 1);
    }

    public static synchronized WatchHistroyDataActionImpl getInstance() {
        if (sInstance == null) {
            sInstance = new WatchHistroyDataActionImpl(OTTPlayerManager.appContext.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (epgid TEXT PRIMARY KEY, watchrecord BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized WatchHistory quaryHistory(String epgId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "watchrecord" }, "epgid=?",
                new String[] { epgId }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return (WatchHistory) Byte_File_Obj.getObjectFromBytes(cursor.getBlob(0));
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "read history " + epgId + ": " + e);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "read history " + epgId + ": " + e);
        } finally {
            cursor.close();
        }
        return null;
    }

    public synchronized void saveHistory(WatchHistory history) {
        ContentValues values = toValues(history);
        if (values != null) {
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** false when the program has no history yet or the record can't be written. */
    public synchronized boolean updateHistory(WatchHistory history) {
        ContentValues values = toValues(history);
        return values != null && getWritableDatabase().update(TABLE, values, "epgid=?",
                new String[] { String.valueOf(history.getEpgId()) }) > 0;
    }

    public synchronized void deleteHistory(String epgId) {
        getWritableDatabase().delete(TABLE, "epgid=?", new String[] { epgId });
    }

    private static ContentValues toValues(WatchHistory history) {
        ContentValues values = new ContentValues();
        values.put("epgid", String.valueOf(history.getEpgId()));
        try {
            values.put("watchrecord", Byte_File_Obj.getBytesFromObject(history));
        } catch (IOException e) {
            LogUtils.e(TAG, "write history " + history.getEpgId() + ": " + e);
            return null;
        }
        return values;
    }
}
