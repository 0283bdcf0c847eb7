/*
 * Holds a parsed JSON subtitle track and returns the decoded text to show at a playback position.
 * initSubtitleFile reads a file through FileUtil and hands the string to parserSubtitle, which
 * fills subtitleContent from the results list and points mCurrentEntity at the first entry.
 * getSubtitleString turns milliseconds into whole seconds. It reuses mCurrentEntity while that
 * entry still covers the position and otherwise binary-searches the list, so entries must be in
 * ascending, non-overlapping time order. Times are strings, and the part before the first dot is
 * converted by Util.getSecond.
 */
package com.youku.player.base.parser;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.FileUtil;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.base.utils.SubtitleUtils;
import com.youku.player.base.utils.Util;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;

import java.util.ArrayList;

import org.json.JSONException;

public class SubtitleParser {
    private static final String TAG = SubtitleParser.class.getSimpleName();

    /**
     * Null means there is no usable track; subtitleContentIsEnable and every lookup check it.
     */
    private ArrayList<SubtitleEntity> subtitleContent = null;
    private ArrayList<SubtitleEntity> orgSubtitleContent = null;

    /**
     * Last matched entry, used to skip the binary search while playback stays inside one entry.
     */
    private SubtitleEntity mCurrentEntity = null;
    /**
     * Only a flag for callers; nothing in this class reads it.
     */
    private boolean hasInit = false;

    public static boolean subtitleFuncIsEnable() {
        boolean enable = PlayerSettings.getNeedSubtitleEnable(AppContext.getContext());
        LG.d(TAG, "subtitleFuncIsEnable enable : " + enable);
        return enable;
    }

    public boolean hasInit() {
        LG.d(TAG, "hasInit hasInit : " + hasInit);
        return hasInit;
    }

    public void setInit(boolean initFinish) {
        LG.d(TAG, "setInit initFinish : " + initFinish);
        this.hasInit = initFinish;
    }

    public void initSubtitleFile(String id, String fileName) {
        String str = readSubtitleFormFile(id, fileName);
        parserSubtitle(str);
    }

    public String readSubtitleFormFile(String id, String fileName) {
        String str = FileUtil.readFile(id, fileName, "UTF-8");
        // A missing file becomes an empty string, so parserSubtitle still runs and clears the old
        // content.
        if (str == null) str = "";
        return str;
    }

