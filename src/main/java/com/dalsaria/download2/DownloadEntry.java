/*
 * Holds the mutable, serializable state of one download: the main URL plus two alternates and an
 * expected checksum string, byte counts, progress, status, and pause, cancel and retry flags.
 * Identity rests on id alone, because equals compares hash codes and hashCode is the id's hash.
 * clone makes a shallow copy of all fields.
 */
package com.dalsaria.download2;

import java.io.Serializable;

/**
 * the entity of downloading task
 */
public final class DownloadEntry implements Serializable, Cloneable {
    public String id;
    public String name;
    public String url;
    /**
     * reurl and reurl2 receive the alternate URLs from the update info, and md5v receives the
     * checksum string sent with it.
     */
    public String reurl, reurl2, md5v;
    public String tempUrl;

    /**
     * currentLength counts bytes received so far and starts at zero. totalLength is the expected
     * size passed to the constructor.
     */
    public int currentLength = 0;
    public int totalLength = 0;
    public int streamLength;
    public DownloadStatus status = DownloadStatus.idle;

    public boolean supportRange;
    public int percent;
    public double progress;

    public String packName;
    public String icon;

    public boolean paused = false;
    public boolean cancelled = false;
    public boolean autoRetry = true;
    public String extra;

    public int tryTimes;

    public  boolean showSpaceError;

    public DownloadEntry() {
    }

    /**
     * Sets only the source fields and totalLength. Everything else keeps its default, so status is
     * idle, autoRetry is true and the counters are zero.
     */
    public DownloadEntry(String id, String url, String reurl, String reurl2, String md5v, int totalLength) {
        this.url = url;
        this.id = id;
        this.totalLength = totalLength;
        this.reurl = reurl;
        this.reurl2 = reurl2;
        this.md5v = md5v;
    }

    @Override
    public final String toString() {
        return "DownloadEntry{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", reurl='" + reurl + '\'' +
                ", reurl2='" + reurl2 + '\'' +
                ", tempurl='" + tempUrl + '\'' +
                ", currentLength=" + currentLength +
                ", totalLength=" + totalLength +
                ", streamLength=" + streamLength +
                ", status=" + status +
                ", isSupportRange=" + supportRange +
                ", percent=" + percent +
                ", progress=" + progress +
                ", packName='" + packName + '\'' +
                ", icon='" + icon + '\'' +
                ", isPaused=" + paused +
                ", md5v='" + md5v + '\'' +
                ", trytimes=" + tryTimes +
                ", isShowSpaceError=" + showSpaceError +
                '}';
    }

    @Override
    public final boolean equals(Object other) {
        // Equality is decided by comparing hash codes, which for another DownloadEntry is its id's
        // hash. A null argument or a null id throws NullPointerException.
        return other.hashCode() == hashCode();
    }

    @Override
    public final int hashCode() {
        // Throws NullPointerException while id is unset, as it is after the no-argument
        // constructor.
        return id.hashCode();
    }

    @Override
    protected final Object clone()  {
        try {
            // Object.clone copies every field, so the copy shares its String and enum references
            // with the original.
            return  super.clone();
        } catch (Throwable t) {
            // Any Throwable is rethrown unchanged rather than wrapped.
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates. The
        // RuntimeException return type lets the caller write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
