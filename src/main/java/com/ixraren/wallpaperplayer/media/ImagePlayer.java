/*
 * Plays a single still image through the MediaPlayer interface. The image is decoded into a Bitmap
 * on a shared background thread and shown in an ImageView on the main thread. Playback time is
 * simulated with uptime clock values: mStartTime marks when playback began and mPauseTime marks a
 * pause. When a duration has been set, a completion runnable is posted on the main looper, and
 * pause, stop and seek cancel it or post it again. Listeners are stored locally, and sources are
 * held until prepareAsync sends them to the worker. Video, audio and track calls either do nothing
 * or return fixed values.
 */
package com.ixraren.wallpaperplayer.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.ixraren.player.debug.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class ImagePlayer  extends ExtendMediaPlayer{
    private static final String TAG = "ImagePlayer";

    /**
     * One worker thread is shared by all instances, so decodes from different players run one
     * after another.
     */
    private static HandlerThread sThread = new HandlerThread("ImagePlayer");
    private static Handler sUiHandler;
    private static Handler sWorkHandler;

    private ImageView mImageView;
    private int mDuration = 0;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    private AssetFileDescriptor mFd;
    private String mPath;
    private Bitmap mBitmap;

    private long mStartTime;
    private long mPauseTime;

    static{
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        sThread.start();
        sUiHandler = new Handler(Looper.getMainLooper());
        sWorkHandler = new Handler(sThread.getLooper());
    }

    /**
     * A single runnable instance, so that removeCallbacks can cancel exactly the scheduled finish.
     */
    private Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * The view changes right away under the lock, but the old view is cleared and the new one set
     * to FIT_XY on the main thread, since views may only be touched there.
     */
    public synchronized void setDisplay2(ImageView view){
        Log.d(TAG, "setDisplay2 " + view);
        if(mImageView != view){
            final ImageView oldView = mImageView;
            final ImageView newView = view;
            mImageView = view;
            sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(newView != null){
                        newView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    if(oldView != null){
                        oldView.setImageBitmap(null);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void setDisplay(SurfaceHolder sh) {
        Log.d(TAG, "setDisplay " + sh);
    }

    @Override
    public synchronized void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d(TAG, "setDataSource path=" + path);
        mPath = path.startsWith("/") ? "file://"+path : path;
    }

    @Override
    public synchronized void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        // The descriptor is duplicated, so the player keeps its own copy even after the caller
        // closes the original; UNKNOWN_LENGTH reads to the end.
        mFd = new AssetFileDescriptor(ParcelFileDescriptor.dup(fd), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The context and headers are not used; only the URI string is kept.
        Log.d(TAG, "setDataSource path=" + uri.toString());
        mPath = uri.toString();
        if(mPath.startsWith("/"))
            mPath = "file://" + mPath;
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException {
        mFd = new AssetFileDescriptor(ParcelFileDescriptor.dup(fd), offset, length);
    }

    @Override
    public synchronized void prepareAsync() throws IllegalStateException {
        Log.d(TAG, "prepareAsync");
        // Sources are copied under the lock, so the worker decodes what was set at this moment
        // even if reset clears the fields later.
        final AssetFileDescriptor fd = mFd;
        final String path = mPath;

        sWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                onPrepared(prepare(fd, path));
            }
        });
    }

    // Returns the decoded Bitmap, or an Integer error code passed as the onError extra
    private Object prepare(AssetFileDescriptor fd, String path){
        Log.d(TAG, "prepare");

        InputStream in = null;
        try {
            // A descriptor takes precedence over a path when both are set.
            if(fd != null){
                in = fd.createInputStream();
            }else if(path != null){
                in = new URL(path).openStream();
            }else {
                // No source at all is reported with the same code as an undecodable stream.
                return 100000;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if(bitmap == null){
                return 100000;
            }else{
                return bitmap;
            }
        } catch (Exception e) {
            Log.w(TAG, "prepare", e);
            // Exceptions map to error codes by type: missing file 100002, other I/O 100005,
            // anything else 100255.
            if (e instanceof FileNotFoundException) {
                return 100002;
            } else if (e instanceof IOException) {
                return 100005;
            } else {
                return 100255;
            }
        } catch (Error e) {
            Log.e(TAG, "prepare", e);
            // Errors are caught as well, so a decode that runs out of memory becomes code 100012
            // instead of killing the worker thread.
            if (e instanceof OutOfMemoryError) {
                return 100012;
            } else {
                return 100255;
            }
        } finally {
            try {
                if(in != null)
                    in.close();
            } catch (Exception e) {
                Log.w(TAG, "prepare", e);
            }
        }
    }

    /**
     * Runs on the worker thread, so listeners are called there and not on the main thread.
     */
    private synchronized void onPrepared(Object object){
        Log.d(TAG, "onPrepared");
        // When reset cleared both sources while the decode was running, the result is dropped and
        // no callback fires.
        if(mPath == null && mFd == null)
            return;
        if(object instanceof Bitmap){
            mBitmap = (Bitmap) object;
            if(mOnPreparedListener != null){
                mOnPreparedListener.onPrepared(this);
            }
        }else{
            if(mOnErrorListener != null){
                mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, (Integer) object);
            }
        }
    }

    /**
     * Runs on the main thread, posted by start; it shows the bitmap and reports rendering start
     * with extra 0.
     */
    private synchronized void begin(){
        if(mImageView != null){
            mImageView.setImageBitmap(mBitmap);
        }
        if(mOnInfoListener != null){
            mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    /**
     * Completion fires only while timing is active; after stop has zeroed mStartTime, this just
     * clears the view. The elapsed time is kept in mPauseTime, so getCurrentPosition still returns
     * it when mStartTime is 0.
     */
    private synchronized void finish(){
        Log.d(TAG, "finish");
        if(mImageView != null){
            mImageView.setImageBitmap(null);
        }
        if(mStartTime != 0){
            mPauseTime = SystemClock.uptimeMillis() - mStartTime;
            mStartTime = 0;
            if(mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(this);
        }
    }

    /**
     * A value of 0 or less means no automatic completion and a reported duration of -1.
     */
    public synchronized void setDuration(int duration){
        Log.d(TAG, "setDuration " + duration);
        mDuration = duration;
    }

    @Override
    public synchronized void start() throws IllegalStateException {
        Log.d(TAG, "start");
        // Three cases: a fresh start stamps the time now; a resume pushes the start forward by the
        // time spent paused; a start while already playing keeps the timing. Example: start at
        // 1000 and pause at 4000; resuming at 6000 gives start 3000, so the position is still
        // 3000.
        if(mStartTime == 0){
            mStartTime = SystemClock.uptimeMillis();
            mPauseTime = 0;
        }else if(mPauseTime != 0){
            mStartTime += (SystemClock.uptimeMillis() - mPauseTime);
            mPauseTime = 0;
        }
        sUiHandler.post(new Runnable() {
            @Override
            public void run() {
                begin();
            }
        });
        if(mDuration > 0){
            // postAtTime uses the uptime base, so with start 3000 and duration 5000 completion
            // fires at uptime 8000.
            sUiHandler.postAtTime(mFinishRunnable, mStartTime + mDuration);
        }
    }

    @Override
    public synchronized void stop() throws IllegalStateException {
        Log.d(TAG, "stop");
        // Only acts after a successful prepare. The scheduled finish is replaced by an immediate
        // one to clear the view; mStartTime is already 0 by then, so no completion callback fires.
        if(mBitmap != null){
            mBitmap = null;
            if(mStartTime != 0){
                mPauseTime = SystemClock.uptimeMillis() - mStartTime;
                mStartTime = 0;
                sUiHandler.removeCallbacks(mFinishRunnable);
                sUiHandler.post(mFinishRunnable);
            }
        }
    }

    @Override
    public synchronized void pause() throws IllegalStateException {
        // An absolute uptime is stored here, unlike finish and stop, which store an elapsed time;
        // start relies on that difference to compute the paused span.
        mPauseTime = SystemClock.uptimeMillis();
        sUiHandler.removeCallbacks(mFinishRunnable);
    }

    @Override
    public synchronized int getVideoWidth() {
        // -1 is returned until a bitmap has been decoded or after it has been dropped.
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public synchronized int getVideoHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }

    @Override
    public synchronized int getDuration() {
        return mDuration > 0 ? mDuration : -1;
    }

    @Override
    public synchronized void release() {
        Log.d(TAG, "release");
        // Reset runs first so that the timer, view and sources are cleared before the base player
        // is released.
        reset();
        super.release();
    }

    @Override
    public synchronized int getCurrentPosition() {
        // While running: now minus start; while paused: the fixed time of the pause minus start.
        return (int) (mPauseTime == 0 ? SystemClock.uptimeMillis() - mStartTime : mPauseTime - mStartTime);
    }

    @Override
    public synchronized void reset() {
        Log.d(TAG, "reset");
        // Stop only has an effect with a bitmap, so it is skipped otherwise; the sources are then
        // cleared so any pending onPrepared is dropped.
        if(mBitmap != null)
            stop();
        mFd = null;
        mPath = null;
        super.reset();
    }

    @Override
    public String[] getCaps() {
        return null;
    }

    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        return null;
    }

    @Override
    public synchronized void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public synchronized void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public synchronized void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public synchronized void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public synchronized void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public synchronized void seekTo(int msec) throws IllegalStateException {
        sUiHandler.removeCallbacks(mFinishRunnable);
        // Whether playback is running has to be read before mStartTime is rewritten.
        boolean playing = mStartTime != 0 && mPauseTime == 0;
        // The start is moved back so that the position equals msec. Example: seekTo(2000) at
        // uptime 10000 gives start 8000; when paused, the pause time becomes 10000, so the
        // position stays 2000.
        mStartTime = SystemClock.uptimeMillis() - msec;
        if(mPauseTime != 0){
            mPauseTime = mStartTime + msec;
        }
        // The completion is rescheduled only while playing; a paused player reschedules it on its
        // next start.
        if(playing && mDuration > 0){
            sUiHandler.postAtTime(mFinishRunnable, mStartTime + mDuration);
        }
        if(mOnSeekCompleteListener != null){
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {}

    @Override
    public int getAudioSessionId() {
        // No audio session exists, so 0 is returned.
        return 0;
    }

    @Override
    public void addTimedTextSource(String path, String mimeType) throws IOException, IllegalArgumentException, IllegalStateException {}

    @Override
    public void selectTrack(int index) throws IllegalStateException {}

    @Override
    public void deselectTrack(int index) throws IllegalStateException {}

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {}

    @Override
    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener) {}
}
