/*
 * Base record for a playable media entry: subclasses supply the file details and this class
 * formats play position and duration. compareByPlayTime orders items by PlayTime, largest first.
 */
package com.belnovio.android.model;

import com.belnovio.android.util.Utility;

import java.util.Comparator;

public abstract class DisplayItem {
	public int Id;
	public int Duration;
	public String Sample;
	public int PlayPosition;
	public boolean IsDirectory;
	public long PlayTime;
	public abstract String getSize();
	public abstract String getExt();
	public abstract String getFileName();
	public abstract String getFilePath();
	public abstract String getVideoFrameSize();
	
	/**
	 * Larger PlayTime sorts first, so values 100, 300, 200 sort as 300, 200, 100; equal values
	 * compare as 0.
	 */
	public static Comparator<DisplayItem> compareByPlayTime = new Comparator<DisplayItem>() {
        @Override
        public int compare(DisplayItem item1, DisplayItem item2) {
		   if (item1.PlayTime > item2.PlayTime) {
		      return -1;
		   } else if (item1.PlayTime < item2.PlayTime) {
		      return 1;
		   } else {
		      return 0;
		   }
		}

	};
	
	public String getPosition() {
		// Position and duration are treated as milliseconds and cut to whole seconds, so 65500
		// formats as 65 seconds; zero or a negative value gives "".
		return PlayPosition <= 0 ? "" : Utility.getTimeString(PlayPosition / 1000);
	}
	
	public String getDuration() {
		return Duration <= 0 ? "" : Utility.getTimeString(Duration / 1000);
	}
}
