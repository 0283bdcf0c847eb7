/*
 * Holds one playback record in public fields: an id, the link, a time, two PlayPackage objects and
 * the program status. It parcels them in a fixed order, id, time, link, then the three nested
 * parcelables, and readFromParcel must read them back in exactly that order. dump lists each
 * field, with the time shown as a Date.
 */
package com.ixraren.player.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;

import java.util.Date;

/**
 * @class PlayHistory
 */
public class PlayHistory implements Parcelable, Dumpable
{
    /** ID */
    public long id;
    /** 播放链接 */
    public String mUrl;
    /** 播放时间 */
    public long mTime;
    /** 播放清单 */
    public PlayPackage mPackage;
    /** 播放配置 */
    public PlayPackage mConfig;
    /** 播放状态 */
    public PlayStatus.ProgramStatus mStatus;

    /**
     * @constr
     */
    public PlayHistory()
    {
        super();
    }

    // ------------ Parcelable ------------
    
    public static final Parcelable.Creator<PlayHistory> CREATOR = new Parcelable.Creator<PlayHistory>()
    {
        @Override
        public PlayHistory createFromParcel(Parcel in)
        {
            return new PlayHistory(in);
        }

        @Override
        public PlayHistory[] newArray(int size)
        {
            return new PlayHistory[size];
        }
    };
    
    private PlayHistory(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags)
    {
        // The write order differs from the field declarations; any new field must go at the same
        // position in both write and read.
        dest.writeLong(id);
        dest.writeLong(mTime);
        dest.writeString(mUrl);
        dest.writeParcelable(mPackage, parcelableFlags);
        dest.writeParcelable(mConfig, parcelableFlags);
        dest.writeParcelable(mStatus, parcelableFlags);
    }
    
    protected void readFromParcel(Parcel source)
    {
        id = source.readLong();
        mTime = source.readLong();
        mUrl = source.readString();
        // This class's loader resolves the nested parcelable classes. A null written by
        // writeParcelable reads back as null.
        ClassLoader cl = getClass().getClassLoader();
        mPackage = source.readParcelable(cl);
        mConfig = source.readParcelable(cl);
        mStatus = source.readParcelable(cl);
    }
    
    @Override
    public String toString()
    {
        // Shows only the link.
        return "PlayHistory {" + mUrl + "}";
    }

    @Override
    public void dump(Dumpper dumpper)
    {
        dumpper.dump("id", Long.valueOf(id));
        dumpper.dump("mUrl", mUrl);
        // The time is treated as milliseconds since the epoch.
        dumpper.dump("mTime", new Date(mTime));
        dumpper.dump("mPackage", mPackage);
        dumpper.dump("mConfig", mConfig);
        dumpper.dump("mStatus", mStatus);
    }
}
