/*
 * Stores notifications in a local SQLite table and reads them back as NotificationItemChild
 * objects. Each public method opens a database from the inherited helper, runs one statement or a
 * private helper that takes that open database, and closes it in finally. Any exception is
 * printed, so the caller gets null, 0 or no change. Reads return only rows whose currenttime is at
 * or after the start of yesterday. The listing and counting methods first delete older rows and
 * USB notices whose info path is gone, so their results reflect that cleanup.
 */
package com.ixraren.epg.notificationcenter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixraren.epg.LocalFactoryBase;
import com.ixraren.epg.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Supplies the table name, key, sort column and row mapping that the base class asks for, plus
 * queries specific to notifications.
 */
public class NotificationFactory  extends LocalFactoryBase<NotificationItemChild>{

    /**
     * Used by createDB and insertRecord directly, and by every other query through getTableName.
     */
    public static final String TABLE_NAME = "notification_mine";

    /**
     * This type, paired with the NOTI_TYPE_USB category, marks the USB notices that
     * deleteRecordWhenUsbNotExist checks.
     */
    public final static String TYPE_SYSTEM = "system_noti";
    public final static String NOTI_TYPE_USB = "noti_usb";

    /** 86400000：一天的毫秒数 */
    private final static int ONE_DAY_MILLSECONDES = 86400000;

    /**
     * Uses "if not exists", so calling this again on an existing table changes nothing;
     * currenttime holds epoch milliseconds and is the column every time filter and sort relies on.
     */
    public static void createDB(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists " + TABLE_NAME + "(_id Integer primary key autoincrement,res_id integer,title varchar,time varchar,hour varchar,type varchar,noticategroy varchar," +
                "info varchar" +",currenttime bigint" + ")");
    }

    public NotificationFactory(Context mContext) {
        super(mContext);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getprimaryKey() {
        return "_id";
    }

    @Override
    protected String getOrderColumnName() {
        // Both finders sort descending on this column, newest first, and fall back to an unsorted
        // query if it were empty.
        return "currenttime";
    }

    @Override
    protected long getMaxCount() {
        return 100;
    }

    @Override
    protected NotificationItemChild createModel(Cursor cursor) {
        NotificationItemChild record = new NotificationItemChild();
        record.resId = cursor.getInt(cursor.getColumnIndex("res_id"));
        record.title = cursor.getString(cursor.getColumnIndex("title"));
        record.time = cursor.getString(cursor.getColumnIndex("time"));
        record.hour = cursor.getString(cursor.getColumnIndex("hour"));
        record.type = cursor.getString(cursor.getColumnIndex("type"));
        record.noti_categroy = cursor.getString(cursor.getColumnIndex("noticategroy"));
        record.info = cursor.getString(cursor.getColumnIndex("info"));
        record.currentTime = cursor.getLong(cursor.getColumnIndex("currenttime"));
        return record;
    }

    /**
     * 把一个记录插入表中
     * @param record
     */
    public void saveNotificationRecord(NotificationItemChild record) {
        if(null != record){
            // Deleting by title first means the new record replaces any earlier row with the same
            // title instead of adding a second one; a null record is ignored.
            deleteRecordByTitle(record.title);
            insertRecord(record);
        }
    }

    /**
     * 把一个记录插入表中，用于关机通知。先删除相同type和noticategroy的记录，再插入。
     * @param record
     */
    public void saveNotificationRecordForShutdown(NotificationItemChild record) {
        if(null != record){
            // Removes every row with this type and category, so after the insert this record is
            // the only one left for that pair.
            deteleRecordByTypeAndCate(record.type, record.noti_categroy);
            insertRecord(record);
        }
    }

    public void deteleRecordByTypeAndCate(String type, String categroy) {
        SQLiteDatabase db = null;
        try{
            db = helper.getReadableDatabase();
            String sql = String.format("delete from %s where type=? and noticategroy=?",getTableName());
            db.execSQL(sql, new String[]{type, categroy});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != db){
                db.close();
            }
        }
    }


    @Override
    protected void insertRecord(SQLiteDatabase db,NotificationItemChild record) {
        db.execSQL("insert into " + TABLE_NAME + "(res_id,title,time,hour,type,noticategroy,info,currenttime)" +
                        " values(?,?,?,?,?,?,?,?)",
                new Object[]{
                        record.resId,
                        record.title,
                        record.time,
                        record.hour,
                        record.type,
                        record.noti_categroy,
                        record.info,
                        record.currentTime
                });
    }

