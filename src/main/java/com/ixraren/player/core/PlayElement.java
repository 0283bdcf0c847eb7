/*
 * Describes one playable media item as a set of typed properties: the media link, its expiry, UI
 * text and images, and an optional extra Bundle. The getters read these properties through the
 * inherited property accessors. The Parcelable creator rebuilds an element by calling the
 * inherited readFromParcel, so parcelling is driven by the parent's property storage.
 */
package com.ixraren.player.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.debug.Dumpper;

/**
 * @class PlayElement
 * 
 * 播放元素。包括媒体链接、属性等
 */
public class PlayElement extends PropertySet
{
    private static final long     serialVersionUID = -370004061720351487L;
    /** 媒体链接 */
    public static final PropKey<String> PROP_URL = new PropKey<String>("链接");
    /** 链接有效期 */
    public static final PropKey<Long> PROP_EXPIRE = new PropKey<Long>("有效期");
    
    /* Properties for UI */
    /** 标题 */
    public static final PropKey<String> PROP_TITLE = new PropKey<String>("标题");
    /** 海报 */
    public static final PropKey<String> PROP_IMAGE_URL = new PropKey<String>("海报");
    /** 图标 */
    public static final PropKey<String> PROP_ICON_URL = new PropKey<String>("图标");
    /** 描述 */
    public static final PropKey<String> PROP_DESCRIPTION = new PropKey<String>("描述");
    /** 附加信息 */
    public static final PropKey<Bundle> PROP_EXTRA = new PropKey<Bundle>("附加信息");
    /**
     * Shared by every element that has no extra Bundle of its own, so getExtra never returns null;
     * putExtra stores a separate Bundle and never hands out this one.
     */
    private static final Bundle sEmptyBundle = new Bundle();
    
    
    /**
     * @constr
     */
    public PlayElement()
    {
        super();
    }

    /**
     * @constr
     * 
     * @param o 复制其它PlayElement对象
     */
    public PlayElement(PlayElement o)
    {
        super(o);
    }

    /**
     * @constr
     * 
     * @param url 媒体链接
     */
    public PlayElement(String url)
    {
        // Only the link is set, so getTitle returns null and toString prints "PlayElement {null}"
        // for an element built this way.
        setProp(PROP_URL, url);
    }
    
    /**
     * @constr
     * 
     * @param title 标题
     * @param url 媒体链接
     */
    public PlayElement(String title, String url)
    {
        setProp(PROP_URL, url);
        setProp(PROP_TITLE, title);
    }
    
    public String getTitle()
    {
        return getProp(PROP_TITLE);
    }

    public String getUrl()
    {
        return getProp(PROP_URL);
    }

    public Bundle getExtra()
    {
        return getPropDef(PROP_EXTRA, sEmptyBundle);
    }

    /**
     * Creates and stores a Bundle on the first call, and later calls return that same stored
     * instance, so values put into the returned Bundle stay on this element; getExtra only reads.
     */
    public Bundle putExtra()
    {
        Bundle b = getProp(PROP_EXTRA);
        if (b == null) {
            b = new Bundle();
            setProp(PROP_EXTRA, b);
        }
        return b;
    }
    
    @Override
    public String toString()
    {
        // getSimpleName reports the runtime class, so a subclass prints its own name followed by
        // the title.
        return getClass().getSimpleName() + " {" + getProp(PROP_TITLE) + "}";
    }

    @Override
    public void dump(Dumpper dumpper)
    {
        dumpProperties(dumpper);
    }
    
    // ------------ Parcelable ------------
    
    public static final Parcelable.Creator<PlayElement> CREATOR = new Parcelable.Creator<PlayElement>()
    {
        @Override
        public PlayElement createFromParcel(Parcel in)
        {
            return new PlayElement(in);
        }

        @Override
        public PlayElement[] newArray(int size)
        {
            return new PlayElement[size];
        }
    };
    
    /**
     * Used only by CREATOR; every property comes from the inherited readFromParcel, which must
     * mirror the parent's write order.
     */
    private PlayElement(Parcel in)
    {
        readFromParcel(in);
    }
}
