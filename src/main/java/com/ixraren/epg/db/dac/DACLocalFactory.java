/*
 * Keeps failed DAC messages in a SQLite table, with one row per distinct message text, using the
 * generic query and delete helpers of LocalFactoryBase. createDB must run on the database before
 * any instance reads or writes. createModel maps a row back to an item. The two-argument
 * insertRecord writes only the message. addDAC skips text that is already stored, and removeDAC
 * deletes by row id.
 */
package com.ixraren.epg.db.dac;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixraren.epg.LocalFactoryBase;

import java.util.ArrayList;

/**
 * 失败的DAC消息数据库缓存
 */
public class DACLocalFactory extends LocalFactoryBase<DACDataBaseItem> {
    public static final String tabName = "Dac_Failed";

    public static void createDB(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS "
                     + tabName
                     + " (id integer primary key, msg varchar)";
        db.execSQL(sql);
    }

    public DACLocalFactory(Context ctx) {
        super(ctx);
    }

    @Override
    protected String getTableName() {
        return tabName;
    }

    @Override
    protected String getprimaryKey() {
        return "id";
    }

    @Override
    protected DACDataBaseItem createModel(Cursor cursor) {
        DACDataBaseItem item = new DACDataBaseItem();
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
        return item;
    }

    @Override
    protected void insertRecord(SQLiteDatabase db, DACDataBaseItem item) {
        // Only msg is bound; because id is an integer primary key, SQLite assigns it, so the
        // item's own id is ignored on insert.
        String sql = "insert into " + this.getTableName()
                     + " (msg) values(?)";
        db.execSQL(sql, new Object[] {
            item.getMsg()
        });
    }

    public void removeDAC(int id) {
        this.deletedRecord(id);
    }

    public void addDAC(DACDataBaseItem item) {
        // The message text is the duplicate key: when the same failed message is added twice, only
        // the first add creates a row.
        DACDataBaseItem temp = findByProperty("msg", item.getMsg());
        if (temp == null) {
            insertRecord(item);
        }
    }

    public DACDataBaseItem getDAC(String msg) {
        return findByProperty("msg", msg);
    }

    public ArrayList<DACDataBaseItem> getDAC() {
        return findRecords();
    }
}
