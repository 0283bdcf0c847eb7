/*
 * Describes one local media file or folder for listing and sorting. The static scanners walk the
 * file system and fill FilePath, IsDirectory, FileSize and a Duration of -1, and the instance
 * getters turn those raw fields into display text. The File comparator orders raw directory
 * listings, while the FileItem comparators sort built items by one field each, in ascending order.
 * The path helpers treat "/" as the only separator.
 */
package com.jalronor.android.model;

import android.annotation.SuppressLint;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.database.VideoFileCache;

import java.io.File;
import java.io.FileFilter;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FileItem {
	public String FilePath;
	public boolean IsDirectory;
	public int Duration;
	public long FileSize;
	public int FileCount;
	public int PlayPosition;
	public int Id;
	public long ModifiedDate;
	public String MediaInfo;
	public String Sample;
	public int Decode;
	public String subtitle;
	
	public boolean Selected;
	
	/**
	 * Duration and PlayPosition are in milliseconds; the -1 set by the scanners, or any value at
	 * or below zero, gives empty text.
	 */
	public String getDuration() {
		return Duration <= 0 ? "" : Utility.getTimeString(Duration / 1000);
	}
	
	public String getSize() {
        DecimalFormat df = new DecimalFormat("#.#");    
		// Units are powers of 1024, and below a gigabyte the value is truncated, so 1536 bytes
		// gives "1K" and 1,610,612,736 bytes gives "1.5G". Anything under 1024 bytes, zero
		// included, still shows "1K".
		return FileSize < 1024 ? "1K" : 
		       FileSize < 1024 * 1024 ? (int)(FileSize / 1024) + "K" : 
		       FileSize < 1024 * 1024 * 1024 ? (int)(FileSize / 1024 / 1024) + "M" :
		       df.format(FileSize / 1024.0 / 1024.0 / 1024.0) + "G";
	}

	@SuppressLint("SimpleDateFormat")
	public String getDate() {
		// ModifiedDate is in epoch milliseconds; zero or below means unknown and gives empty text.
		if (ModifiedDate > 0) {
			Date date = new Date(ModifiedDate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(date);
		}
		return "";
	}
	
	public String getFileCount() {
		return String.format(Utility.getContext().getString(R.string.videofile_count), FileCount);
	}
	
	public String getPosition() {
		// The text is empty when either the position or the duration is unknown, so a saved
		// position is not shown on its own.
		return PlayPosition <= 0 || Duration <= 0 ? "" : Utility.getTimeString(PlayPosition / 1000);
	}
	
	public String getFileName() {
		String name = FilePath;
		// With no slash the whole path is returned, since lastIndexOf gives -1.
		return name.substring(name.lastIndexOf("/") + 1);
	}
	
	public String getFolderPath() {
		// For a file the text before the last slash is kept, so "/mnt/a.mp4" gives "/mnt". A file
		// directly under the root gives an empty string, which the next check turns into "/".
		String path = IsDirectory ? FilePath : FilePath.substring(0, FilePath.lastIndexOf("/"));
		if (!IsDirectory && "".equals(path))
			path = "/";
		return path;
	}
	
	public String getExt() {
		String name = getFileName();
		// A name without a dot returns the whole name as its extension.
		return name.substring(name.lastIndexOf(".") + 1);
	}
	
	public int getDefaultIcon () {
		return 0;
	}
	
	public boolean isMusic() {
		// The extension check comes first, and only then is the MediaInfo XML parsed. A video node
		// there wins over an audio node, so a file with both streams does not count as music.
		if (Utility.isMusicExt(getExt()))
			return true;
		
		Document document = Utility.getDocument(MediaInfo);
		if (document == null)
			return false;
		
		Node videoStream = Utility.getNode(document, "video");
		if (videoStream != null)
			return false;
		
		Node audioStream = Utility.getNode(document, "audio");
		if (audioStream != null)
			return true;
		
		return false;
	}
	
	public static void sort(File[] files) {
		// Sorts the array in place by copying it into a list, sorting with compareFile and writing
		// the result back into the same slots.
		List<File> list = new ArrayList<File>();
		for(File file : files)
		{
			list.add(file);
		}
		Collections.sort(list, compareFile);
		for(int i = 0; i < list.size(); i++) {
			files[i] = list.get(i);
		}
	}

	public static Comparator<File> compareFile = new Comparator<File>()
	{
	   public final int compare(File file1, File file2) {
	       return FileItem.compare(file1, file2);
	   }
	};

	public static Comparator<FileItem> compareByName = new Comparator<FileItem>()
	{
	   public final int compare(FileItem file1, FileItem file2) {
	       if (file1 == null || file2 == null || file1.getFileName() == null || file2.getFileName() == null)
	    	   return -1;

	       // Both names are lower-cased before the locale Collator compares them, so case never
	       // decides the order.
	       return Collator.getInstance(Locale.getDefault()).compare(file1.getFileName().toLowerCase(), file2.getFileName().toLowerCase());
	   }
	};

	public static int compare(File file1, File file2) {
		// Directories come before files and sort among themselves by lower-cased name. Files that
		// VideoFileCache reports as video come next, and any remaining ties fall back to the
		// lower-cased name.
		if (file1.isDirectory() && !file2.isDirectory())
			return -1;
		else if (file2.isDirectory() && !file1.isDirectory())
			return 1;
		else if (file1.isDirectory() && file2.isDirectory())
			return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());

		boolean isVideo1 = VideoFileCache.isVideoFile(file1.getAbsolutePath());
		boolean isVideo2 = VideoFileCache.isVideoFile(file2.getAbsolutePath());
		if (isVideo1 && !isVideo2)
			return -1;
		else if (isVideo2 && !isVideo1)
			return 1;

		return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
	}

	public static Comparator<FileItem> compareByDuration = new Comparator<FileItem>() {
		public final int compare(FileItem file1, FileItem file2) {
			return file1.Duration > file2.Duration ? 1 : file1.Duration < file2.Duration ? -1 : 0;
		}
	};
	
	public static Comparator<FileItem> compareBySize = new Comparator<FileItem>() {
		public final int compare(FileItem file1, FileItem file2) {
			return file1.FileSize > file2.FileSize ? 1 : file1.FileSize < file2.FileSize ? -1 : 0;
		}
	};
	
	public static Comparator<FileItem> compareByCount = new Comparator<FileItem>() {
		public final int compare(FileItem file1, FileItem file2) {
			return file1.FileCount > file2.FileCount ? 1 : file1.FileCount < file2.FileCount ? -1 : 0;
		}
	};
	
	public static Comparator<FileItem> compareByExt = new Comparator<FileItem>() {
		public final int compare(FileItem file1, FileItem file2) {
			return file1.getExt().toLowerCase().compareTo(file2.getExt().toLowerCase());
		}
	};
	
	public static ArrayList<FileItem> getVideoFiles(String folder, int depth, boolean includeAllFiles) {
		ArrayList<FileItem> videoFiles = new ArrayList<FileItem>();
		File videoFolder = new File(folder);
		// The depth is raised before the test, so a call with depth 0 scans its folder and at most
		// 24 levels below it. Folders whose path passes IsMoliFolder are skipped together with
		// their whole subtree.
		if (!videoFolder.exists() || IsMoliFolder(folder) || ++depth > 25)
			return videoFiles;
		// Entries accepted by VideoFileFilter may include folders, so IsDirectory is stored per
		// item. Each folder is also walked again below, so its contents follow this folder's own
		// entries in the result.
		File[] files = videoFolder.listFiles(new VideoFileFilter(includeAllFiles));
		if (files != null && files.length > 0) {
			FileItem item;
			for (File file : files) {
				item = new FileItem();
				item.FilePath = file.getAbsolutePath();
				item.IsDirectory = file.isDirectory();
				try {
					// If reading the length is refused, FileSize stays 0.
					item.FileSize = file.length();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				// -1 marks the duration as not yet known.
				item.Duration = -1;
				videoFiles.add(item);
			}
		}
		
		File[] folders = videoFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		if (folders != null) {
			for (int i = 0; i < folders.length; i++) {
				videoFiles.addAll(getVideoFiles(folders[i].getAbsolutePath(),
						depth, includeAllFiles));
			}
		}
		
		return videoFiles;
	}
	
	public static ArrayList<FileItem> getVideoFiles(String folder) {
		// This non-recursive variant always passes true to VideoFileFilter, drops folders and
		// leaves FileSize at 0.
		ArrayList<FileItem> videoFiles = new ArrayList<FileItem>();
		File videoFolder = new File(folder);
		if (!videoFolder.exists() || IsMoliFolder(folder))
			return videoFiles;
		File[] files = videoFolder.listFiles(new VideoFileFilter(true));
		if (files != null && files.length > 0) {
			FileItem item;
			for (File file : files) {
				if (file.isDirectory())
					continue;
				item = new FileItem();
				item.FilePath = file.getAbsolutePath();
				item.IsDirectory = file.isDirectory();
				item.Duration = -1;
				videoFiles.add(item);
			}
		}
		
		return videoFiles;
	}
	
	public static boolean IsMoliFolder(String folderPath) {
		if (Utility.stringIsEmpty(folderPath))
			return false;
		// A trailing slash is added first, so the folder itself matches as well as anything inside
		// it.
		if (!folderPath.endsWith("/"))
			folderPath += "/";
		return folderPath.startsWith("/mnt/sdcard/MoliVideo/");
	}
	
	public static ArrayList<String> getVideoFileNames(String folder, int depth) {
		ArrayList<String> videoFiles = new ArrayList<String>();
		File videoFolder = new File(folder);
		// Unlike getVideoFiles, this also rejects a path that is not a folder and does not skip
		// IsMoliFolder paths; depth works the same way.
		if (!videoFolder.exists() || !videoFolder.isDirectory() || ++depth > 25)
			return videoFiles;

		File[] files = videoFolder.listFiles(new VideoFileFilter(false));
		if (files != null && files.length > 0) {
			for (int i = 0, l = files.length; i < l; i++)
				videoFiles.add(files[i].getAbsolutePath());
		}
		
		File[] folders = videoFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		if (folders != null) {
			for (int i = 0; i < folders.length; i++) {
				videoFiles.addAll(getVideoFileNames(folders[i].getAbsolutePath(), depth));
			}
		}
		
		return videoFiles;
	}
	
	public static FileItem getFileItem(String media) {
		if (media == null)
			return null;
		File file = new File(media);
		if (!file.exists())
			return null;
		
		FileItem item = new FileItem();
		item.FilePath = file.getAbsolutePath();
		item.IsDirectory = file.isDirectory();
		item.Duration = -1;
		if (item.IsDirectory) {
			item.FileSize = 0;
			item.FileCount = 0;
		} else {
			try {
				item.FileSize = file.length();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
		return item;
	}
	
	public static int getIndex(ArrayList<FileItem> files, String path) {
		int count = files.size();
		for (int i = 0; i < count; i++) {
			// Matching ignores case and returns the first hit, or -1 when there is none.
			if (files.get(i).FilePath.equalsIgnoreCase(path))
				return i;
		}
		return -1;
	}
	
	public static boolean isSubFolder(String parent, String path) {
		// Adding a trailing slash to both sides keeps "/a/bc" from counting as inside "/a/b"; a
		// path equal to parent counts as inside it.
		if (!parent.endsWith("/"))
			parent += "/";
		if (!path.endsWith("/"))
			path += "/";
		return path.startsWith(parent);
	}
	
	public static boolean hasFolderChilds(String folder) {
		File file = new File(folder);
		File[] files = file.listFiles();
		if (files == null || files.length == 0)
			return false;
		for (int i = 0; i < files.length; i++) {
			// Hidden folders are ignored, so a folder whose only children are hidden folders
			// returns false.
			if (files[i].isDirectory() && !files[i].isHidden())
				return true;
		}
		return false;
	}

	public static boolean isRoot(String folder) {
		return folder == null || folder == "" || folder.equalsIgnoreCase("/");
	}

	public static String getParentFolder(String folder) {
		// Null, empty and "/" all map to "/"; otherwise File.getParent decides.
		if (isRoot(folder))
			return "/";
		else
			return new File(folder).getParent();
	}
}
