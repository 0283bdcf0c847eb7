/*
 * Stores and reads video file records in mreliplayer.db, using the VideoFile, RecentVideoFile,
 * VideoFolder and VideoFormat tables. Each public method opens its own LocalDatabase helper,
 * either directly or through LocalDatabase.executeSql, and closes it before returning. Query rows
 * come back as maps of column name to value, which toFileItem turns into FileItem objects. A
 * deleted VideoFile row is kept with its Id negated, and queryVideoFiles hides such rows from most
 * lookups. saveRecentPlay ties these together: it finds or creates the file record, then replaces
 * that file's RecentVideoFile row.
 */
package com.jalronor.android.database;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public final class VideoFileStore {
    /**
     * Inserts every item on one helper, always with PlayPosition 0 and with Sample and MediaInfo
     * null. The per-row results of executeNonQuery are not checked, so true only means the
     * database could be opened.
     */
    private static boolean insertFiles(ArrayList<FileItem> arrayList) {
        LocalDatabase openDefault = LocalDatabase.openDefault();
        boolean inserted = false;
        if (openDefault != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                FileItem fileItem = arrayList.get(i);
                openDefault.executeNonQuery("insert into VideoFile (FileName, FolderPath, FileSize, Duration, Sample, MediaInfo, PlayPosition) values (?,?,?,?,?,?,0)", new Object[]{fileItem.FilePath, fileItem.getFolderPath(), Long.valueOf(fileItem.FileSize), Integer.valueOf(fileItem.Duration), null, null});
            }
            openDefault.close();
            inserted = true;
        }
        return inserted;
    }

    /**
     * The Id>0 filter excludes negated rows already in SQL. Results are ordered by FileName, which
     * holds the full path.
     */
    public static ArrayList<FileItem> getAllVideoFiles() {
        return queryVideoFiles("select * from VideoFile where Id>0 order by FileName", null);
    }

    /**
     * Looks in both VideoFile and RecentVideoFile and returns the first row of the combined
     * result, or null. FolderPath, Subtitle and Decode are not selected, so those FileItem fields
     * stay at their defaults.
     */
    public static FileItem findByFileName(String fileName) {
        ArrayList queryVideoFiles = queryVideoFiles("select [Id],[FileName],[Duration],[FileSize],[Sample],[PlayPosition],[MediaInfo] from VideoFile where FileName=? union all select [Id],[FileName],[Duration],[FileSize],[Sample],[PlayPosition],[MediaInfo] from RecentVideoFile where FileName=?", new String[]{String.valueOf(fileName), String.valueOf(fileName)});
        return (queryVideoFiles == null || queryVideoFiles.size() <= 0) ? null : (FileItem) queryVideoFiles.get(0);
    }

    /**
     * Uses select *, so unlike findByFileName the returned item carries Subtitle and Decode.
     */
    public static FileItem findRecentByFileName(String fileName) {
        ArrayList queryVideoFiles = queryVideoFiles("select * from RecentVideoFile where FileName=?", new String[]{String.valueOf(fileName)});
        return (queryVideoFiles == null || queryVideoFiles.size() <= 0) ? null : (FileItem) queryVideoFiles.get(0);
    }

    public static FileItem findNextVideoFile(int id) {
        // Returns the row with the next higher Id. For id >= 0 this never lands on a negated,
        // removed row.
        ArrayList queryVideoFiles = queryVideoFiles("select * from VideoFile where Id>? order by Id asc LIMIT 1", new String[]{String.valueOf(id)});
        return (queryVideoFiles == null || queryVideoFiles.size() <= 0) ? null : (FileItem) queryVideoFiles.get(0);
    }

    /**
     * Shared reader for VideoFile and RecentVideoFile queries. It returns an empty list, never
     * null, when there is no context or no rows.
     */
    private static ArrayList<FileItem> queryVideoFiles(String sql, String[] args) {
        ArrayList<FileItem> arrayList = new ArrayList();
        LocalDatabase openDefault = LocalDatabase.openDefault();
        if (openDefault != null) {
            ArrayList query = openDefault.query(sql, args);
            // The helper is closed before the rows are walked, since the query result is an
            // ArrayList of maps that no longer needs the open database.
            openDefault.close();
            if (query != null) {
                Iterator it = query.iterator();
                while (it.hasNext()) {
                    FileItem fileItem = toFileItem((HashMap) it.next(), false);
                    // Drops rows whose Id is negative, so a row with Id -7 that deleteVideoFile
                    // marked as removed is never returned.
                    if (fileItem.Id >= 0) {
                        arrayList.add(fileItem);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Copies only the columns present in the row, so fields for unselected columns keep their
     * FileItem defaults. Numeric columns go through Utility.parseInt and Utility.parseLong,
     * because FileSize is a text column.
     */
    private static FileItem toFileItem(HashMap<String, Object> hashMap, boolean isDirectory) {
        FileItem fileItem = new FileItem();
        if (hashMap.containsKey("FileName")) {
            fileItem.FilePath = (String) hashMap.get("FileName");
        }
        if (hashMap.containsKey("FileSize")) {
            fileItem.FileSize = Utility.parseLong(hashMap.get("FileSize"));
        }
        if (hashMap.containsKey("Duration")) {
            fileItem.Duration = Utility.parseInt(hashMap.get("Duration"));
        }
        if (hashMap.containsKey("PlayPosition")) {
            fileItem.PlayPosition = Utility.parseInt(hashMap.get("PlayPosition"));
        }
        if (hashMap.containsKey("Sample")) {
            fileItem.Sample = (String) hashMap.get("Sample");
        }
        if (hashMap.containsKey("MediaInfo")) {
            fileItem.MediaInfo = (String) hashMap.get("MediaInfo");
        }
        if (hashMap.containsKey("Id")) {
            fileItem.Id = Utility.parseInt(hashMap.get("Id"));
        }
        if (hashMap.containsKey("Decode")) {
            fileItem.Decode = Utility.parseInt(hashMap.get("Decode"));
        }
        if (hashMap.containsKey("Subtitle")) {
            fileItem.subtitle = (String) hashMap.get("Subtitle");
        }
        if (hashMap.containsKey("FileCount")) {
            fileItem.FileCount = Utility.parseInt(hashMap.get("FileCount"));
        }
        // True only when called from getVideoFolders, where VideoFolder rows become directory
        // entries.
        fileItem.IsDirectory = isDirectory;
        return fileItem;
    }

    /**
     * Marks a VideoFile row as removed and drops its recent-play rows. Whether or not a row
     * matched, the file cache is cleared and true is returned.
     */
    public static boolean deleteVideoFile(int id) {
        FileItem fileItem;
        // Goes through queryVideoFiles, which skips negative Ids. A second call with the same id
        // therefore finds nothing and changes no rows.
        ArrayList queryVideoFiles = queryVideoFiles("select [Id],[FileName],[Duration],[FileSize],[Sample],[PlayPosition],[MediaInfo] from VideoFile where Id=?", new String[]{String.valueOf(id)});
        if (queryVideoFiles == null || queryVideoFiles.size() <= 0) {
            fileItem = null;
        } else {
            fileItem = (FileItem) queryVideoFiles.get(0);
        }
        if (fileItem != null) {
            // Negated ids mark the row as removed; queries skip them.
            LocalDatabase.executeSql("update VideoFile set Id=-Id where Id=?", new Object[]{Integer.valueOf(id)});
            // Recent rows are matched by FileName taken from the VideoFile row, because
            // RecentVideoFile has its own Id sequence.
            LocalDatabase.executeSql("delete from RecentVideoFile where FileName=?", new Object[]{fileItem.FilePath});
        }
        // Clears VideoFileCache so that cached lists built before the change are not reused.
        VideoFileCache.clearFiles();
        return true;
    }

    /**
     * Unlike queryVideoFiles, this applies no Id filter and marks every item as a directory, with
     * FileCount filled from the row.
     */
    public static ArrayList<FileItem> getVideoFolders() {
        ArrayList<FileItem> arrayList = new ArrayList();
        LocalDatabase openDefault = LocalDatabase.openDefault();
        if (openDefault != null) {
            ArrayList<HashMap<String, Object>> query = openDefault.query("select * from VideoFolder");
            openDefault.close();
            if (query != null) {
                for (HashMap<String, Object> hashMap : query) {
                    arrayList.add(toFileItem(hashMap, true));
                }
            }
        }
        return arrayList;
    }

    /**
     * Records that fileName was just played with the given subtitle and decode value. It returns
     * false when the file is neither stored nor resolvable through FileItem.getFileItem.
     */
    public static boolean saveRecentPlay(String fileName, String subtitle, int decode) {
        boolean saved = false;
        FileItem fileItem = findByFileName(fileName);
        boolean isKnownFile = true;
        // Reaching this branch means no row with a non-negative Id in either table has this name.
        // The item is built from the file itself and later inserted into VideoFile.
        if (fileItem == null) {
            fileItem = FileItem.getFileItem(fileName);
            if (fileItem == null) {
                return false;
            }
            isKnownFile = false;
        }
        if (isKnownFile) {
            // For a stored file, the last saved position in RecentVideoFile takes precedence over
            // the position carried by the VideoFile row.
            FileItem recentItem = findRecentByFileName(fileName);
            if (recentItem != null) {
                fileItem.PlayPosition = recentItem.PlayPosition;
            }
            // Removes any existing recent rows for this name before the insert below, so repeated
            // plays of a stored file leave a single recent row.
            LocalDatabase.executeSql("delete from RecentVideoFile where FileName=?", new Object[]{fileName});
        } else {
            ArrayList arrayList = new ArrayList();
            arrayList.add(fileItem);
            insertFiles(arrayList);
        }
        // The result reflects only this insert. An earlier failed delete or VideoFile insert does
        // not change the returned value.
        if (LocalDatabase.executeSql("insert into RecentVideoFile (FileName, FileSize, Duration, Sample, MediaInfo, PlayPosition, Subtitle , Decode) values (?,?,?,?,?,?,?,?)", new Object[]{fileItem.FilePath, Long.valueOf(fileItem.FileSize), Integer.valueOf(fileItem.Duration), fileItem.Sample, fileItem.MediaInfo, Integer.valueOf(fileItem.PlayPosition), subtitle, Integer.valueOf(decode)})) {
            saved = true;
        }
        return saved;
    }

    /**
     * Updates only RecentVideoFile, so the VideoFile row for the same file keeps its own
     * PlayPosition.
     */
    public static boolean updatePlayPosition(String fileName, int position) {
        return LocalDatabase.executeSql("update RecentVideoFile set PlayPosition=? where FileName=?", new Object[]{Integer.valueOf(position), fileName});
    }

    /**
     * Returns the sorted set of known extensions. Duplicate Ext rows collapse into one entry.
     */
    public static TreeSet<String> getVideoFormats() {
        TreeSet<String> treeSet = new TreeSet();
        LocalDatabase openDefault = LocalDatabase.openDefault();
        if (openDefault != null) {
            ArrayList query = openDefault.query("select Ext from VideoFormat order by Ext");
            openDefault.close();
            if (query != null) {
                Iterator it = query.iterator();
                while (it.hasNext()) {
                    String ext = (String) ((HashMap) it.next()).get("Ext");
                    if (!treeSet.contains(ext)) {
                        treeSet.add(ext);
                    }
                }
            }
        }
        // An empty table, or no context, falls back to the built-in list. That list also seeds the
        // table, so later calls read the stored rows.
        if (treeSet.size() == 0) {
            treeSet = defaultVideoFormats();
        }
        // dat is removed from every returned set, including the built-in list, although it stays
        // stored in VideoFormat.
        if (treeSet.contains("dat")) {
            treeSet.remove("dat");
        }
        return treeSet;
    }

    /**
     * Builds the default extension set and writes each entry into VideoFormat in sorted order. The
     * set is returned even when the database cannot be opened.
     */
    private static TreeSet<String> defaultVideoFormats() {
        TreeSet<String> treeSet = new TreeSet();
        treeSet.add("264");
        treeSet.add("26l");
        treeSet.add("3g2");
        treeSet.add("3gp");
        treeSet.add("4kn");
        treeSet.add("5kn");
        treeSet.add("5ks");
        treeSet.add("aac");
        treeSet.add("aacp");
        treeSet.add("ac3");
        treeSet.add("acm");
        treeSet.add("acm-2");
        treeSet.add("act");
        treeSet.add("adts");
        treeSet.add("aif");
        treeSet.add("aiff");
        treeSet.add("amr");
        treeSet.add("amv");
        treeSet.add("aob");
        treeSet.add("ape");
        treeSet.add("asf");
        treeSet.add("asx");
        treeSet.add("at3");
        treeSet.add("au");
        treeSet.add("avc");
        treeSet.add("avd");
        treeSet.add("avi");
        treeSet.add("avs");
        treeSet.add("awb");
        treeSet.add("ax");
        treeSet.add("bit");
        treeSet.add("bits");
        treeSet.add("caf");
        treeSet.add("cdk");
        treeSet.add("cmp");
        treeSet.add("cpk");
        treeSet.add("cpl");
        treeSet.add("dat");
        treeSet.add("divx");
        treeSet.add("dll-2");
        treeSet.add("dmskm");
        treeSet.add("drc");
        treeSet.add("dts");
        treeSet.add("duk");
        treeSet.add("dv");
        treeSet.add("dvr-ms");
        treeSet.add("eac3");
        treeSet.add("evo");
        treeSet.add("f4v");
        treeSet.add("fa");
        treeSet.add("flac");
        treeSet.add("flc");
        treeSet.add("fli");
        treeSet.add("flv");
        treeSet.add("gxf");
        treeSet.add("h264");
        treeSet.add("hlv");
        treeSet.add("ivf");
        treeSet.add("jsv");
        treeSet.add("jvt");
        treeSet.add("k3g");
        treeSet.add("kar");
        treeSet.add("la");
        treeSet.add("lvf");
        treeSet.add("lxf");
        treeSet.add("m2p");
        treeSet.add("m2t");
        treeSet.add("m2ts");
        treeSet.add("m2v");
        treeSet.add("m4a");
        treeSet.add("m4b");
        treeSet.add("m4v");
        treeSet.add("mcm");
        treeSet.add("mid");
        treeSet.add("midi");
        treeSet.add("mjpg");
        treeSet.add("mka");
        treeSet.add("mkv");
        treeSet.add("mlp");
        treeSet.add("mmv");
        treeSet.add("mod");
        treeSet.add("mov");
        treeSet.add("movie");
        treeSet.add("mp1");
        treeSet.add("mp2");
        treeSet.add("mp3");
        treeSet.add("mp4");
        treeSet.add("mpc");
        treeSet.add("mpeg");
        treeSet.add("mpg");
        treeSet.add("mqv");
        treeSet.add("mts");
        treeSet.add("mtv");
        treeSet.add("mxf");
        treeSet.add("mza");
        treeSet.add("neo");
        treeSet.add("nsv");
        treeSet.add("nuv");
        treeSet.add("ocx");
        treeSet.add("ogg");
        treeSet.add("ogm");
        treeSet.add("ogv");
        treeSet.add("oma");
        treeSet.add("orc");
        treeSet.add("oxm");
        treeSet.add("pcm");
        treeSet.add("pmd");
        treeSet.add("pmf");
        treeSet.add("pmp");
        treeSet.add("pss");
        treeSet.add("pva");
        treeSet.add("qcp");
        treeSet.add("qt");
        treeSet.add("qts");
        treeSet.add("qtx");
        treeSet.add("r3d");
        treeSet.add("ra");
        treeSet.add("ram");
        treeSet.add("rec");
        treeSet.add("rm");
        treeSet.add("rma");
        treeSet.add("rmvb");
        treeSet.add("rmx");
        treeSet.add("s16");
        treeSet.add("sfd");
        treeSet.add("shn");
        treeSet.add("skm");
        treeSet.add("smv");
        treeSet.add("snm");
        treeSet.add("spc");
        treeSet.add("spu");
        treeSet.add("spx");
        treeSet.add("ssif");
        treeSet.add("swf");
        treeSet.add("swp");
        treeSet.add("td");
        treeSet.add("tiff");
        treeSet.add("tp");
        treeSet.add("trp");
        treeSet.add("try2");
        treeSet.add("ts");
        treeSet.add("tta");
        treeSet.add("tts");
        treeSet.add("vc1");
        treeSet.add("vcm");
        treeSet.add("vdr");
        treeSet.add("vid");
        treeSet.add("vmf");
        treeSet.add("vob");
        treeSet.add("vp5");
        treeSet.add("vp6");
        treeSet.add("vp7");
        treeSet.add("vqa");
        treeSet.add("vqf");
        treeSet.add("vwp");
        treeSet.add("w64");
        treeSet.add("wav");
        treeSet.add("webm");
        treeSet.add("webp");
        treeSet.add("wm");
        treeSet.add("wma");
        treeSet.add("wmv");
        treeSet.add("wot");
        treeSet.add("wtv");
        treeSet.add("wv");
        treeSet.add("xa");
        treeSet.add("xesc");
        treeSet.add("xma");
        treeSet.add("znm");
        // All inserts share one helper, which is closed once after the loop, and the per-row
        // results are not checked.
        LocalDatabase openDefault = LocalDatabase.openDefault();
        if (openDefault != null) {
            for (String ext : treeSet) {
                openDefault.executeNonQuery("insert into VideoFormat (Ext) values (?)", new Object[]{ext});
            }
            openDefault.close();
        }
        return treeSet;
    }
}
