/*
 * Manages the app's three SQLite files on local storage: mreliplayer.db, main.db and webvideo.db.
 * mreliplayer.db gets its schema from the CREATE statements in onCreate. The other two are filled
 * by copying bundled raw resources over a freshly opened file. The upgrade steps are keyed on both
 * a step number and the file name. checkAndRepairDatabases opens each file, probes one known
 * table, and deletes and rebuilds any file where that table is missing. Every open helper here is
 * a short-lived instance that the caller must close, and every open returns null when Utility has
 * no context.
 */
package com.jalronor.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class LocalDatabase extends DBApi {
    /**
     * File name given at construction. onCreate, upgrade and copyFromRawResource all branch on it,
     * so it must be one of the three known names for any of them to act.
     */
    private String dbName;

    /**
     * Returns null instead of throwing when Utility.getContext() is null, so every caller must
     * null-check. Each call builds a new helper that the caller owns and must close.
     */
    public static LocalDatabase openDefault() {
        Context context = Utility.getContext();
        LocalDatabase localDatabase = null;
        if (context == null) {
            Utility.LogD("event", "instance is null");
        } else {
            localDatabase = new LocalDatabase("mreliplayer.db");
        }
        return localDatabase;
    }

    /**
     * Same as openDefault for an arbitrary file name. The name serves both as the on-disk file and
     * as the key that onCreate, upgrade and copyFromRawResource compare against.
     */
    public static LocalDatabase openNamed(String name) {
        Context context = Utility.getContext();
        LocalDatabase localDatabase = null;
        if (context == null) {
            Utility.LogD("event", "instance is null");
        } else {
            localDatabase = new LocalDatabase(name);
        }
        return localDatabase;
    }

    private LocalDatabase(String name) {
        // Passes schema version 8, which matches the highest step handled in upgrade, so a new
        // step needs both a new case there and a raised number here.
        super(Utility.getContext(), name, null, 8);
        this.dbName = name;
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        if (this.dbName.equals("mreliplayer.db")) {
            sQLiteDatabase.execSQL("create table Config ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[Name] TEXT NOT NULL,[Value] TEXT NULL )");
            sQLiteDatabase.execSQL("create table VideoFile ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[FileName] TEXT NOT NULL, [FolderPath] TEXT NOT NULL, [Duration] INTEGER NULL,[FileSize] TEXTS NOT NULL,[Sample] TEXT NULL,[PlayPosition] INTEGER NULL, [MediaInfo] TEXT NULL )");
            sQLiteDatabase.execSQL("create table VideoFormat ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[Ext] TEXT NOT NULL)");
            sQLiteDatabase.execSQL("create table RecentVideoFile ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[FileName] TEXT NOT NULL,[Duration] INTEGER NULL,[FileSize] TEXTS NOT NULL,[Sample] TEXT NULL,[PlayPosition] INTEGER NULL , [MediaInfo] TEXT NULL, [Subtitle] TEXT NULL ,[Decode] INTEGER NULL)");
            sQLiteDatabase.execSQL("create table VideoFolder ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[FileName] TEXT NOT NULL,[FileCount] INTEGER NOT NULL,[Duration] INTEGER NULL,[FileSize] TEXTS NOT NULL,[Sample] TEXT NULL )");
            sQLiteDatabase.execSQL("create table ShotCut ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[Title] TEXT NOT NULL,[Resource] TEXT,[Type] INTEGER NOT NULL,[Child] INTEGER NOT NULL,[Extra] TEXTS)");
            sQLiteDatabase.execSQL("create table SambaDevice ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[Path] TEXT NOT NULL)");
            sQLiteDatabase.execSQL("create table Clouddisk ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[ClouddiskId] TEXT NOT NULL,[Name] TEXT NOT NULL,[Url] TEXT NOT NULL,[Type] TEXT NOT NULL,[Logo] TEXT NOT NULL)");
        }
    }

    @Override
    protected final void upgrade(SQLiteDatabase sQLiteDatabase, int i) {
        switch (i) {
            case 2:
                // SQLite's ALTER TABLE cannot add a primary key, so the table is rebuilt by
                // renaming it, creating the new shape, copying the rows and dropping the old copy.
                // The EpisodeId check skips the rebuild when the column is already present.
                if ("webvideo.db".equals(this.dbName) && !isColumnExists(sQLiteDatabase, "WebPlayHistory", "EpisodeId")) {
                    sQLiteDatabase.execSQL("alter table WebPlayHistory rename to temp_WebPlayHistory");
                    sQLiteDatabase.execSQL("create table WebPlayHistory ([Id] INTEGER, [Url] TEXT, [Position] INTEGER, [Duration] INTEGER, [PlayTime] INTEGER,[Season] INTEGER NOT NULL DEFAULT '0', [Episode] INTEGER NOT NULL DEFAULT '0', [EpisodeId] INTEGER PRIMARY KEY AUTOINCREMENT)");
                    // EpisodeId is left out of the column list, so each copied row receives a
                    // fresh autoincrement value.
                    sQLiteDatabase.execSQL("insert into WebPlayHistory(Id,Url,Position,Duration,PlayTime,Season,Episode) select Id,Url,Position,Duration,PlayTime,Season,Episode from temp_WebPlayHistory");
                    sQLiteDatabase.execSQL("drop table temp_WebPlayHistory");
                }
                break;
            case 3:
                if ("webvideo.db".equals(this.dbName)) {
                    sQLiteDatabase.execSQL("alter table WebPlayHistory add column Eid INTEGER");
                    return;
                }
                break;
            case 4:
                if ("webvideo.db".equals(this.dbName)) {
                    sQLiteDatabase.execSQL("alter table WebPlayHistory add column EpisodeTitle TEXT");
                    sQLiteDatabase.execSQL("alter table WebPlayHistory add column EpisodeDesc TEXT");
                    return;
                }
                break;
            case 5:
                if ("webvideo.db".equals(this.dbName)) {
                    sQLiteDatabase.execSQL("create table LightExerciseHistory([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT, [LightExerciseId] INTEGER, [LightExerciseTitle] TEXT, [Trace] TEXT, [Duration] INTEGER, [Times] INTEGER, [Calorie] FLOAT, [PlayTime] INTEGER)");
                    return;
                }
                break;
            case 6:
                if ("webvideo.db".equals(this.dbName)) {
                    sQLiteDatabase.execSQL("CREATE TABLE [VodPlayList] ([Id] INTEGER  PRIMARY KEY NOT NULL,[PlayListId] INTEGER DEFAULT '0' NOT NULL,[Title] TEXT  NULL,[Desc] TEXT  NULL,[Author] TEXT  NULL,[Tags] TEXT  NULL,[Thumbnail] TEXT  NULL,[UpdateTime] INTEGER DEFAULT '0' NOT NULL)");
                    sQLiteDatabase.execSQL("CREATE TABLE [VodPlayListHistory] ([Id] INTEGER DEFAULT '0' NOT NULL,[ItemId] INTEGER DEFAULT '0' NOT NULL,[EpisodeId] INTEGER DEFAULT '0' NOT NULL,[PlayTime] INTEGER DEFAULT '0' NOT NULL,[Position] INTEGER DEFAULT '0' NOT NULL,[Duration] INTEGER DEFAULT '0' NOT NULL,PRIMARY KEY ([Id],[ItemId],[EpisodeId]))");
                    sQLiteDatabase.execSQL("CREATE TABLE [VodPlayListFavorite] ([Id] INTEGER PRIMARY KEY, [FavoriteTime] INTEGER)");
                    return;
                }
                break;
            case 7:
                // The only upgrade step that targets main.db. Its return skips the break, which is
                // reached only when the name does not match.
                if ("main.db".equals(this.dbName)) {
                    sQLiteDatabase.execSQL("CREATE TABLE [UserMessage] ([Id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[Title] TEXT,[Desc] TEXT,[Date] INTEGER NOT NULL,[State] TEXT NOT NULL,[Behavior] TEXT)");
                    return;
                }
                break;
            case 8:
                if ("webvideo.db".equals(this.dbName)) {
                    sQLiteDatabase.execSQL("alter table WebPlayHistory add column PaidContent TEXT");
                    return;
                }
                break;
        }
    }

    /**
     * Deletes all three database files, then rebuilds them through checkAndRepairDatabases.
     * Nothing happens when there is no context.
     */
    public static void deleteAll() {
        Context context = Utility.getContext();
        if (context != null) {
            Utility.deleteFile(context.getDatabasePath("mreliplayer.db"));
            Utility.deleteFile(context.getDatabasePath("main.db"));
            Utility.deleteFile(context.getDatabasePath("webvideo.db"));
            checkAndRepairDatabases();
        }
    }

    /**
     * The same probe-and-rebuild sequence runs once per database. For mreliplayer.db the probe
     * table is Config, for main.db it is Category, and for webvideo.db it is WebVideo. Each helper
     * is closed before its file is deleted. Every rebuild is reported as an Error_DB analytics
     * event carrying the base file name.
     */
    public static void checkAndRepairDatabases() {
        Context context = Utility.getContext();
        if (context != null) {
            LocalDatabase openDefault = openDefault();
            if (openDefault != null) {
                // mreliplayer.db is prepared through the inherited checkDB rather than
                // ensureDatabaseFile, because its tables come from onCreate and not from a raw
                // resource.
                openDefault.checkDB();
                boolean isTableExists = openDefault.isTableExists("Config");
                openDefault.close();
                String baseName = "mreliplayer";
                if (!isTableExists) {
                    // The file is deleted only after the helper above has been closed. A new
                    // helper is then opened so the rebuild starts from an absent file.
                    Utility.deleteFile(context.getDatabasePath(baseName + ".db"));
                    openDefault = openDefault();
                    if (openDefault != null) {
                        openDefault.checkDB();
                        openDefault.close();
                    }
                    AnalyticsHelper.onEvent(context, "Error_DB", baseName);
                }
            }
            openDefault = openNamed("main.db");
            if (openDefault != null) {
                // Copies the bundled main.db on first use before the Category table is probed. A
                // failed copy shows up here as a missing table and triggers the delete-and-retry
                // below.
                openDefault.ensureDatabaseFile();
                boolean isTableExists2 = openDefault.isTableExists("Category");
                openDefault.close();
                String baseName = "main";
                if (!isTableExists2) {
                    Utility.deleteFile(context.getDatabasePath(baseName + ".db"));
                    openDefault = openNamed("main.db");
                    if (openDefault != null) {
                        openDefault.ensureDatabaseFile();
                        openDefault.close();
                    }
                    AnalyticsHelper.onEvent(context, "Error_DB", baseName);
                }
            }
            openDefault = openNamed("webvideo.db");
            if (openDefault != null) {
                openDefault.ensureDatabaseFile();
                // webvideo.db follows the same flow with WebVideo as its marker table.
                boolean isTableExists3 = openDefault.isTableExists("WebVideo");
                openDefault.close();
                String baseName = "webvideo";
                if (!isTableExists3) {
                    Utility.deleteFile(context.getDatabasePath(baseName + ".db"));
                    openDefault = openNamed("webvideo.db");
                    if (openDefault != null) {
                        openDefault.ensureDatabaseFile();
                        openDefault.close();
                    }
                    AnalyticsHelper.onEvent(context, "Error_DB", baseName);
                }
            }
        }
    }

    /**
     * Acts only when no file exists yet at the database path, so an existing file is never
     * replaced here.
     */
    private void ensureDatabaseFile() {
        Context context = Utility.getContext();
        if (context != null) {
            File databasePath = context.getDatabasePath(this.dbName);
            Utility.LogD("Debug", "dbfile = " + databasePath.getAbsolutePath());
            if (!databasePath.exists()) {
                try {
                    // Opens and closes a readable handle first, then copies the bundled file over
                    // whatever that open produced. Any exception is swallowed, leaving detection
                    // to the table probe in checkAndRepairDatabases.
                    getReadableDatabase().close();
                    copyFromRawResource();
                } catch (Exception unused) {
                }
            }
        }
    }

    // Overwrites the database file with the bundled copy from res/raw.
    private void copyFromRawResource() {
        Context context = Utility.getContext();
        if (context != null) {
            String absolutePath = context.getDatabasePath(this.dbName).getAbsolutePath();
            // The raw resource is picked by file name: main.db maps to R.raw.main and webvideo.db
            // maps to R.raw.webvideo.
            int i = 0;
            if ("main.db".equals(this.dbName)) {
                i = R.raw.main;
            } else if ("webvideo.db".equals(this.dbName)) {
                i = R.raw.webvideo;
            }
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = context.getResources().openRawResource(i);
                // FileOutputStream opened on a path truncates any existing file, so the copy
                // replaces the file rather than appending to it.
                fileOutputStream = new FileOutputStream(absolutePath);
                byte[] bArr = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1 at end of stream. A 20000-byte
                // resource is written as 8192, 8192 and 3616 bytes.
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed even after a failed copy, the output first. Errors are
                // printed rather than rethrown, so callers cannot tell whether the copy succeeded.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs one statement against mreliplayer.db on its own short-lived helper. A null args array
     * selects the no-argument executeNonQuery overload. The result is false when there is no
     * context; otherwise it is whatever executeNonQuery reports.
     */
    public static boolean executeSql(String sql, Object[] args) {
        LocalDatabase openDefault = openDefault();
        boolean succeeded = false;
        if (openDefault != null) {
            succeeded = args != null ? openDefault.executeNonQuery(sql, args) : openDefault.executeNonQuery(sql);
            openDefault.close();
        }
        return succeeded;
    }
}
