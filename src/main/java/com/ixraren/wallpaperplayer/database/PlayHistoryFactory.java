/*
 * Stores play history in the play_history table, one row per URL in normal use, with the package,
 * config and status objects kept as Java-serialized blobs. The static createTable and updateTable
 * are called by the open helper to build the schema and to migrate version 1 rows, while the
 * instance methods read and write through the inherited helper. insert deletes any row with the
 * same URL before storing and stamps the current time, so saving a URL again replaces its earlier
 * row. getRecords and deleteRecords share one filter: an optional URL prefix and a signed time
 * whose sign selects at-or-after versus at-or-before.
 */
package com.ixraren.wallpaperplayer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixraren.player.core.PlayHistory;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PlayHistoryFactory extends LocalFactoryBase<PlayHistory> {
    public static final String TAG = "PlayHistoryFactory";

    /**
     * IF NOT EXISTS lets onDowngrade call this on a database that already has the table without
     * failing.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS play_history" + "(_id integer primary key,"
                + "time integer," + "url varchar," + // 唯一标识,
                "package blob," + // PlayPackage
                "config blob," + // PlayPackage
                "status blob)"); // ProgramStatus
    }

    /**
     * Only version 1 has a migration, and any other old version leaves the table untouched. Old
     * rows are read from the columns ctime, playurl, programindex and programposition and written
     * into time, url and status.
     */
    public static void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
        case 1:
            String insertSql = "INSERT INTO play_history"
                    + " (_id, time, url, package, config, status)" + " VALUES (?,?,?,?,?,?)";
            Cursor cursor = null;
            try {
                // Renaming first frees the play_history name, so createTable can build the new
                // schema while the old rows are still readable.
                db.execSQL("ALTER TABLE play_history RENAME TO play_history_temp");

                createTable(db);
                // read the old rows from the renamed table and copy them into the new schema
                String selectSql = "SELECT * FROM play_history_temp";
                cursor = db.rawQuery(selectSql, null);
                PlayHistory playHistory = null;
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        playHistory = new PlayHistory();
                        playHistory.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        playHistory.mTime = cursor.getLong(cursor.getColumnIndex("ctime"));
                        playHistory.mUrl = cursor.getString(cursor.getColumnIndex("playurl"));
                        int packageIndex = cursor.getColumnIndex("package");
                        // getColumnIndex gives -1 when the old table has no package column, and
                        // then the package is left null instead of reading a missing column.
                        playHistory.mPackage = packageIndex >= 0 ? PlayHistoryFactory
                                .<PlayPackage> fromBytes(cursor.getBlob(packageIndex)) : null;
                        PlayStatus.ProgramStatus programStatus = null;
                        int playUrlIndex = cursor.getInt(cursor.getColumnIndex("programindex"));
                        int playPostion = cursor.getInt(cursor.getColumnIndex("programposition"));
                        // A negative program index means no saved position, so the status stays
                        // null. For example, index 2 and position 30000 become a ProgramStatus
                        // holding those two values.
                        if (playUrlIndex >= 0) {
                            programStatus = new PlayStatus.ProgramStatus();
                            programStatus.setIndex(playUrlIndex);
                            programStatus.setPosition(playPostion);
                        }
                        playHistory.mStatus = programStatus;
                        // _id is bound as null so SQLite assigns a fresh integer key to each
                        // copied row.
                        db.execSQL(
                                insertSql,
                                new Object[] { null, playHistory.mTime, playHistory.mUrl,
                                        toBytes(playHistory.mPackage), toBytes(playHistory.mConfig),
                                        toBytes(playHistory.mStatus) });
                    } while (cursor.moveToNext());
                }
                db.execSQL("DROP TABLE play_history_temp");
            } catch (Exception e) {
                Log.w(TAG, "updateTable", e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    public PlayHistoryFactory(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "play_history";
    }

    @Override
    protected String getprimaryKey() {
        return "_id";
    }

    @Override
    protected String getOrderColumnName() {
        return "time";
    }

    @Override
    protected long getMaxCount() {
        return 10000;
    }

    /**
     * Serializes an object into bytes for a blob column, so the object must be Serializable. On
     * any failure it logs and returns null, which stores the column as NULL.
     */
    private static <E> byte[] toBytes(E o) {
        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(o);
            // Closing flushes the buffered object stream into bos before toByteArray reads it.
            out.close();
            b = bos.toByteArray();
        } catch (Exception e) {
            Log.w(TAG, "toBytes", e);
        }
        return b;
    }

    @SuppressWarnings("unchecked")
    private static <E> E fromBytes(byte[] b) {
        Object o = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            ObjectInput in = new ObjectInputStream(bis);
            o = in.readObject();
            in.close();
        } catch (Exception e) {
            Log.w(TAG, "fromBytes", e);
        }
        return (E) o;
    }

    @Override
    protected PlayHistory createModel(Cursor cursor) {
        PlayHistory playHis = new PlayHistory();
        playHis.id = cursor.getInt(cursor.getColumnIndex("_id"));
        playHis.mTime = cursor.getLong(cursor.getColumnIndex("time"));
        playHis.mUrl = cursor.getString(cursor.getColumnIndex("url"));
        playHis.mPackage = fromBytes(cursor.getBlob(cursor.getColumnIndex("package")));
        playHis.mConfig = fromBytes(cursor.getBlob(cursor.getColumnIndex("config")));
        playHis.mStatus = fromBytes(cursor.getBlob(cursor.getColumnIndex("status")));
        return playHis;
    }

    @Override
    protected void insertRecord(SQLiteDatabase db, PlayHistory record) {
        String sql = "INSERT INTO play_history (_id, time, url, package, config, status) VALUES (?,?,?,?,?,?)";
        try {
            db.execSQL(sql, new Object[] { null, record.mTime, record.mUrl,
                    toBytes(record.mPackage), toBytes(record.mConfig), toBytes(record.mStatus) });
        } catch (Exception e) {
            Log.w(TAG, "insertRecord", e);
        }
    }

    /**
     * Deleting by URL first keeps one row per URL. The caller's mTime is overwritten with the
     * current time.
     */
    public void insert(PlayHistory history) {
        deleteByUrl(history.mUrl);
        history.mTime = System.currentTimeMillis();
        insertRecord(history);
    }

    public PlayHistory getByUrl(String url) {
        PlayHistory history = null;

        // A null or empty URL returns null without opening the database.
        if (url == null || "".equals(url)) {
            return history;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            String sql = String.format("SELECT * FROM %s WHERE url=?", getTableName());
            cursor = db.rawQuery(sql, new String[] { url });
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToFirst()) {
                history = createModel(cursor);
            }
        } catch (Exception e) {
            Log.w(TAG, "getByUrl", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // The database is closed after each call and opened again through the helper on
                // the next one.
                db.close();
            }
        }
        return history;
    }

    public boolean deleteByUrl(String url) {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            int delete = db.delete(getTableName(), "url = ?", new String[] { url });
            // True only when exactly one row was removed, so false covers both no match and
            // several matches.
            return delete == 1;
        } catch (Exception e) {
            Log.w(TAG, "deleteByUrl", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }
    
    @Override
    public void deleteRecords() {
        super.deleteRecords();
    }

    /**
     * Returns rows filtered by an optional URL prefix and a time, paged with LIMIT, or null on any
     * error. A positive startTime keeps rows at or after it, a negative one keeps rows at or
     * before its absolute value, and zero turns the time filter off. A negative start turns paging
     * off.
     */
    public PlayHistory[] getRecords(String match, long startTime, int start, int count) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();

            StringBuilder whereSql = new StringBuilder("WHERE ");
            ArrayList<String> whereArgs = new ArrayList<String>();
            if (match != null) {
                whereSql.append("url LIKE ? AND ");
                // The match is bound as a prefix, so "abc" becomes LIKE 'abc%'. Any % or _ inside
                // match still act as wildcards.
                whereArgs.add(match + "%");
            }
            if (startTime > 0) {
                // The time is concatenated as a number rather than bound. For example, startTime
                // -5000 gives time <= 5000.
                whereSql.append("time >= " + startTime + " AND ");
            } else if (startTime < 0) {
                whereSql.append("time <= " + -startTime + " AND ");
            }
            // strip the trailing "AND ", or the whole clause when no condition was added
            if (whereSql.length() > 6) {
                // For example, "WHERE url LIKE ? AND " loses its final "AND ", which leaves a
                // space before the LIMIT part.
                whereSql.delete(whereSql.length() - 4, whereSql.length());
            } else {
                whereSql.delete(0, whereSql.length());
            }

            StringBuilder limitSql = new StringBuilder();
            if (start >= 0) {
                limitSql.append("LIMIT ");
                limitSql.append(start);
                // start 20 with count 10 gives LIMIT 20,10, which skips 20 rows and returns up to
                // 10. A negative count gives LIMIT 20 alone, which SQLite reads as a row count.
                if (count >= 0) {
                    limitSql.append(",");
                    limitSql.append(count);
                }
            }

            // No ORDER BY is added, so the rows come back in whatever order SQLite returns them.
            String sql = "SELECT * FROM play_history " + whereSql + limitSql;
            cursor = db.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));
            if (cursor == null) {
                return null;
            }
            ArrayList<PlayHistory> result = new ArrayList<PlayHistory>();
            // On a fresh cursor, moveToNext moves to the first row, so no moveToFirst is needed.
            while (cursor.moveToNext()) {
                result.add(createModel(cursor));
            }
            return result.toArray(new PlayHistory[result.size()]);
        } catch (Exception e) {
            Log.w(TAG, "getRecords", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }
    
    /**
     * Deletes rows matching the same prefix and signed-time filter as getRecords. Returns the
     * number of rows removed, or 0 on error.
     */
    public int deleteRecords(String match, long startTime) {
        SQLiteDatabase db = null;
        int delete = 0;
        try {
            db = helper.getReadableDatabase();

            StringBuilder whereSql = new StringBuilder("");
            ArrayList<String> whereArgs = new ArrayList<String>();
            if (match != null) {
                whereSql.append("url LIKE ? AND ");
                whereArgs.add(match + "%");
            }
            if (startTime > 0) {
                whereSql.append("time >= " + startTime + " AND ");
            } else if (startTime < 0) {
                whereSql.append("time <= " + -startTime + " AND ");
            }
            // strip the trailing "AND ", or match every row when no condition was added
            if (whereSql.length() > 0) {
                // This clause has no WHERE prefix, so any content ends in "AND " and the last four
                // characters are cut. For example, "time >= 100 AND " becomes "time >= 100 ".
                whereSql.delete(whereSql.length() - 4, whereSql.length());
            } else {
                whereSql.append("1");
            }

            delete = db.delete(getTableName(), whereSql.toString(),
                    whereArgs.toArray(new String[whereArgs.size()]));
        } catch (Exception e) {
            Log.w(TAG, "deleteByUrl", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return delete;
    }
}
