/*
 * Holds an ordered list of PlayItem entries and a cursor, currentPos, that every navigation method
 * reads or moves. The three list constructors fill the list from file items, live channels or
 * downloads, and place the cursor on a matching start item. If the start item is not found, they
 * insert it at the front. getNext and getPreview wrap around the ends. getNext(style, moveForward)
 * picks an item by play style and moves the cursor only when asked. Subtitle paths set by
 * createPlayList are matched against a video name in getSubTitles. The collection methods pass
 * straight through to the backing list and never adjust the cursor.
 */
package com.jalronor.android.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.database.VideoFileCache;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Random;

public class PlayList implements PlayListProvider , Serializable {
    /**
     * getStyle maps integers to these values by ordinal (0 Single, 1 Sequence, 2 Circle, 3 Repeat,
     * 4 Random), so reordering the constants changes what stored integers mean.
     */
    public enum PlayListStyle
    {
        Single, Sequence,Circle,Repeat,Random
    }
    
    public enum PlayStartStyle
    {
        OnlyMusicFromBeginning,AllFromBeginning,AllFromPosition
    }
    
    public enum PlayInBackgroundStyle
    {
        Forbidden,All
    }
    
	private int id;
	private String desc;
	private String icon;
	private String title;
	/**
	 * May hold an out-of-range value, for example -1 from the live-channel constructor.
	 * getCurrentItem then returns null, while getStartItem resets the cursor to 0.
	 */
	private int currentPos = 0;
	public ArrayList<String> tags = new ArrayList<String>();

	private List<PlayItem> items = new ArrayList<PlayItem>();
	private List<String> subTitleFullPaths;
	
	public PlayList()
	{
		
	}   
	
	/**
	 * Keeps the caller's list reference, so later add or remove calls act on that same list.
	 */
	public PlayList(List<PlayItem> items) {
		this.items = items;
	}

	/**
	 * If more than one file path matches, the last one wins because the loop does not break. For
	 * example, items [a, b, c] with filepath equal to b ignoring case gives a cursor of 1. With no
	 * match and a non-empty path, a Local item is inserted at index 0, which shifts every existing
	 * item by one.
	 */
	public PlayList(List<FileItem> playItems, String filepath) {
		int startPosition = 0;
		boolean found = false;
		if (playItems != null) {
			for (int i = 0; i < playItems.size(); i++) {
				PlayItem playItem = new PlayItem(playItems.get(i));
				this.add(playItem);
				if (filepath != null
						&& filepath.equalsIgnoreCase(playItems.get(i).FilePath)) {
					found = true;
					startPosition = i;
				}
			}
		}
		
		if (!found && !Utility.stringIsEmpty(filepath)) {
			this.add(0, new PlayItem(filepath, PlayItem.PlayItemType.Local));
			startPosition = 0;
		}
		this.setCurrentPos(startPosition);
	}
	
	/**
	 * The cursor starts at -1, so a null startItem leaves no current item. A matching channel is
	 * given the startItem's cid. An unmatched startItem is inserted at index 0 and becomes the
	 * current item.
	 */
	public PlayList(List<LiveChannel> playItems, LiveChannel startItem) {
		int startPosition = -1;
		boolean found = false;
		if (playItems != null) {
			for (int i = 0; i < playItems.size(); i++) {
				LiveChannel playItem =  playItems.get(i);
				this.add(playItem);
				if (startItem != null
						&& startItem.channelId.equals(playItem.channelId)) {
					found = true;
					playItem.cid = startItem.cid;
					startPosition = i;
				}
			}
		}
		
		if (!found && startItem != null) {
			this.add(0, startItem);
			startPosition = 0;
		}
		this.setCurrentPos(startPosition);
	}
	
