/*
 * Holds one entry of a file/folder tree: plain fields with setters, a live child list that the
 * parser fills recursively, and a raw integer status that getStatus maps onto the Status enum.
 * Equality compares name and path. Two static comparators order lists, one newest updateTime first
 * and one directories first, and they can be combined by sorting twice.
 */
package com.ixraren.epg.play.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * A node in the cloud folder tree. Its defaults are placeholder values that stay in place whenever
 * parsing leaves a field unset.
 */
public class FolderNode implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized nodes readable after fields are added; changing
	 * this value makes previously serialized nodes fail to deserialize.
	 */
	private static final long serialVersionUID = 7393246098267062440L;

	/**
	 * These literal defaults show up on any node that never goes through setters.
	 */
	private String createTime = "2015-02-03";
	private int fileType = 0;
	private String guid = "";
	private boolean hasUploaded = false;
	private long id = 0L;
	private boolean isDir = false;
	private boolean isStar = false;
	private String localImagePath = "";
	private String localPath = "";
	/**
	 * The cloud parser always calls setLocalSize through optLong, which writes 0 when the key is
	 * absent, so this 160000 default survives only on nodes that were never parsed.
	 */
	private long localSize = 160000L;
	private int local_file_num = 0;
	private String name = "PPBOX_CLOUD";
	private String path = "";
	private long pid = 0L;
	private String playStr = "";
	/**
	 * Unlike the other file counts this is a String; the parser reads it with optString, so a
	 * numeric JSON value such as 3 arrives as the text "3".
	 */
	private String play_file_num = "";
	private long size = 614661821L;
	private int total_file_num = 0 ;
	private String updateTime = "";
	/**
	 * Always non-null unless replaced through setChilds, so the parser can add to it directly.
	 */
	private ArrayList<FolderNode> childs = new ArrayList<FolderNode>();
	private long channelID = 0L;
	private String default_img = "";
	private String feature_zalnera = "";
	private long fileId = 0L;
	private int finish = 0;
	private String imgs = "";
	private String machine_type = "";
	private String md5 = "";
	/**
	 * The parser sets status only for non-directory entries, so a parsed directory keeps 0, which
	 * getStatus reports as UPLOADING.
	 */
	private int status = 0;
	
	
	public long getChannelID() {
		return channelID;
	}

	public void setChannelID(long channelID) {
		this.channelID = channelID;
	}

	public String getDefault_img() {
		return default_img;
	}

	public void setDefault_img(String default_img) {
		this.default_img = default_img;
	}

	public String getFeature_zalnera() {
		return feature_zalnera;
	}

	public void setFeature_zalnera(String feature_zalnera) {
		this.feature_zalnera = feature_zalnera;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getMachine_type() {
		return machine_type;
	}

	public void setMachine_type(String machine_type) {
		this.machine_type = machine_type;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Maps the raw code to a status: 100-199 CHANGING, 200-299 OK, 300 and above DELETED, and
	 * anything below 100, including negatives, UPLOADING.
	 */
	public Status getStatus() {
		// Traced for 250: the first test (100 to 199) fails, the second (200 to 299) passes,
		// giving OK; 300 skips both ranges and hits DELETED; 0 falls through every test to
		// UPLOADING.
		return status >= 100 && status < 200 ? 
				Status.CHANGING : status >= 200 && status < 300 ?
				Status.OK : status >= 300 ? Status.DELETED : Status.UPLOADING;
	}

	public int getStatusValue() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the field itself rather than a copy, so whatever a caller adds or removes changes
	 * this node's tree directly.
	 */
	public ArrayList<FolderNode> getChilds() {
		return childs;
	}

	public void setChilds(ArrayList<FolderNode> childs) {
		this.childs = childs;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public boolean isHasUploaded() {
		return hasUploaded;
	}

	public void setHasUploaded(boolean hasUploaded) {
		this.hasUploaded = hasUploaded;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDir() {
		return isDir;
	}

	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}

	public boolean isStar() {
		return isStar;
	}

	public void setStar(boolean isStar) {
		this.isStar = isStar;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getLocalSize() {
		return localSize;
	}

	public void setLocalSize(long localSize) {
		this.localSize = localSize;
	}

	public int getLocal_file_num() {
		return local_file_num;
	}

	public void setLocal_file_num(int local_file_num) {
		this.local_file_num = local_file_num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public String getPlayStr() {
		return playStr;
	}

	public void setPlayStr(String playStr) {
		this.playStr = playStr;
	}

	public String getPlay_file_num() {
		return play_file_num;
	}

	public void setPlay_file_num(String play_file_num) {
		this.play_file_num = play_file_num;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getTotal_file_num() {
		return total_file_num;
	}

	public void setTotal_file_num(int total_file_num) {
		this.total_file_num = total_file_num;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		// Only a subset of fields is printed and children are not walked, so each node logs as a
		// single line no matter how deep its subtree is.
		return "FolderNode [createTime=" + createTime + ", fileType=" + fileType + ", id=" + id + ", isDir=" + isDir + ", isStar=" + isStar
				+ ", localImagePath=" + localImagePath + ", name=" + name + ", path=" + path + ", pid=" + pid + ", playStr=" + playStr
				+ ", play_file_num=" + play_file_num + ", size=" + size + "]";
	}

	/**
	 * Equality uses name and path only, with no hashCode override, so hash-based collections will
	 * not treat equal nodes as the same key. A null name throws.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) o;
			// A null path on this node also throws, while a null name or path on the other node
			// only makes the result false.
			return (this.name.equals(folderNode.name) && this.path.equals(folderNode.path));
		}
		// For null or any non-FolderNode argument this falls back to identity, which can never
		// match here, so the result is false.
		return super.equals(o);
	}

	public enum Status {
		/**
		 * Each constant carries the message text that getValue returns, so callers can show it
		 * directly; OK carries "ok".
		 */
		UPLOADING("文件尚未上传完成"), CHANGING("文件尚未转码完成"), OK("ok"),DELETED("文件已被删除");

		private String value = "";

		private Status(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * Newest updateTime first. Equal times return 0. An unparsable date returns 0.
	 */
	public static Comparator<FolderNode> timeComparator = new Comparator<FolderNode>() {
		@Override
		public int compare(FolderNode o1, FolderNode o2) {
			final String dateFormat = "yyyy-MM-dd HH:mm:ss";
			// A new formatter is built on every compare because SimpleDateFormat is not
			// thread-safe; Locale.CHINA fixes how the fields are parsed.
			SimpleDateFormat myDateFormat = new SimpleDateFormat(dateFormat, Locale.CHINA); // 设置日期格式
			int compare = 0;
			try {
				// The default updateTime of "" fails to parse and a null one throws
				// NullPointerException; both are caught below, so such nodes compare as equal to
				// everything.
				Date o1Date = myDateFormat.parse(o1.getUpdateTime());
				Date o2Date = myDateFormat.parse(o2.getUpdateTime());

				// The operands are reversed to sort newest first: o1 at "2015-02-03 10:00:00" and
				// o2 at "2015-02-04 10:00:00" give a positive result, so o1 is placed after o2.
				compare = o2Date.compareTo(o1Date);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return compare;
		}
	};

	/**
	 * Puts directories before files; it gives no order within either group.
	 */
	public static Comparator<FolderNode> dirComparator = new Comparator<FolderNode>() {
		@Override
		public int compare(FolderNode o1, FolderNode o2) {
			int compare = 0;
			// A directory against a file gives -1, so the directory sorts first. Java list sorting
			// is stable, so sorting by timeComparator and then by this comparator yields
			// directories first with each group still newest first.
			if (o1.isDir() && !o2.isDir()) {
				compare = -1;
			} else if (!o1.isDir() && o2.isDir()) {
				compare = 1;
			} else {
				compare = 0;
			}
			return compare;
		}
	};

}
