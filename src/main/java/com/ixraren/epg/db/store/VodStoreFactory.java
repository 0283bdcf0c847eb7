/*
 * Stores StoreChannelInfo entries in the SQLite table channel_store, one row per vid. saveStore
 * removes any row with the same vid before inserting. Rows are ordered by _id, with a limit read
 * from the static maxCount; both are passed to LocalFactoryBase through overrides.
 */
package com.ixraren.epg.db.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixraren.epg.LocalFactoryBase;

public class VodStoreFactory extends LocalFactoryBase<StoreChannelInfo> {
    public static final String tableName = "channel_store";
    /**
     * This field is static and mutable, so changing it affects every instance, because getMaxCount
     * reads it on each call.
     */
    public static int maxCount = 100;

    public static void createDB(SQLiteDatabase db) {
        String sql = "create table if not exists " + tableName
                + "(_id integer primary key," + "vid bigint,"
                + "title varchar," + "imgurl varchar," + "sloturl varchar,"
                + "type int," + "ctime integer)";
        db.execSQL(sql);
    }

    public static void add_column_type(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN type int";
        db.execSQL(sql);
    }

    public VodStoreFactory(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected String getprimaryKey() {
        return "_id";
    }

    /**
     * A re-saved item is deleted and inserted again, so it normally gets a new _id above the
     * existing ones and orders after older rows.
     */
    @Override
    protected String getOrderColumnName() {
        return "_id";
    }

    @Override
    protected long getMaxCount() {
        return maxCount;
    }

    @Override
    protected StoreChannelInfo createModel(Cursor cursor) {
        StoreChannelInfo channel = new StoreChannelInfo();
        channel.id = cursor.getInt(cursor.getColumnIndex("_id"));
        channel.ctime = cursor.getLong(cursor.getColumnIndex("ctime"));
        channel.vid = cursor.getInt(cursor.getColumnIndex("vid"));
        channel.title = cursor.getString(cursor.getColumnIndex("title"));
        channel.imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
        channel.sloturl = cursor.getString(cursor.getColumnIndex("sloturl"));
        channel.type = cursor.getInt(cursor.getColumnIndex("type"));
        return channel;
    }

    @Override
    protected void insertRecord(SQLiteDatabase db, StoreChannelInfo record) {
        // Binding null lets SQLite assign _id. Values follow the column-list order, which puts
        // ctime before type.
        db.execSQL(
                "insert into "
                        + tableName
                        + "(_id,vid,title,imgurl,sloturl,ctime,type) values(?,?,?,?,?,?,?)",
                new Object[] { null, record.vid, record.title, record.imgurl,
                        record.sloturl, record.ctime, record.type });
    }

    /**
     * Keyed on vid: deleteByChannelId matches the vid column.
     */
    public void saveStore(StoreChannelInfo storeChannelInfo) {
        deleteByChannelId(storeChannelInfo.vid);
        insertRecord(storeChannelInfo);
    }

    public void deleteByChannelId(long channelId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = String.format("delete from %s where vid=?", getTableName());
        db.execSQL(sql, new Long[] { channelId });
        db.close();
    }

    @Override
    public void deletedRecords() {
        super.deletedRecords();
    }

}