    /**
     * 删除一条记录
     * @param title
     */
    public void deleteRecordByTitle(String title) {
        SQLiteDatabase db = null;
        try{
            db = helper.getReadableDatabase();
            // Delegates to the private overload, which also runs inside
            // deleteRecordWhenUsbNotExist on a database that is already open.
            deleteRecordByTitle(db, title);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != db){
                db.close();
            }
        }
    }

    /**
     * 删除一条记录
     * @param cuttenttime
     */
    public void deleteRecordByCurrentTime(long cuttenttime) {
        SQLiteDatabase db = null;
        try{
            db = helper.getReadableDatabase();
            String sql = String.format("delete from %s where currenttime=?",getTableName());
            // Matches the exact millisecond value, so every row saved with that timestamp is
            // removed.
            db.execSQL(sql, new Long[]{cuttenttime});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != db){
                db.close();
            }
        }
    }

    /**
     * 按type和noticategroy获取记录
     * @return
     */
    public ArrayList<NotificationItemChild> findRecordsByTypeAndCate(String type,String noticate) {
        SQLiteDatabase db = null;
        try{
            db = helper.getReadableDatabase();
            // Returns only rows from yesterday onward, newest first; an empty list if nothing
            // matches, null if opening or querying fails.
            return findRecordsByTypeAndCate(db, type , noticate);

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != db){
                db.close();
            }
        }
        return null;
    }

    public void updateNotiType(String newtype,String title)
    {
        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase();
            String sql = String.format("update %s set type=? where title=?",getTableName());
            // Changes the type of every row with this title, so a row moved away from TYPE_SYSTEM
            // is no longer checked by the USB cleanup.
            db.execSQL(sql, new String[]{newtype, title});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != db){
                db.close();
            }
        }
    }

    /**
     * 获取所有记录，昨天之前的删掉
     * @return
     */
    public ArrayList<NotificationItemChild> findRecordsAndDeleteHistory() {
        SQLiteDatabase db = null;
        try{
            db = helper.getReadableDatabase();
            // Order matters: both deletes run before the select on the same open database, so old
            // rows and stale USB rows are never returned.
            deleteHisRecord(db);
            deleteRecordWhenUsbNotExist(db);
            return findRecords(db);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != db){
                db.close();
            }
        }
        return null;
    }

    /**
     * 获取本地通知的个数,昨天之前的删掉
     * @return
     */
    public long getDataCount()
    {
        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase();
            // Same cleanup as findRecordsAndDeleteHistory, then counts what remains from yesterday
            // onward; a failure returns 0, the same as an empty table.
            deleteHisRecord(db);
            deleteRecordWhenUsbNotExist(db);
            long count = getDataExcludeHis(db);
            return count;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != db){
                db.close();
            }
        }
        return 0;
    }

    /**
     * 更新一条记录
     * @param localdata
     */
    public void updateRecordByTypeAndCate(NotificationItemChild localdata) {
        if(null == localdata)
            return;

        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase();
            // Rows are matched on type and category; if none match, nothing is inserted and the
            // statement changes no rows.
            updateRecord(localdata, db);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != db){
                db.close();
            }
        }
    }

    private long getDataExcludeHis(SQLiteDatabase db)
    {
        long count = 0;
        if(null != db){
            try{
                // Example: if today starts at 1000000000 ms, the bound is 913600000, so a row
                // stamped 913600000 is counted and one stamped 913599999 is not.
                long yesterday = DateUtils.getTodayFirstMillSecond() - ONE_DAY_MILLSECONDES;
                count = DatabaseUtils.queryNumEntries(db, getTableName(), "currenttime>=" + yesterday);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * True when at least one row has exactly this timestamp; false for a null database or a query
     * error.
     */
    private boolean isExistByCurrentTime(long currenttime,SQLiteDatabase db) {
        boolean isExist = false;
        if(null != db){
            try{
                long count = DatabaseUtils.queryNumEntries(db, getTableName(), "currenttime=" + currenttime);
                if(1 <= count){
                    isExist = true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return isExist;
    }

    private boolean isExist(NotificationItemChild localdata, SQLiteDatabase db) {
        boolean isExist = false;
        if(null != localdata && null != db){
            try{
                // True when at least one row matches the record's type and category; false for
                // null input or any query error.
                long count = DatabaseUtils.queryNumEntries(db, getTableName(), "type=" + localdata.type + " and " + "noticategroy=" + localdata.noti_categroy);
                if(1 <= count){
                    isExist = true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return isExist;
    }

    /**
     * Type and category form the match key and are never changed; String.valueOf turns a null one
     * into the text "null", and a null info is stored as an empty string.
     */
    private void updateRecord(NotificationItemChild localdata, SQLiteDatabase db) {
        if(null != localdata && null != db){
            try{
                String sql = String.format("update %s set res_id=?, title=?, time=?, hour=?, info=?, currenttime=? where type=? and noticategroy=?",
                        getTableName());
                db.execSQL(sql, new Object[]{localdata.resId, localdata.title, localdata.time, localdata.hour,
                        localdata.info == null ? "" : localdata.info, localdata.currentTime,
                        String.valueOf(localdata.type), String.valueOf(localdata.noti_categroy)});
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same start-of-yesterday bound as the reads, so anything deleted here would not have
     * been returned anyway.
     */
    private void deleteHisRecord(SQLiteDatabase db) {
        if(null != db){
            try{
                long yesterday = DateUtils.getTodayFirstMillSecond() - ONE_DAY_MILLSECONDES;
                String sql = String.format("delete from %s where currenttime<?",getTableName());
                db.execSQL(sql, new Long[]{yesterday});
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The cursor is closed in finally even when the list is returned from inside the try; the
     * result is an empty list when no rows match and null on error.
     */
    private ArrayList<NotificationItemChild> findRecords(SQLiteDatabase db) {
        if(null == db)
            return null;

        Cursor cursor = null;
        try {
            long yesterday = DateUtils.getTodayFirstMillSecond() - ONE_DAY_MILLSECONDES;
            String sql = "";
            if(!TextUtils.isEmpty(getOrderColumnName())){
                // The bound is a long computed here, so it is formatted straight into the SQL,
                // while the caller-supplied values in the sibling finder are bound as parameters.
                sql = String.format("select * from %s where currenttime>=%s order by %s desc",getTableName(),yesterday,getOrderColumnName());
            }else{
                sql = String.format("select * from %s where currenttime>=%s",getTableName(),yesterday);
            }
            cursor = db.rawQuery(sql, null);
            if (null != cursor) {
                ArrayList<NotificationItemChild> records = new ArrayList<NotificationItemChild>();
                while(cursor.moveToNext()){
                    records.add(createModel(cursor));
                }
                return records;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(null != cursor){
                cursor.close();
            }
        }
        return null;
    }

    private ArrayList<NotificationItemChild> findRecordsByTypeAndCate(SQLiteDatabase db,String type,String noticate) {
        if(null == db)
            return null;

        Cursor cursor = null;
        try {
            long yesterday = DateUtils.getTodayFirstMillSecond() - ONE_DAY_MILLSECONDES;
            String sql = "";
            if(!TextUtils.isEmpty(getOrderColumnName())){
                sql = String.format("select * from %s where currenttime>=%s and type=? and noticategroy=? order by %s desc",getTableName(), yesterday, getOrderColumnName());
            }else{
                sql = String.format("select * from %s where currenttime>=%s and type=? and noticategroy=?",getTableName(), yesterday);
            }
            // String.valueOf turns a null type or category into the text "null", which only
            // matches rows that store that text.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(type), String.valueOf(noticate)});
            if (null != cursor) {
                ArrayList<NotificationItemChild> records = new ArrayList<NotificationItemChild>();
                while(cursor.moveToNext()){
                    records.add(createModel(cursor));
                }
                return records;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(null != cursor){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Removes every row with this exact title; the caller owns the database and closes it.
     */
    private void deleteRecordByTitle(SQLiteDatabase db,String title) {
        if(null != db){
            try{
                String sql = String.format("delete from %s where title=?",getTableName());
                db.execSQL(sql, new String[]{title});
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 当usb不存在时，删除USB通知
     * @param db
     */
    private void deleteRecordWhenUsbNotExist(SQLiteDatabase db)
    {
        if(null != db)
        {
            try
            {
                // Only rows from yesterday onward are checked; older rows are left to
                // deleteHisRecord.
                ArrayList<NotificationItemChild> USBdatas = findRecordsByTypeAndCate(db,TYPE_SYSTEM,NOTI_TYPE_USB);
                int len = USBdatas.size();
                for(int i=0;i < len;i++) {
                    NotificationItemChild data = USBdatas.get(i);

                    // info is treated as a filesystem path; the row is deleted when the path is
                    // missing, unreadable or not a directory, and a null info keeps it.
                    if (data.info != null)
                    {
                        File path = new File(data.info);
                        if(null == path || !path.exists() || !path.canRead() || !path.isDirectory())
                        {
                            // Deletes by title, so any other row with the same title is removed as
                            // well.
                            deleteRecordByTitle(db, data.title);
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
