package com.torvizo.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the screen-sharing SDK's Parcelable.Creator of VideoInfo.
 */
final class VideoInfoCreator implements Parcelable.Creator<VideoInfo> {
    @Override
    public VideoInfo createFromParcel(Parcel source) {
        return new VideoInfo(source, (byte) 0);
    }

    @Override
    public VideoInfo[] newArray(int size) {
        return new VideoInfo[size];
    }
}
