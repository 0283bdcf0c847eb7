/*
 * Represents one playable entry: a current videoPath plus an ordered list of alternative
 * PlaySource objects, with every list access synchronized on the list itself. The constructors
 * build an entry from a plain path, a Downloading record, a FileItem or device content, and most
 * of them seed the list with one source for that path. The source-selection methods move
 * sourceIndex and copy the chosen source's url, pageUrl and vd into videoPath, pageUrl and
 * currentVd, so those fields mirror whichever source is current. Decode mode, music detection and
 * start position are resolved lazily, falling back from explicit values to source data, stored
 * file records, media-info XML and then app settings or the file extension.
 */
package com.jalronor.android.model;

import android.content.Context;

import com.belnovio.android.model.LockArrayList;
import com.belnovio.android.net.share.DeviceContent;
import com.belnovio.android.net.share.SambaDeviceContent;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.VideoFileCache;
import com.jalronor.android.database.VideoFileStore;
import com.jalronor.android.token.TokenCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PlayItem implements Serializable {
    /**
     * Lock object for all source operations; sourceIndex points into this list, and -1 means no
     * source has been selected yet.
     */
    protected LockArrayList<PlaySource> playSources = new LockArrayList<PlaySource>();
    public String videoPath;
    public String title;
    /**
     * Saved resume position; getPostion returns it unless the configured start style forces
     * playback from 0.
     */
    public int position;
    public int duration;
    public String parserDuration;
    public String subTitle;
    public int downloadId;
    public String pageUrl;
    public boolean isFirtError = true;
    public PlayItemType playItemType = PlayItemType.Unknown;
    public PlayItemSubType playItemSubType = PlayItemSubType.None;
    /**
     * DECODE_UNKNOWN defers the choice to getDecodeType, which then consults the current source,
     * file records and settings.
     */
    protected int decodeType;
    public static final int DECODE_HW = 0;
    public static final int DECODE_SW = 1;
    public static final int DECODE_UNKNOWN = -1;

    public static final String kPlayItemCreatorName = "PI_CREATOR";
    /**
     * Converts an object of type T into a PlayItem.
     */
    public interface PlayItemCreator<T> {
        PlayItem createPlayItem(T object);
    }
    
    public enum PlayItemType {
        Local,
        Http,
        Download,
        Unknown,
    }
    
    public enum PlayItemSubType {
        None,
        Upnp,
        Samba,
        Browser,
        Live,
        Weibo,
        CloudStorage,
        WebVideo,
    }
    
    /**
     * Leaves the source list empty and the type Unknown, so isInvalid stays true until a path,
     * page URL or source is supplied.
     */
    public PlayItem() {
        decodeType = DECODE_UNKNOWN;
    }
    
    /**
     * Seeds exactly one source, but sourceIndex stays -1, so getCurrentSource returns null until a
     * selection method runs.
     */
    public PlayItem(String path, PlayItemType type) {
        videoPath = path;
        decodeType = DECODE_UNKNOWN;
        playItemType = type;
        playSources.add(new PlaySource(videoPath));
    }
    
    /**
     * Downloaded items are always soft-decoded and play their m3u8 file; any dlType other than the
     * weibo and netdisk types is classed as Browser.
     */
    public PlayItem(Downloading download) {
        videoPath = download.getM3u8FilePath();
        position = download.playPosition;
        subTitle = "";
        decodeType = DECODE_SW;
        title = download.name;
        pageUrl = download.referrer;
        downloadId = download.id;
        playItemType = PlayItemType.Download;
        if (download.dlType == Downloading.TYPE_WEIBO) {
            playItemSubType = PlayItemSubType.Weibo;
        } else if (download.dlType == Downloading.TYPE_NETDISK) {
            playItemSubType = PlayItemSubType.CloudStorage;
        } else {
            playItemSubType = PlayItemSubType.Browser;
        }
        playSources.add(new PlaySource(videoPath));
    }
    
    public PlayItem(String vPath, String tTitle, int pPosition, int dType) {
        videoPath = vPath;
        title = tTitle;
        position = pPosition;
        decodeType = dType;
        if (videoPath != null) {
            if (videoPath.toLowerCase(Locale.getDefault()).startsWith("http"))
                playItemType = PlayItemType.Http;
            else
                playItemType = PlayItemType.Local;
            playSources.add(new PlaySource(videoPath));
        }
    }
    
    /**
     * The title is derived from the file path rather than taken from the FileItem.
     */
    public PlayItem(FileItem fileItem) {
        videoPath = fileItem.FilePath;
        position = fileItem.PlayPosition;
        subTitle = fileItem.subtitle;
        decodeType = DECODE_UNKNOWN;
        title = Utility.getVideoName(fileItem.FilePath);
        playItemType = PlayItemType.Local;
        playSources.add(new PlaySource(videoPath));
    }
    
    /**
     * Only content type 1 produces an item; every other type returns null, so callers must check.
     * The subtype is Samba or Upnp depending on the concrete content class.
     */
    public static PlayItem createPlayItem(DeviceContent deviceContent) {
        PlayItem playItem = null;
        if (deviceContent.getContentType() == 1) {
            playItem = new PlayItem(deviceContent.getResource(), PlayItemType.Http);
            playItem.playItemSubType = deviceContent instanceof SambaDeviceContent ? PlayItemSubType.Samba : PlayItemSubType.Upnp;
            playItem.title = deviceContent.getContentTitle();
        }
        return playItem;
    }
    
    /**
     * Clears the list, index and path together under the lock, so a reader never sees an index
     * pointing past the emptied list.
     */
    public void clearSources() {
        synchronized (playSources) {
            playSources.clear();
            sourceIndex = -1;
            videoPath = null;
        }
    }
    
    /**
     * playerType and stereoType are copied onto the source as strings only when positive, and only
     * at add time; later changes to them do not reach sources already added.
     */
    public void addSource(PlaySource playSource) {
        if (playerType > 0)
            playSource.putExtraInfo("playerType", String.valueOf(playerType));
        if (stereoType > 0)
            playSource.putExtraInfo("stereoType", String.valueOf(stereoType));
        synchronized (playSources) {
            playSources.add(playSource);
        }
    }
    
    public int getSourceSize() {
        synchronized (playSources) {
            return playSources.size();
        }
    }
    
    /**
     * Returns a snapshot copy so callers can iterate without holding the lock while other threads
     * add or clear sources.
     */
    public ArrayList<PlaySource> getSources() {
        synchronized (playSources) {
            return new ArrayList<PlaySource>(playSources);
        }
    }
    
    /**
     * Each field is compared only when it is non-null on both sides, so a null title on either
     * item matches any title, and two items whose fields are all null compare equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o instanceof PlayItem) {
            PlayItem pItem = (PlayItem)o;
            if (pItem.subTitle != null && subTitle != null)
                result = subTitle.equals(pItem.subTitle);
            if (videoPath != null && pItem.videoPath != null) {
                result = result && videoPath.equals(pItem.videoPath);
            }
            if (title != null && pItem.title != null) {
                result = result && title.equals(pItem.title);
            }
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * Falls back to a name derived from videoPath when no title is set.
     */
    public String getTitle() {
        if (Utility.stringIsEmpty(title))
            return Utility.getVideoName(videoPath);
        return title;
    }
    
    /**
     * For URL items the path is decoded before the subtitle path is built and the result is
     * re-encoded; local items go through subtitle conversion instead.
     */
    public String getSubTitleFullPath() {
        if (isURL())
            return Utility.encodeURIComponent(Utility.getSubTtileFullPath(Utility.decode(videoPath), subTitle));
        return Utility.convertSubTitle(Utility.getSubTtileFullPath(videoPath, subTitle));        
    }
    
    public boolean isURL() {
        return playItemType == PlayItemType.Http;
    }
    
    public boolean isLocal() {
        return playItemType == PlayItemType.Local;
    }
    
    public boolean isLive() {
        return playItemSubType == PlayItemSubType.Live;
    }
    
    public boolean isDownloading() {
        return playItemType == PlayItemType.Download;
    }
    
    /**
     * True whenever videoPath is empty, meaning no directly playable path has been resolved yet.
     */
    public boolean isForParser() {
        return Utility.stringIsEmpty(videoPath);
    }
    
    /**
     * Invalid only when path, page URL and sources are all absent; any one of them is enough to
     * keep the item.
     */
    public boolean isInvalid() {
        return Utility.stringIsEmpty(videoPath)
                && Utility.stringIsEmpty(pageUrl)
                && (playSources == null 
                || playSources.size() == 0);
    }

    /**
     * Precedence: an explicit decodeType wins; otherwise a VR current source forces hardware
     * decoding, then the source's own decode type, then the most recent stored record for a local
     * file, and finally the app's decode mode.
     */
    public int getDecodeType() {
        if (decodeType == DECODE_UNKNOWN) {
            PlaySource playSource = getCurrentSource();
            if (playSource != null) {
                if (playSource.isVR()) {
                    return DECODE_HW;
                }
                int defDecodeType = playSource.getDecodeType();
                if (defDecodeType != DECODE_UNKNOWN) {
                    return defDecodeType;
                }
            }
            if (isLocal()) {
                FileItem item = VideoFileStore.findRecentByFileName(videoPath);
                if (item != null) 
                    return item.Decode;
                return AppSettings.getDecodeMode();
            } else
                return AppSettings.getDecodeMode();
        }
        if (decodeType == DECODE_UNKNOWN)
            return AppSettings.getDefaultDecode();
        return decodeType;
    }
    
    public void setDecodeType(int decodetype) {
        decodeType = decodetype;
    }
    
    public boolean isSoftDecode() {
        return getDecodeType() == DECODE_SW;
    }
    
    // -1: not yet determined, 0: music, 1: not music
    private int musicFlag = -1;
    /**
     * The result is cached in musicFlag, so the lookup runs once unless setIsMusic overrides it.
     * Local items look in the file store and then the file cache, and downloading items look up
     * their record by id.
     */
    public boolean isMusic() {
        if (musicFlag < 0) {
            String mediaInfoString = null;
            if (isLocal()) {
                FileItem fileItem = VideoFileStore.findByFileName(videoPath);
                if (fileItem == null) {
                    fileItem = VideoFileCache.findFileByPath(videoPath); 
                }
                if (fileItem != null) { 
                    mediaInfoString = fileItem.MediaInfo;
                }
            } else if (isDownloading()) {
                Downloading downloading = Downloading.getDownloadingById(downloadId);
                if (downloading != null) {
                    mediaInfoString = downloading.mediaInfo;
                }
            }
            if (mediaInfoString != null) {
                Document mediaInfoDoc = Utility.getDocument(mediaInfoString);
                if (mediaInfoDoc != null) {
                    Node videoNode = Utility.getNode(mediaInfoDoc, "video");
                    Node audioNode = Utility.getNode(mediaInfoDoc, "audio");
                    // For example, media info with video and audio nodes gives 1 (not music),
                    // audio only gives 0 (music), and neither node gives 1.
                    if (videoNode != null || audioNode == null) {
                        musicFlag = 1;
                    } else {
                        musicFlag = 0;
                    }
                }
            }
        }
        // Reached when there is no media info or it could not be parsed; the file extension then
        // decides, and the answer is cached like the XML result.
        if (musicFlag < 0) {
            musicFlag = Utility.isMusicExt(Utility.getExtension(videoPath)) ? 0 : 1;
        }
        return musicFlag == 0 ? true : false;
    }
    
    public void setIsMusic(boolean isMusic) {
        musicFlag = isMusic ? 0 : 1;
    }
    
    /**
     * The start style defaults to 0 when unset; the position is reset to 0 for every item under
     * AllFromBeginning, and only for music under OnlyMusicFromBeginning.
     */
    public int getPostion() {
        int style = AppSettings.getConfigInt("config_playstartstyle", 0);
        int pos = position;
        if ((style == PlayList.PlayStartStyle.OnlyMusicFromBeginning.ordinal() && isMusic()) 
                || style == PlayList.PlayStartStyle.AllFromBeginning.ordinal()) {
            pos = 0;
        }
        return pos;
    }
    
    public boolean isSupportHW() {
        return true;
    }
    
    public int sourceIndex = -1;
    public boolean isSubTitleReady = false;
    /**
     * An out-of-range index is ignored; a valid one copies that source's url, pageUrl and vd into
     * the item's mirrored fields.
     */
    public void setSourceIndex(int index) {
        synchronized (playSources) {
            if (playSources != null && index >= 0 && index < playSources.size()) {
                sourceIndex = index;
                PlaySource curSource = playSources.get(sourceIndex);
                if (curSource != null) {
                    videoPath = curSource.url;
                    pageUrl = curSource.pageUrl;
                    currentVd = curSource.vd;
                }
            }
        }
    }
    
    /**
     * Matching relies on PlaySource equality through indexOf; a source that is not in the list
     * changes nothing.
     */
    public void setSource(PlaySource source) {
        synchronized (playSources) {
            int index = playSources.indexOf(source);
            if (index >= 0) {
                sourceIndex = index;
                videoPath = source.url;
                pageUrl = source.pageUrl;
                currentVd = source.vd;
            }
        }
    }
    /**
     * videoPath is set even when no source matches, in which case sourceIndex, pageUrl and
     * currentVd keep the previous source's values. Matching ignores case, and the first match
     * wins.
     */
    public void setSourceUrl(String url) {
        synchronized (playSources) {
            videoPath = url;
            int index = 0;
            if (playSources != null && playSources.size() > 0) {
                int lenth = playSources.size();
                for (index = 0; index < lenth; index++) {
                    if (playSources.get(index).url.equalsIgnoreCase(url)) {
                        sourceIndex = index;
                        pageUrl = playSources.get(index).pageUrl;
                        currentVd = playSources.get(index).vd;
                        return;
                    }
                }
            }
        }
    }
    /**
     * Selects the first source with the given vd; with no match it returns false and leaves every
     * field untouched.
     */
    public boolean setSourceUrl(int vd) {
        synchronized (playSources) {
            int index = 0;
            if (playSources != null && playSources.size() > 0) {
                int lenth = playSources.size();
                for (index = 0; index < lenth; index++) {
                    PlaySource playSource = playSources.get(index);
                    if (playSource != null && playSource.vd == vd) {
                        sourceIndex = index;
                        pageUrl = playSource.pageUrl;
                        videoPath = playSource.url;
                        currentVd = playSource.vd;
                        return true;
                    }
                }
            }
            return false;
        }
    }
    
    /**
     * Requires both a case-insensitive URL match and the same vd; as with the URL-only variant,
     * videoPath is updated even without a match.
     */
    public void setSourceUrl(String url, int vd) {
        synchronized (playSources) {
            videoPath = url;
            int index = 0;
            if (playSources != null && playSources.size() > 0) {
                int lenth = playSources.size();
                for (index = 0; index < lenth; index++) {
                    PlaySource playSource = playSources.get(index);
                    if (playSource != null && playSource.url.equalsIgnoreCase(url) && playSource.vd == vd) {
                        sourceIndex = index;
                        pageUrl = playSources.get(index).pageUrl;
                        currentVd = vd;
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Returns null when no source is selected or the index has gone out of range.
     */
    public PlaySource getCurrentSource() {
        synchronized (playSources) {
            if (playSources != null && sourceIndex >= 0 && sourceIndex < playSources.size())
                return playSources.get(sourceIndex);
            return null;
        }
    }
    
    public String getCurrenSourcePageUrl() {
        PlaySource source = getCurrentSource();
        if (source != null) {
            return source.pageUrl;
        } else {
            return null;
        }
    }
    
    /**
     * Wraps around: with 3 sources, index 2 goes to 0, and -1 goes to 0. Unlike setSourceIndex,
     * only videoPath is refreshed here, while pageUrl and currentVd keep their old values.
     */
    public void nextSource() {
        synchronized (playSources) {
            if (playSources == null || playSources.size() == 0)
                return;
            sourceIndex = (sourceIndex + 1) % playSources.size();
            videoPath = playSources.get(sourceIndex).url;
        }
    }
    
    /**
     * Returns 0 through size-1, one entry per source, including null entries.
     */
    public ArrayList<Integer> getSourceIndexArray() {
        synchronized (playSources) {
            ArrayList<Integer> indexArray = new ArrayList<Integer>();
            if (playSources == null) 
                return indexArray;
            int length = playSources.size();
            for (int i = 0; i < length; i++) {
                indexArray.add(i);
            }
            return indexArray;
        }
    }
    
    // Returns "-<definition name>" for live channels when the definition index is known, else "".
    private static String definitionSuffix(boolean isLiveChannel, String[] definitions, int vd) {
        return (isLiveChannel && definitions != null && definitions.length != 0 && definitions.length > vd) ? "-" + definitions[vd] : "";
    }

    /**
     * Live channels use the two-argument format (number plus definition, then the title); other
     * items use the one-argument format with "-title" appended only when a title exists. Null
     * sources are skipped but still consume a number.
     */
    public ArrayList<String> getSourceNameArray() {
        synchronized (playSources) {
            ArrayList<String> result = new ArrayList<String>();
            Context context = Utility.getContext();
            if (playSources == null || context == null)
                return result;
            String[] definitions = null;
            boolean isLiveChannel = false;
            if (this instanceof LiveChannel) {
                isLiveChannel = true;
                definitions = context.getResources().getStringArray(R.array.videodefinition);
            }
            for (int i = 0; i < playSources.size(); i++) {
                PlaySource source = playSources.get(i);
                if (source == null) 
                    continue;
                if (isLiveChannel) {
                    result.add(String.format(context.getString(R.string.format_videosource2), new Object[] { (i + 1) + definitionSuffix(isLiveChannel, definitions, source.vd), source.title == null ? "" : source.title }));
                } else {
                    // definitionSuffix always yields "" here because isLiveChannel is false on
                    // this branch.
                    result.add(String.format(context.getString(R.string.format_videosource1), new Object[] { (i + 1) + definitionSuffix(isLiveChannel, definitions, source.vd) 
                            + (Utility.stringIsEmpty(source.title) ? "" : "-" + source.title) }));
                }
            }
            return result;
        }
    }

    /**
     * Like getSourceNameArray but without titles: each entry is the 1-based number plus, for live
     * channels, the definition suffix.
     */
    public ArrayList<String> getSourceName1Array() {
        synchronized (playSources) {
            ArrayList<String> result = new ArrayList<String>();
            Context context = Utility.getContext();
            if (playSources == null || context == null)
                return result;
            String[] definitions = null;
            boolean isLiveChannel = false;
            if (this instanceof LiveChannel) {
                isLiveChannel = true;
                definitions = context.getResources().getStringArray(R.array.videodefinition);
            }
            for (int i = 0; i < playSources.size(); i++) {
                PlaySource source = playSources.get(i);
                if (source == null) 
                    continue;
                String value = String.format(context.getString(R.string.format_videosource1), new Object[] { (i + 1) + definitionSuffix(isLiveChannel, definitions, source.vd) });
                result.add(value);
            }
            return result;
        }
    }

    /**
     * Titles only, with "" for missing ones; skipped null sources make positions here drift from
     * source indexes.
     */
    public ArrayList<String> getSourceName2Array() {
        synchronized (playSources) {
            ArrayList<String> result = new ArrayList<String>();
            if (playSources == null)
                return result;
            for (int i = 0; i < playSources.size(); i++) {
                PlaySource source = playSources.get(i);
                if (source == null) 
                    continue;
                result.add(Utility.stringIsEmpty(source.title) ? "" : source.title);
            }
            return result;
        }
    }

    /**
     * Tag under which tokens are cached; resetSessionId drops those tokens before generating a
     * fresh UUID.
     */
    public String sessionId = UUID.randomUUID().toString();
    /**
     * -1 until a selection method copies a source's vd.
     */
    public int currentVd = -1;
    public int playerType = 0;
    public int stereoType = 0;
    public void resetSessionId() {
        TokenCache.removeByTag(sessionId);
        sessionId = UUID.randomUUID().toString();
    }
    public String getSessionId() {
        return sessionId;
    }
    
    /**
     * Starts from the current source (or 0 if none is valid), scans the next offset sources
     * cyclically and picks the highest estimate above 10; it switches only if that beats the
     * current source's estimate. Example: 4 sources, current 1 scoring 20, offset 2 scans index 2
     * (15) and index 3 (30) and returns 3. Ties keep the earlier candidate because the comparison
     * is strict.
     */
    public int getBestSourceIndex(int offset) {
        synchronized (playSources) {
            int index = 0;
            if (sourceIndex >= 0 && sourceIndex < playSources.size()) {
                index = sourceIndex;
            }
            if (playSources != null && playSources.size() >= 2) {
                int bestIndex = -1;
                long bestScore = 10L;
                long curScore = playSources.get(index).mExperence.getEstimate();
                for (int i = 0; i < offset; i++) {
                    int idx = (index + 1 + i) % playSources.size();
                    PlaySource source = playSources.get(idx);
                    long score = source.mExperence.getEstimate();
                    if (score > bestScore) {
                        bestIndex = idx;
                        bestScore = score;
                    }
                }
                // When offset reaches the list size the scan wraps back onto the current index, so
                // bestIndex != index prevents "switching" to itself.
                if (bestIndex >= 0 && bestIndex != index && bestScore > curScore) {
                    index = bestIndex;
                }
            }
            return index;
        }
    }
    
    /**
     * True when any source's estimate exceeds the same threshold of 10 used by getBestSourceIndex.
     */
    public boolean hasValidSource() {
        synchronized (playSources) {
            for (PlaySource source : playSources) {
                if (source.mExperence.getEstimate() > 10L)
                    return true;
            }
            return false;
        }
    }
    
    /**
     * decode is 1 for soft decoding and 0 otherwise, resolved through getDecodeType; vd and
     * sessionId identify the selected source and session.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("videoPath", videoPath);
        map.put("title", title);
        map.put("decode", isSoftDecode() ? 1 : 0);
        map.put("pageUrl", pageUrl);
        map.put("vd", currentVd);
        map.put("sessionId", sessionId);
        return map;
    }
    
    public static enum PlayItemResetType {
        Subtitle,
        ReconnectSource,
        RetrySource,
        SwitchSourceWithIndex,
        SwitchSourceToNext,
        SwitchSourceAuto,
        SwitchSource,
    }
}
