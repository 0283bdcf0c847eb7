package com.ixraren.epg.cms.home;

/**
 * A live channel entry that also carries its current program.
 */
public class HomeLiveInfo extends HomeInfo {

    public boolean isMoreItem = false;
    public String programTime;
    public String programName;

    @Override
    public boolean equals(Object o) {
        if (o instanceof HomeLiveInfo) {
            HomeLiveInfo info = (HomeLiveInfo) o;
            // Entries are equal if either the id or the title matches. This is not transitive.
            return (content_id == info.content_id) || (title != null && title.equals(info.title));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Entries can be equal by id or by title alone, so neither can feed the hash.
        return 0;
    }

    @Override
    public String toString() {
        return title + " " + content_id;
    }
}
