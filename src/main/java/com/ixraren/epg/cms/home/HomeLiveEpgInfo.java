/*
 * Collects one channel's programs; getMatched returns the first program whose inclusive
 * begin-to-end range contains the given time, or null when none does.
 */
package com.ixraren.epg.cms.home;

import java.util.ArrayList;

public class HomeLiveEpgInfo {
    public int content_id;
    public ArrayList<ProgramInfo> list= new ArrayList<ProgramInfo>();
    public long nextDownloadTime = -1;

    public ProgramInfo getMatched(long t) {
        for (ProgramInfo info : list) {
            if (t >= info.begin && t <= info.end) {
                return info;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return " tv_id=" + content_id + " list count=" + list.size();
    }
}
