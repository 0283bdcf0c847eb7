/*
 * Holds the streams for one audio language: every stream in the order it was added, plus one
 * chosen stream per definition level; release empties both and nulls them, so the object must not
 * be used afterwards.
 */
package com.yunos.tv.player.manager;

import com.youku.aliplayer.ups.module.StreamUrlInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageStreams {
    public List<StreamUrlInfo> streamInfos;
    public Map<Integer, StreamUrlInfo> definitionUrlMap;

    public LanguageStreams() {
        streamInfos = new ArrayList<>();
        definitionUrlMap = new HashMap<>();
    }

    public void release() {
        streamInfos.clear();
        streamInfos = null;

        definitionUrlMap.clear();
        definitionUrlMap = null;
    }
}