	/**
	 * Only downloads whose canPlay() is true are added, so input indexes and list indexes can
	 * differ. The start index is taken as the index of the item just added: inputs [x (not
	 * playable), y, z] with start z give list [y, z] and cursor 1. An unmatched startItem is
	 * inserted at the front without a canPlay check.
	 */
	public PlayList(List<Downloading> playItems, Downloading startItem) {
		int startPosition = 0;
		boolean found = false;
		if (playItems != null) {
			for (int i = 0; i < playItems.size(); i++) {
				Downloading downloading = playItems.get(i);
				if (downloading.canPlay()) {
					PlayItem playItem = new PlayItem(downloading);
					this.add(playItem);
					if (startItem != null
							&& startItem.id == downloading.id) {
						found = true;
						startPosition = this.getPlayCount() > 0 ? this.getPlayCount() - 1 : 0;
					}
				}
			}
		}
		
		if (!found && startItem != null) {
			this.add(0, new PlayItem(startItem));
			startPosition = 0;
		}
		this.setCurrentPos(startPosition);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Writes the same field as setCurrentPos; there is no separate start position.
	 */
	public void setStartPos(int startPosition)
	{
		currentPos = startPosition;
	}
	
	public int getStartPos()
	{
		return currentPos;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public PlayItem getStartItem()
	{
		// As a side effect, an out-of-range cursor is reset to 0 before it is read.
		if (items.size() == 0)
			return null;
		if (currentPos < 0 || currentPos >= items.size())
			currentPos = 0;
		return items.get(currentPos);
	}

	/**
	 * Returns null unless the content type is 0. Only children of type 1 with a non-empty resource
	 * are used, and their extension decides the outcome: media files become items, subtitle files
	 * are decoded into path strings, and anything else is dropped. The children list is locked
	 * during iteration, which excludes other code that synchronizes on the same list.
	 */
	public static PlayList createPlayList(
			com.belnovio.android.net.share.DeviceContent content) {
		PlayList plItems = new PlayList();
		List<String> subtitles = new ArrayList<String>();
		if (content.getContentType() == 0) {
			List<com.belnovio.android.net.share.DeviceContent> children = content
					.getChildren();
			synchronized (children) {
				for (com.belnovio.android.net.share.DeviceContent dc : children) {
					if (dc.getContentType() == 1
							&& dc.getResource().length() > 0) {
						String ext = Utility.getExtension(dc.getResource());
						if (VideoFileCache.isMediaExtension(ext)) {
							plItems.add(PlayItem.createPlayItem(dc));
						} else if(Utility.isSubTitle(ext)){
							subtitles.add(Utility.decode(dc.getResource()));
						}
					}
				}
			}
			plItems.setSubTitleFullPaths(subtitles);
		} else {
			plItems = null;
		}
		return plItems;
	}
	
	/**
     * 设置字幕文件列表
     * @param subTitleFullPaths 字幕文件全路径
     */
	public void setSubTitleFullPaths(List<String> subTitleFullPaths) {
		this.subTitleFullPaths = subTitleFullPaths;
	}
	
	/**
     * 获取字幕文件名列表
     * @param videoPath 视频文件路径
     * @return 字幕文件名列表
     */
	@Override
	@SuppressLint("DefaultLocale") 
	public String[] getSubTitles(String videoPath) {
		// Returns null when there are no subtitle paths or the video path is empty. Returns an
		// empty array when no file name matches.
		if (subTitleFullPaths != null && subTitleFullPaths.size() != 0 && !Utility.stringIsEmpty(videoPath)) {
			ArrayList<String> subTitles = new ArrayList<String>();
			String videoName = Utility.getFileNameWithoutExt(videoPath);
			for (String subTitlePath : subTitleFullPaths) {
				String subTitleName = Utility.getFileName(subTitlePath);
				// Matches file names that begin with the video's base name plus a dot, ignoring
				// case, and keeps only the remainder. For example, video "/a/Movie.mp4" and
				// subtitle "movie.en.srt" give "en.srt".
				if (!subTitleName.toLowerCase().startsWith(videoName.toLowerCase() + ".")) continue;
				subTitles.add(subTitleName.substring(videoName.length() + 1));
			}
			if (subTitles.size() > 0) {
				Collections.sort(subTitles, new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
					    if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) return -1;
					    return Collator.getInstance(Locale.getDefault()).compare(s1.toLowerCase(), s2.toLowerCase());
					}
				});
				// The settings label is appended after sorting, so it is always the last entry
				// whenever at least one subtitle matched and a context exists.
				Context context = Utility.getContext();
				if (context != null)
					subTitles.add(context.getString(R.string.setting_subtitle_title));
			}
			return subTitles.toArray(new String[0]);
		}
		return null;
	}
	
	@Override
	public int getPlayCount()
	{
		return items.size();
	}
	
	@Override
	public int getCurrentPos()
	{
		return currentPos;
	}

	@Override
	public void setCurrentPos(int currentPos)
	{
		this.currentPos = currentPos;
	}
	
	@Override
	public PlayItem getCurrentItem()
	{
		// Unlike getStartItem, this does not clamp the cursor; an out-of-range cursor yields null.
		if(currentPos >= 0 && currentPos < items.size())
			return items.get(currentPos);
		return null;
	}
	
	@Override
	public PlayItem getNext()
	{
		// Moves from the last index to 0. On an empty list the cursor becomes 0 and the call
		// returns null.
		currentPos++;
		if (currentPos >= items.size() || currentPos < 0) {
			currentPos = 0;
		}
		return getCurrentItem();
	}
	
	@Override
	public PlayItem getPreview()
	{
		// Moves from 0 to size - 1. On an empty list the cursor becomes -1 and the call returns
		// null.
		currentPos--;
		if (currentPos >= items.size() || currentPos < 0) {
			currentPos = items.size() - 1;
		}
		return getCurrentItem();
	}
	
	public PlayItem getItemAtPos(int posintion)
	{
		if(posintion >= 0 && posintion < items.size())
		{
			return items.get(posintion);
		}
		return null;
	}
	
	/**
	 * Only WebVideoPlayItem entries are checked, and the first matching episode id wins. The
	 * result is -1 when nothing matches.
	 */
	public int getPosByEid(int eid){
	    int position = -1;
		for (int i = 0; i < items.size(); i++) {
			PlayItem item = items.get(i);
			if (item instanceof WebVideoPlayItem) {
				if (((WebVideoPlayItem)item).getEpisodeId() == eid) {
					position = i;
					break;
				}

			} 
		}
		return position;
	}
	
    @Override
    public PlayItem getNext(PlayListStyle listStyle, boolean moveForward)
    {
        PlayItem item = null;
        // Single returns null. Sequence returns null at the end instead of wrapping. Repeat
        // returns the current item without moving the cursor.
        if(listStyle == PlayListStyle.Single)
        {
            //只播放当前条目
        }
        else if(listStyle == PlayListStyle.Sequence)
        {
            //顺序播放
            item = getItemAtPos(currentPos + 1);
            if(moveForward && item != null)
                currentPos ++;
        }
        else if(listStyle == PlayListStyle.Repeat)
        {
            //重复播放当前条目
            item = getCurrentItem();
        }
        else if(listStyle == PlayListStyle.Circle)
        {
            //循环播放
            int pos = currentPos;
            // getNext always moves and wraps, so the saved position is restored when the caller
            // only wants to peek.
            item = getNext();
            if(!moveForward)
                currentPos = pos;
        }
        else if(listStyle == PlayListStyle.Random)
        {
            //随机播放
            Random random = new Random();
            // nextInt throws on an empty list, so an empty list returns null like the other styles.
            if(items.isEmpty())
                return null;
            // Any index may be drawn, including the current one.
            int next = random.nextInt(items.size());
            if(moveForward)
                currentPos = next;
            item = getItemAtPos(next);
        }
        return item;
    }

    public static PlayListStyle getStyle(int style)
    {
        PlayListStyle[] styles = PlayListStyle.values();
        // Any value outside the enum range, for example 5 or -1, falls back to Single.
        if(style >= 0 && style < styles.length)
            return styles[style];
        else
            return PlayListStyle.Single;
    }

    @Override
    public PlayItem getItem(int location) {
        if(location >= 0 && location < items.size())
            return items.get(location);
        return null;
    }

    @Override
    public int indexOf(Object item) {
        return items.indexOf(item);
    }

	public boolean add(PlayItem object) {
		return items.add(object);
	}

	/**
	 * Inserting before the cursor does not shift currentPos, so the cursor then points at a
	 * different item.
	 */
	public void add(int location, PlayItem object) {
		items.add(location, object);
	}

	public boolean addAll(Collection<? extends PlayItem> collection) {
		return items.addAll(collection);
	}

	public boolean addAll(int location, Collection<? extends PlayItem> collection) {
		return items.addAll(location, collection);
	}

	public void clear() {
		items.clear();
	}

	public boolean contains(Object object) {
		return items.contains(object);
	}

	public boolean containsAll(Collection<?> collection) {
		return items.containsAll(collection);
	}

	/**
	 * Returns null for a bad index, while remove, set and subList pass the index straight to the
	 * list and throw on bad values.
	 */
	public PlayItem get(int location) {
        if(location >= 0 && location < items.size())
            return items.get(location);
        return null;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public Iterator<PlayItem> iterator() {
		return items.iterator();
	}

	public int lastIndexOf(Object object) {
		return items.lastIndexOf(object);
	}

	public ListIterator<PlayItem> listIterator() {
		return items.listIterator();
	}

	public ListIterator<PlayItem> listIterator(int location) {
		return items.listIterator(location);
	}

	/**
	 * The cursor is not adjusted, so removing an item at or before it changes which item is
	 * current.
	 */
	public PlayItem remove(int location) {
		return items.remove(location);
	}

	public boolean remove(Object object) {
		return items.remove(object);
	}

	public boolean removeAll(Collection<?> collection) {
		return items.removeAll(collection);
	}

	public boolean retainAll(Collection<?> collection) {
		return items.retainAll(collection);
	}

	public PlayItem set(int location, PlayItem object) {
		return items.set(location, object);
	}

	public int size() {
		return items.size();
	}

	/**
	 * As with any List.subList, the result is a view backed by the items list.
	 */
	public List<PlayItem> subList(int start, int end) {
		return items.subList(start, end);
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public <T> T[] toArray(T[] array) {
		return items.toArray(array);
	}

	/**
	 * A list of a single item plays as soon as it is chosen.
	 */
	public boolean fastCat() {
		return items.size() == 1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
