/*
 * Stores the metadata of one video (title, link, size, type, length, cover, quality, intro and
 * outro times, bitrate, episode count, tags, director, actors, year) as public fields and lets it
 * travel between Android components as a Parcelable. writeToParcel flattens the fields into a
 * Parcel, and the private Parcel constructor reads them back in the same order. The creator
 * rebuilds objects through the package-private (Parcel, byte) constructor.
 */
package com.torvizo.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {

    /**
     * 电影标题
     */
    public String           title;
    /**
     *url链接
     */
    public String           url;
    /**
     * 电影源编码后视频宽度
     */
    public int              width;
    /**
     *电影源编码后视频高度
     */
    public int              height;
    /**
     * 电影源类型
     */
    public VideoSourceType  sourceType;
    /**
     * 电影时长
     */
    public int              duration;
    /**
     * 封面地址
     */
    public String           coverUrl;
    /**
     * 电影质量
     */
    public VideoQuality     quality;
    /**
     * 片尾开始时间
     */
    public int              endTime;
    /**
     * 码率
     */
    public int              bitrate;
    /**
     * 电影总集数
     */
    public int              episodeCount;
    /**
     * 片头开始时间
     */
    public int              startTime;
    /**
     * 电影相关标签
     */
    public String[]         tags;
    /**
     * 导演信息
     */
    public String director;
    /**
     * 演员信息
     */
    public String actors;
    /**
     * 发行时间，year
     */
    public int year;

    public VideoInfo(String title, String url, int width, int height, VideoSourceType sourceType, int duration,
                     String coverUrl, VideoQuality quality, int endTime, int bitrate, int episodeCount,
                     int startTime, String[] tags, int year) {
        this.title = title;
        this.url = url;
        this.width = width;
        this.height = height;
        this.sourceType = sourceType;
        this.duration = duration;
        this.coverUrl = coverUrl;
        this.quality = quality;
        this.endTime = endTime;
        this.bitrate = bitrate;
        this.episodeCount = episodeCount;
        this.startTime = startTime;
        this.tags = tags;
        this.year = year;
    }

    public static final Creator CREATOR = new VideoInfoCreator();

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a field added or moved
     * in one method must be moved in the other, or every later value is read from the wrong
     * position.
     */
    private VideoInfo(Parcel in) {
        title = in.readString();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        sourceType = VideoSourceType.fromValue(in.readInt());
        duration = in.readInt();
        coverUrl = in.readString();
        quality = VideoQuality.fromValue(in.readInt());
        episodeCount = in.readInt();
        // The writer puts -1 here for a null or zero-length tags array, so tags stays null after
        // reading; an empty array written out therefore comes back as null.
        int count = in.readInt();
        if (count > 0) {
            tags = new String[count];
            // readStringArray fills the array it is given, so its length must equal the count
            // written, which holds because the writer stores tags.length.
            in.readStringArray(tags);
        }
        startTime = in.readInt();
        endTime = in.readInt();
        bitrate = in.readInt();
        director = in.readString();
        actors = in.readString();
        year = in.readInt();
    }

    // Lets the creator reach the private parcel constructor; the byte is ignored.
    VideoInfo(Parcel in, byte marker) {
        this(in);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        // sourceType and quality must be non-null here because their int value is read. The reader
        // turns it back into the enum with fromValue.
        dest.writeInt(sourceType.value);
        dest.writeInt(duration);
        dest.writeString(coverUrl);
        dest.writeInt(quality.value);
        dest.writeInt(episodeCount);
        // Writes a length prefix before the array so the reader knows whether an array follows at
        // all.
        if (tags != null && tags.length != 0) {
            dest.writeInt(tags.length);
            dest.writeStringArray(tags);
        } else {
            dest.writeInt(-1);
        }
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(bitrate);
        dest.writeString(director);
        dest.writeString(actors);
        dest.writeInt(year);
    }
}
