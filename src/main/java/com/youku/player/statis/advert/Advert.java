/*
 * Holds the data for one advert entry as plain fields with getters and setters. It also defines
 * two groups of int constants: one for how ad playback ended and one for where the ad sits.
 * Nothing checks the values, so any int or null can be stored.
 */
package com.youku.player.statis.advert;

public class Advert {
    /**
     * The play-result codes start at 1. Their value 1 is also the value of AD_END, so an int on
     * its own does not show which group it came from.
     */
    public static final int AD_PLAY_SUSPEND = 1;
    public static final int AD_PLAY_COMPLETE = 2;
    public static final int AD_PLAY_ERROR = 3;

    /**
     * The position codes begin with AD_START at 0, which is also the default of an unset int field
     * such as type.
     */
    public static final int AD_START = 0;
    public static final int AD_END = 1;
    public static final int AD_MID = 2;
    private int type;
    private int exposedTime;
    private int exposedType;
    private String exposedUrl;
    private String ieSource;
    private int start;
    private String url;
    private int adLength = 0;

    public String getExposedUrl()
    {
        return exposedUrl;
    }

    public void setExposedUrl(String exposedUrl)
    {
        this.exposedUrl = exposedUrl;
    }

    public int getExposedTime()
    {
        return exposedTime;
    }

    public void setExposedTime(int exposedTime)
    {
        this.exposedTime = exposedTime;
    }

    public int getExposedType()
    {
        return exposedType;
    }

    public void setExposedType(int exposedType)
    {
        this.exposedType = exposedType;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getAdLength()
    {
        return adLength;
    }

    public void setAdLength(int adLength)
    {
        this.adLength = adLength;
    }

    /**
     * Reads and writes the ieSource field under the IE name.
     */
    public String getIE()
    {
        return ieSource;
    }

    public void setIE(String ieSource)
    {
        this.ieSource = ieSource;
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public String toString()
    {
        // The text includes only type and the three exposure fields; ieSource, start, url and
        // adLength do not appear.
        StringBuffer buffer = new StringBuffer();
        buffer.append("type=" + type + " , exposedTime=" + exposedTime + ",exposedType=" + exposedType + ",exposedUrl=" + exposedUrl);
        return buffer.toString();
    }
}
