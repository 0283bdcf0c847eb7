package com.ixraren.wallpaperplayer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixraren.player.debug.Log;

/**
 * One table of the player's database (LocalOpenHelper): subclasses name the table, its key and
 * order columns and how a row is read and written; insertRecord keeps the table within
 * getMaxCount rows by dropping the oldest (lowest order value) rows.
 */
public abstract class LocalFactoryBase<T> {
	private static final String TAG = "LocalFactoryBase";

	protected LocalOpenHelper helper;

	public LocalFactoryBase(Context context) {
		helper = new LocalOpenHelper(context);
	}

	protected abstract String getTableName();

	protected abstract String getprimaryKey();

	protected abstract String getOrderColumnName();

	protected abstract long getMaxCount();

	protected abstract T createModel(Cursor cursor);

	protected abstract void insertRecord(SQLiteDatabase db, T record);

	public void insertRecord(T record) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			insertRecord(db, record);
			trim(db);
		} catch (Exception e) {
			Log.w(TAG, "insertRecord", e);
		}
	}

	private void trim(SQLiteDatabase db) {
		long max = getMaxCount();
		if (max <= 0) {
			return;
		}
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + getTableName(), null);
		long count = 0;
		try {
			if (c.moveToFirst()) {
				count = c.getLong(0);
			}
		} finally {
			c.close();
		}
		if (count > max) {
			db.execSQL("DELETE FROM " + getTableName() + " WHERE " + getprimaryKey() + " IN (SELECT "
					+ getprimaryKey() + " FROM " + getTableName() + " ORDER BY " + getOrderColumnName()
					+ " ASC LIMIT ?)", new Object[] { count - max });
		}
	}

	public void deleteRecords() {
		try {
			helper.getWritableDatabase().delete(getTableName(), null, null);
		} catch (Exception e) {
			Log.w(TAG, "deleteRecords", e);
		}
	}
}
