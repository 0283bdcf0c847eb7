/*
 * Opens a media file through the native Anchor3JNILib and pulls its duration, a thumbnail and a
 * metadata string into public fields. extractInfo() opens a handle, either through the content
 * provider's cache manager or directly by path, reads everything, writes two PNG thumbnails when
 * outputDir is set, and closes the handle with the matching close call. The raw thumbnail pixels
 * become an RGB_565 bitmap, which is scaled into a large copy at most 600 wide and a small 120x90
 * copy, and saveBitmap() writes both.
 */
package com.belnovio.android.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ThumbnailExtractor {
    /**
     * Selects opening the handle through the provider's cache manager and writing thumbnails to
     * their full path.
     */
    private boolean useProvider;
    public String metadata;
    private String outputDir;
    public int duration;
    private Anchor3JNILib mediaInfoLib = Anchor3JNILib.getInstance();
    public String path;
    public String thumbnailPath;
    private Bitmap thumbnail;
    private Bitmap largeThumbnail;

    public ThumbnailExtractor(String path, String outputDir) {
        this.path = path;
        this.outputDir = outputDir;
        this.useProvider = false;
    }

    /**
     * The byte argument is not read; choosing this overload is what turns provider mode on.
     */
    public ThumbnailExtractor(String path, String outputDir, byte useProvider) {
        this.path = path;
        this.outputDir = outputDir;
        this.useProvider = true;
    }

    @SuppressLint("DefaultLocale")
    public final void extractInfo() {
        // Nothing is done unless both the native library and the default provider exist; a handle
        // of 0 means opening failed.
        if (this.mediaInfoLib != null && BaseContentProvider.Default != null) {
            int mediaInfo;
            if (this.useProvider) {
                mediaInfo = BaseContentProvider.Default.getCacheManager();
                mediaInfo = this.mediaInfoLib.plInfoOpen(mediaInfo, this.path, 0);
            } else {
                mediaInfo = this.mediaInfoLib.MInfoOpen(this.path);
            }
            if (mediaInfo != 0) {
                this.duration = (int) this.mediaInfoLib.MInfoGetDuration(mediaInfo);
                int thumbWidth = this.mediaInfoLib.MInfoGetThumnailWidth(mediaInfo);
                int thumbHeight = this.mediaInfoLib.MInfoGetThumnailHeight(mediaInfo);
                // Thumbnails are built only when an output location is given; duration and
                // metadata are read either way.
                if (!Utility.stringIsEmpty(this.outputDir)) {
                    byte[] buffer = null;
                    try {
                        // An OutOfMemoryError here leaves buffer null and skips the bitmaps.
                        buffer = this.mediaInfoLib.MInfoGetThumnailBits(mediaInfo);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    if (buffer != null) {
                        try {
                            this.thumbnail = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
                            this.thumbnail.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
                            // Wide images are scaled to 600 wide with the height kept in
                            // proportion, so 1280x720 becomes 600x337; the small copy is always
                            // 120x90.
                            if (thumbWidth > 600) {
                                this.largeThumbnail = scaleBitmap(this.thumbnail, 600, (thumbHeight * 600) / thumbWidth);
                            } else {
                                this.largeThumbnail = scaleBitmap(this.thumbnail, thumbWidth, thumbHeight);
                            }
                            this.thumbnail = scaleBitmap(this.thumbnail, 120, 90);
                        } catch (Exception e2) {
                            this.thumbnail = null;
                            e2.printStackTrace();
                        } catch (OutOfMemoryError e3) {
                        }
                    }
                    if (this.thumbnail != null) {
                        // An outputDir ending in ".png", in any letter case, is itself the file
                        // path; otherwise a file named by the current time in milliseconds is
                        // placed inside it.
                        if (this.outputDir.toLowerCase().endsWith(".png")) {
                            this.thumbnailPath = this.outputDir;
                        } else {
                            this.thumbnailPath = Utility.combinePath(this.outputDir, String.valueOf(System.currentTimeMillis()) + ".png");
                        }
                        try {
                            saveBitmap(this.thumbnail, this.thumbnailPath);
                            saveBitmap(this.largeThumbnail, getLargeThumbFilePath());
                        } catch (Exception e22) {
                            // A failed save clears thumbnailPath so callers see no thumbnail.
                            this.thumbnailPath = null;
                            e22.printStackTrace();
                        }
                    }
                }
                byte[] metadata = this.mediaInfoLib.MInfoGetMetadata(mediaInfo);
                if (metadata != null) {
                    // Metadata bytes are decoded with the platform's default charset.
                    this.metadata = new String(metadata);
                }
                if (this.useProvider) {
                    this.mediaInfoLib.plInfoClose(mediaInfo);
                } else {
                    this.mediaInfoLib.MInfoClose(mediaInfo);
                }
            }
        }
    }

    /**
     * Puts "big_" before the file name of thumbnailPath, so "/d/123.png" gives "/d/big_123.png";
     * the result is null when there is no path or no parent directory.
     */
    private String getLargeThumbFilePath() {
        if (TextUtils.isEmpty(this.thumbnailPath)) {
            return null;
        }
        File file = new File(this.thumbnailPath);
        String pathName = file.getName();
        String parentDir = file.getParent();
        if (TextUtils.isEmpty(parentDir)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(parentDir);
        if (parentDir.endsWith("/")) {
            stringBuilder.append("big_");
        } else {
            stringBuilder.append("/big_");
        }
        stringBuilder.append(pathName);
        return stringBuilder.toString();
    }

    /**
     * In provider mode the bitmap goes to savePath itself; otherwise only its file name is used,
     * under the app's private files directory. The bitmap is recycled afterwards, so it can't be
     * drawn again.
     */
    private void saveBitmap(Bitmap btmap, String savePath) {
        if (btmap != null) {
            File thumbnailFile = new File(savePath);
            FileOutputStream fOut = null;
            try {
                if (this.useProvider) {
                    fOut = new FileOutputStream(thumbnailFile);
                } else {
                    fOut = Utility.getContext().openFileOutput(thumbnailFile.getName(), Context.MODE_PRIVATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            btmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try {
                fOut.flush();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            btmap.recycle();
        }
    }

    /**
     * Scale factors are target size over source size, e.g. 600/1280 = 0.46875, with filtering on;
     * the source is returned if no bitmap is produced.
     */
    private static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        int oldWidth = src.getWidth();
        int oldHeight = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) width) / ((float) oldWidth), ((float) height) / ((float) oldHeight));
        Bitmap scaled = Bitmap.createBitmap(src, 0, 0, oldWidth, oldHeight, matrix, true);
        return scaled != null ? scaled : src;
    }
}
