/*
 * Stores HomeLocalAppInfo entries, each a package name, class name and count, in the SQLite table
 * localapp_info. updateRecord acts as an upsert keyed on classname: it changes only count on an
 * existing row and otherwise inserts a new one. Rows can be added in bulk and removed by package
 * name.
 */
package com.ixraren.epg.db.localapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixraren.epg.LocalFactoryBase;
import com.ixraren.epg.cms.home.HomeLocalAppInfo;

import java.util.ArrayList;

public class LocalAppDBFactory extends LocalFactoryBase<HomeLocalAppInfo> {
    public static final String tag = "LocalAppDBFactory";
    public static final String tableName = "localapp_info";

    public static void createDB(SQLiteDatabase db) {
        String sql = "create table if not exists " + tableName
                + "(_id integer primary key," + "packagename varchar,"
                + "classname varchar," + "count bigint)";
        db.execSQL(sql);
    }

    public LocalAppDBFactory(Context context) {
        super(context);
    }

    /**
     * A null or empty list is ignored; anything else goes to the inherited batch insertRecord.
     */
    public void insertAppInfos(ArrayList<HomeLocalAppInfo> appinfos) {
        if (appinfos != null && appinfos.size() > 0) {
            insertRecord(appinfos);
        }
    }

    /**
     * A null info does nothing. The lookup runs before the database is opened. When a row exists,
     * the update sets count on every row with that classname and leaves packagename unchanged.
     */
    public void updateRecord(HomeLocalAppInfo info) {
        if (info != null) {
            HomeLocalAppInfo remoteInfo = findByProperty("classname",
                    info.className);
            SQLiteDatabase db = null;
            try {
                db = helper.getReadableDatabase();
                if (remoteInfo != null) {
                    String sql = String.format(
                            "update %s set count=?"
                                    + " where classname=?", getTableName());
                    db.execSQL(sql, new Object[] { info.count, info.className });
                } else {
                    insertRecord(info);
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Removes every row of the package, whatever its classname. Any exception is printed and
     * swallowed, so callers see no failure.
     */
    public void deletedRecordByName(String packagename) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String sql = String.format("delete from %s where packagename=?",
                    getTableName());
            db.execSQL(sql, new Object[] { packagename });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected String getprimaryKey() {
        return "_id";
    }

    @Override
    protected HomeLocalAppInfo createModel(Cursor cursor) {
        HomeLocalAppInfo packageRecord = new HomeLocalAppInfo();
        packageRecord.id = cursor.getInt(cursor.getColumnIndex("_id"));
        packageRecord.packageName = cursor.getString(cursor
                .getColumnIndex("packagename"));
        packageRecord.className = cursor.getString(cursor
                .getColumnIndex("classname"));
        packageRecord.count = cursor.getInt(cursor.getColumnIndex("count"));

        return packageRecord;
    }

    @Override
    protected void insertRecord(SQLiteDatabase db, HomeLocalAppInfo record) {
        // Binding null for _id lets SQLite assign the integer primary key.
        db.execSQL(
                "insert into "
                        + tableName
                        + "(_id,packagename,"
                        + "classname,"
                        + "count) values(?,?,?,?)",
                new Object[] { null, record.packageName, record.className,
                        record.count });
    }
}
