/*
 * Serializable holder for one video's catalog data, filled through setters and read through
 * getters. Several getters reshape the stored text for display, and some of them write the
 * reshaped value back into the field, so reading can change state.
 */
package com.ixraren.epg.gson.epg.list;

import java.io.Serializable;

/**
 * 视频信息基类
 */
public class VideoInfoBase implements Serializable
{
    private static final long serialVersionUID = 2218595383148166804L;
    protected int vid;
    /**
     * Stored as 1 or 0 by setVip; isVip is true only for exactly 1.
     */
    protected int vip;
    protected int type;
    protected int duration;
    protected int vt;
    protected int vsValue;
    protected String title;
    protected String vsTitle;
    protected String imgurl;
    protected String director; // 导演
    protected String act; // 演员
    protected String mark; // 评分
    protected String year; // 年代
    protected String area; // 地区
    protected String content; // 简介
    protected int pay; // 是否收费
    protected String total_state; // 状态
    protected String bigImg; // 海报图
    protected String sloturl;

    public int getVid()
    {
        return vid;
    }

    public void setVid(int vid)
    {
        this.vid = vid;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public int getVsValue()
    {
        return vsValue;
    }

    public void setVsValue(int vsValue)
    {
        this.vsValue = vsValue;
    }

    public boolean isVip()
    {
        return vip == 1;
    }

    public void setVip(boolean isVip)
    {
        this.vip = isVip ? 1 : 0;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getImgurl()
    {
        return imgurl;
    }

    public void setImgurl(String imgurl)
    {
        this.imgurl = imgurl;
    }

    public int getVt()
    {
        return vt;
    }

    public void setVt(int vt)
    {
        this.vt = vt;
    }

    public String getVsTitle()
    {
        return vsTitle;
    }

    public void setVsTitle(String vsTitle)
    {
        this.vsTitle = vsTitle;
    }

    public String getDirectors()
    {
        // Strings of 23 or more characters are cut to their first 23. The cut value replaces the
        // field, so later reads and toString see the shortened text.
        if (director != null && director.length() > 22)
        {
            director = director.substring(0, 23);
        }
        return director;
    }

    public void setDirectors(String directors)
    {
        this.director = directors;
    }

    public String getActors()
    {
        if (act != null && act.length() > 22)
        {
            act = act.substring(0, 23);
        }
        // Commas become two spaces only in the returned copy, so "A,B" is returned as "A  B". The
        // field keeps its commas but stays truncated.
        return act != null ? act.replaceAll(",", "  ") : null;
    }

    public void setActors(String actors)
    {
        this.act = actors;
    }

    public String getMark()
    {
        return mark;
    }

    public void setMark(String mark)
    {
        this.mark = mark;
    }

    public String getYear()
    {
        return year;
    }

    public void setYear(String year)
    {
        this.year = year;
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public int getPay()
    {
        return pay;
    }

    public void setPay(int pay)
    {
        this.pay = pay;
    }

    public String getIntroduce()
    {
        // Surrounding whitespace is trimmed before eight spaces are prepended and the result is
        // stored, so repeated calls give the same indented text instead of growing it.
        if (content != null)
        {
            content = "        " + content.trim();
        }
        return content;
    }

    public void setIntroduce(String content)
    {
        this.content = content;
    }

    public String getTotalState()
    {
        return total_state;
    }

    public void setTotalState(String totalState)
    {
        this.total_state = totalState;
    }

    public String getBigImg()
    {
        // The big poster is derived from imgurl by swapping sp160 for sp423 and overwrites the
        // field, so a value from setBigImg survives only while imgurl is null.
        if (imgurl != null)
        {
            bigImg = imgurl.replace("sp160", "sp423");
        }
        return bigImg;
    }

    public void setBigImg(String bigImg)
    {
        this.bigImg = bigImg;
    }

    public String getSloturl()
    {
        return sloturl;
    }

    public void setSloturl(String sloturl)
    {
        this.sloturl = sloturl;
    }

    @Override
    public String toString()
    {
        // Prints the raw fields, so director and act appear untruncated unless their getters ran
        // first.
        return "vid:" + vid + " vip:" + vip + " type:" + type + " total_state:" + total_state + " title:" + title + " director:" + director + " area:" + area + " act:" + act;
    }
}