    public void parserSubtitle(String str) {
        if (str == null) return;
        // Cleared before parsing so that a parse error or empty results leaves the parser disabled
        // instead of keeping the previous track; mCurrentEntity is not reset here.
        subtitleContent = null;
        JSONParser<SubtitleInfo> parser = new JSONParser<SubtitleInfo>(SubtitleInfo.class);

        SubtitleInfo _SubtitleInfo = null;
        try {
            _SubtitleInfo = parser.parse(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LG.d(TAG, "parserSubtitle : ");

        if (_SubtitleInfo == null || _SubtitleInfo.results == null || _SubtitleInfo.results.size() <= 0) {
            return;
        }

        subtitleContent = _SubtitleInfo.results;
        LG.d(TAG, "subtitleContent : " + subtitleContent.toString());

        if (subtitleContentIsEnable()) {
            mCurrentEntity = subtitleContent.get(0);
        }
    }

    /**
     * 字幕内容 是否 可用
     */
    public boolean subtitleContentIsEnable() {
        return subtitleContent != null;
    }

    /**
     * position is in milliseconds and is truncated to seconds, so 12,345 becomes 12. Returns ""
     * when there is no content or no entry covers that second.
     */
    public String getSubtitleString(int position) {
        String decodeText = "";

        if (!subtitleContentIsEnable()) {
            LG.e(TAG, "getSubtitleString subtitleContent Is not Enable");
            return decodeText;
        }

        position = position / 1000;
        LG.d(TAG, "getSubtitleString position : " + position);

        if (positionIsContain(mCurrentEntity, position)) {
            LG.d(TAG, "getSubtitleString contain text : " + mCurrentEntity.text);
            decodeText = SubtitleUtils.decode(mCurrentEntity.text);
            LG.d(TAG, "getSubtitleString contain decodeText : " + decodeText);
            int curIndex, nextIndex;

            // indexOf compares with equals, which SubtitleEntity does not override, so this finds
            // the cached object itself.
            curIndex = subtitleContent.indexOf(mCurrentEntity);
            if (curIndex < subtitleContent.size() - 1) {
                nextIndex = curIndex + 1;
            } else {
                nextIndex = 0;
            }

            // At a shared boundary second, where the current end equals the next start, the cache
            // moves to the next entry after the current text has been taken, so the following call
            // shows the new line. After the last entry the next index wraps to 0.
            if (position == getTimeSecond(mCurrentEntity.end) &&
                    position == getTimeSecond(subtitleContent.get(nextIndex).start)) {
                mCurrentEntity = subtitleContent.get(nextIndex);
                LG.d(TAG, "find next entity curIndex : " + curIndex + " ,nextIndex : " + nextIndex);
            }

        } else {
            // On a miss the cache moves to the found entry; if no entry matches, the cache keeps
            // its old value and "" is returned.
            int index = findContainIndex(position);
            LG.d(TAG, "findContainIndex : " + index);
            if (index != -1) {
                mCurrentEntity = subtitleContent.get(index);

                if (mCurrentEntity == null) {
                    LG.e(TAG, "getSubtitleString mCurrentEntity Is null.");
                    return decodeText;
                }

                LG.d(TAG, "find text : " + mCurrentEntity.text);
                decodeText = SubtitleUtils.decode(mCurrentEntity.text);
                LG.d(TAG, "find decodeText : " + decodeText);
            }
        }

        return decodeText;
    }

    /**
     * Binary search that uses getMiddle as the comparison. With entries at seconds 0-2, 3-5 and
     * 6-8 and position 7, middle 1 gives 1 because 7 > 5, so low becomes 2; middle 2 contains 7,
     * so 2 is returned.
     */
    private int findContainIndex(int position) {
        int find = -1;

        if (!subtitleContentIsEnable()) {
            LG.e(TAG, "findContainIndex subtitleContent Is not Enable");
            return find;
        }

        int low = 0, high = subtitleContent.size() - 1, middle;

        while (low <= high) {
            middle = (low + high) / 2;

            int middleResult = getMiddle(position, middle);

            LG.d(TAG, "find middle : " + middle + " ,low : " + low +
                    " ,high : " + high + " middleResult : " + middleResult);

            if (middleResult < 0) {
                high = middle - 1;
            } else if (middleResult > 0) {
                low = middle + 1;
            } else {
                return middle;
            }
        }

        return find;
    }

    /**
     * Returns -1 when the position is before the entry's start second, 1 when it is after the end
     * second, and 0 when it is inside, with both ends inclusive.
     */
    private int getMiddle(int position, int middle) {
        int result = -1;
        if (!subtitleContentIsEnable()) {
            LG.e(TAG, "getMiddle subtitleContent Is not Enable");
            return result;
        }

        SubtitleEntity entity = subtitleContent.get(middle);

        if (position < getTimeSecond(entity.start)) {
            result = -1;
        } else if (position > getTimeSecond(entity.end)) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Compares in whole seconds with inclusive bounds; a null entry or a negative position is
     * never contained.
     */
    public boolean positionIsContain(SubtitleEntity entity, int position) {
        boolean result = false;
        if (entity == null || position < 0) {
            return result;
        }

        int start = getTimeSecond(entity.start);
        int end = getTimeSecond(entity.end);

        if (position >= start && position <= end) {
            result = true;
        }

        return result;
    }

    /**
     * Same test as positionIsContain but in milliseconds, so the caller must not divide position
     * by 1000 first.
     */
    public boolean positionIsContain4Milli(SubtitleEntity entity, int position) {
        boolean result = false;
        if (entity == null || position < 0) {
            return result;
        }

        int start = getTimeMilliSecond(entity.start);
        int end = getTimeMilliSecond(entity.end);

        if (position >= start && position <= end) {
            result = true;
        }

        return result;
    }

    private int getTimeMilliSecond(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        int millisecond = 0;
        String temp = "0";
        String temp1 = "0";

        int index = time.indexOf(".");

        if (index != -1) {
            temp = time.substring(0, index);
            temp1 = time.substring(index + 1);
        }

        // The fraction digits are read as a plain integer and added as milliseconds, so a fraction
        // of 250 adds 250 to the whole seconds times 1000. Without a dot, both parts stay "0".
        millisecond = Util.getSecond(temp) * 1000 + StringUtil.string2Int(temp1);
        return millisecond;
    }

    private int getTimeSecond(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        int index = time.indexOf(".");
        String temp = "0";
        // Only the part before the first dot is converted; a string with no dot leaves temp as
        // "0", and a null or empty string returns -1.
        if (index != -1) {
            temp = time.substring(0, index);
        }

        return Util.getSecond(temp);
    }

    /**
     * One cue: start and end time strings, plus text that SubtitleUtils.decode converts before
     * display.
     */
    public static class SubtitleEntity {
        public String start;
        public String end;
        public String text;

        public SubtitleEntity() {

        }

        public SubtitleEntity(String start, String end, String text) {
            super();
            this.start = start;
            this.end = end;
            this.text = text;
        }

    }

    /**
     * Shape of the parsed JSON document; this class reads only results.
     */
    public static class SubtitleInfo {
        public int total;
        public String version;
        public ArrayList<SubtitleEntity> results;
        public String languages;
    }

}
