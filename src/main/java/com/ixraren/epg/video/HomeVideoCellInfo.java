/*
 * Holds one content id's parsed videos, both in document order in list and keyed by item ft in
 * map.
 */
package com.ixraren.epg.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeVideoCellInfo {
    public int content_id;
   public List<HomeVideoInfo> list = new ArrayList<HomeVideoInfo>();
   public Map<String, HomeVideoInfo> map = new HashMap<String, HomeVideoInfo>();
}
