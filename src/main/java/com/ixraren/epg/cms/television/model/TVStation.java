/*
 * Serializable value object for one TV station. TVGroupFactory fills it field by field from the
 * content_id, title, icon, current_play and id keys of a group's content array.
 */
package com.ixraren.epg.cms.television.model;

import java.io.Serializable;

/**
 * 单个电视
 */
public class TVStation implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private long content_id;
    private String title;
    private String icon;
    private String current_play;
    private long id;

    @Override
    public String toString() {
        // Lists all five fields; null strings print as null.
        return "TVStation [content_id=" + content_id + ", title=" + title + ", icon=" + icon + ", current_play=" + current_play + ", id=" + id + "]";
    }

    public TVStation() {
        super();
    }

    /**
     * Sets all five fields at once, in the same order that toString prints them.
     */
    public TVStation(long content_id, String title, String icon, String current_play, long id) {
        super();
        this.content_id = content_id;
        this.title = title;
        this.icon = icon;
        this.current_play = current_play;
        this.id = id;
    }

    public long getContent_id() {
        return content_id;
    }

    public void setContent_id(long content_id) {
        this.content_id = content_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCurrent_play() {
        return current_play;
    }

    public void setCurrent_play(String current_play) {
        this.current_play = current_play;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
