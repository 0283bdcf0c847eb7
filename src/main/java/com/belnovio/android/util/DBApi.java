/*
 * Wraps a SQLiteOpenHelper so that every read or write opens the database, runs one statement and
 * closes it again before returning. All of this runs under one static lock. Query rows come back
 * as lists of column-name-to-text maps. Subclasses supply `upgrade`, which is called once per
 * version step when the schema version rises. Errors are printed and turned into an empty list,
 * null or false instead of being thrown.
 */
package com.belnovio.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class DBApi extends SQLiteOpenHelper {
	public String dbName;
	/**
	 * Static, so it is shared by every instance and every subclass: calls against different
	 * database files also wait on each other.
	 */
	public static Object _lockObj = new Object();

	public DBApi(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.dbName = name;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// Going from version 2 to 5 calls upgrade with 3, 4 and 5 in that order, so each step
			// can rely on the schema left by the one before.
			for (int version = oldVersion + 1; version <= newVersion; version++) {//数据库升级
				upgrade(db, version);
			}
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
		
	@Override
	protected void finalize() throws Throwable {
		if (this != null)
			close();
		super.finalize();
	}

	/**
	 * Receives the database being upgraded and one target version; SQLiteOpenHelper runs onUpgrade
	 * inside its own transaction.
	 */
	abstract protected void upgrade(SQLiteDatabase database, int version);

	/**
	 * Opening a writable database is what makes SQLiteOpenHelper create or upgrade the file; it is
	 * closed right after, and failures are only printed.
	 */
	public void checkDB() {
		synchronized (_lockObj) {
			SQLiteDatabase database = null;
			try {
				database = getWritableDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (database != null) {
					try {
						database.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public ArrayList<HashMap<String, Object>> query(String sql) {
		return this.query(sql, null);
	}

	/**
	 * Each row becomes a map keyed by column name, so with two columns both named id only the
	 * later value is kept. If reading fails part way, the rows read so far are returned; with no
	 * rows or an early failure the list is empty.
	 */
	public ArrayList<HashMap<String, Object>> query(String sql, String[] params) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		synchronized (_lockObj) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			try {
				database = this.getReadableDatabase();
				
				cursor = database.rawQuery(sql, params);
				while (cursor.moveToNext()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					int colCount = cursor.getColumnCount();
					for (int i = 0; i < colCount; i++) {
						String key = cursor.getColumnName(i);
						Object value = getColumnValue(cursor, i);
						map.put(key, value);
					}
					list.add(map);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (database != null) {
					try {
						database.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	/**
	 * Every value is read as text: SQL NULL gives null, and a column that can't be read as a
	 * string also gives null instead of ending the query.
	 */
	private Object getColumnValue(Cursor cursor, int index) {
		try {
			return cursor.getString(index);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns a value from the first row, or null when there is none. With one column, as with
	 * count(*), that is its value; with several, which one comes back follows HashMap order, not
	 * column order.
	 */
	public String executeScalar(String sql) {
		ArrayList<HashMap<String, Object>> list = this.query(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = list.get(0);
			Iterator<Object> iterator = map.values().iterator();
			while (iterator.hasNext()) {
				return (String) iterator.next();
			}
		}
		return null;
	}

	/**
	 * True only when the statement yields at least one row; an error also gives false.
	 */
	public boolean executeIsExists(String sql) {
		boolean isExists = false;
		synchronized (_lockObj) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			try {
				database = this.getReadableDatabase();
				cursor = database.rawQuery(sql, null);
				isExists = cursor.moveToFirst();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (database != null) {
					try {
						database.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return isExists;
	}

	/**
	 * count(*) yields "1" when the table exists, so "0", a null result or an error all give false.
	 */
	public boolean isTableExists(String tableName) {
		String sql = String.format("select count(*) from sqlite_master where type='table' and name='%s'", tableName);
		String value = this.executeScalar(sql);
		if (!Utility.stringIsEmpty(value)) {
			int count = Integer.parseInt(value);
			if (count == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses the caller's database and leaves it open, so it can run inside upgrade on the database
	 * passed there instead of opening its own.
	 */
	public boolean isColumnExists(SQLiteDatabase database, String tableName, String columnName) {

		boolean exists = false;
		if (database != null && !Utility.stringIsEmpty(tableName) && !Utility.stringIsEmpty(columnName)) {
			synchronized (_lockObj) {

				Cursor cursor = null;
				// LIMIT 0 returns no rows, but the cursor still carries the table's column names,
				// which is all getColumnIndex needs.
				String sql = String.format("SELECT * FROM  %s LIMIT 0", tableName);
				try {
					cursor = database.rawQuery(sql, null);
					exists = (cursor != null && cursor.getColumnIndex(columnName) != -1);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
		return exists;
	}

	/**
	 * Runs one statement without result rows; true means execSQL returned without an exception.
	 */
	public boolean executeNonQuery(String sql) {
		synchronized (_lockObj) {
			SQLiteDatabase databse = null;
			try {
				databse = getWritableDatabase();
				databse.execSQL(sql);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (databse != null) {
					try {
						databse.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// Reached only after a caught exception, so the statement did not run.
			return false;
		}
	}

	/**
	 * params are bound to the ? placeholders in order.
	 */
	public boolean executeNonQuery(String sql, Object[] params) {
		synchronized (_lockObj) {
			SQLiteDatabase databse = null;
			try {
				databse = getWritableDatabase();
				databse.execSQL(sql, params);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (databse != null) {
					try {
						databse.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// As above, a failed statement reports false.
			return false;
		}
	}
}
