/*
 * Runs a dedicated thread that copies decoded video frames from a SurfaceTexture into a
 * SphereRenderer and draws them. The constructor starts head tracking and the thread. The thread
 * first sets up the renderer on the given Surface, then creates the SurfaceTexture on the
 * renderer's texture id and releases the latch that getSurfaceTexture waits on. onFrameAvailable,
 * called on another thread, raises a flag under this object's lock; the loop consumes that flag
 * and draws on every pass. pause and start toggle drawing and head tracking, and stop ends the
 * loop so that deinit runs on the same thread.
 */
package com.youku.player.vr;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.os.Build;
import android.view.Surface;

import com.youku.player.base.logger.LG;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoTexture implements OnFrameAvailableListener, Runnable {
    private static final String TAG = "VideoTexture";

    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Volatile because caller threads write these flags while the render loop reads them.
     */
    private volatile boolean mIsRunning;
    private volatile boolean mIsPaused;
    private float[] mVideoTextureTransform;
    private boolean mIsFrameAvailable;
    private SphereRenderer mRender;
    /**
     * Counted down once, by init on the render thread.
     */
    private CountDownLatch mInitEvent;

    public VideoTexture(Surface surface, Context context) {
        mInitEvent = new CountDownLatch(1);
        mSurface = surface;
        mIsRunning = true;
        mIsPaused = false;
        // Holds the 16-float texture transform passed to drawFrame; it keeps the last frame's
        // matrix until a new frame is latched.
        mVideoTextureTransform = new float[16];
        mIsFrameAvailable = false;
        mRender = new SphereRenderer(context);
        mRender.startHeadTracking();
        // init, the draw loop and deinit all run on this thread.
        Thread thread = new Thread(this);
        thread.start();
    }

    public SurfaceTexture getSurfaceTexture() throws InterruptedException {
        // Waits at most 2000 ms and ignores the result, so after a timeout the field may still be
        // null.
        mInitEvent.await(2000, TimeUnit.MILLISECONDS);
        return mSurfaceTexture;
    }

    public void start() {
        mIsPaused = false;
        mRender.startHeadTracking();
    }

    public void stop() {
        mIsRunning = false;
        mRender.stopHeadTracking();
    }

    public void pause() {
        mIsPaused = true;
        mRender.stopHeadTracking();
    }

    public void setBinocular(boolean binocular) {
        mRender.setBinocular(binocular);
    }

    public boolean isBinocular() {
        return mRender.isBinocular();
    }

    public void setSurfaceSize(int width, int height) {
        mRender.setSurfaceSize(width, height);
    }

    public void setDistortionEnabled(boolean enable) {
        mRender.setDistortionEnabled(enable);
    }

    public void setYawPitchOffset(float yaw, float pitch) {
        LG.d(TAG, "setYawPitchOffset yaw : " + yaw + " ,pitch : " + pitch);
        mRender.setYawPitchOffset(yaw, pitch);
    }

    private void init() {
        //prepare the renderer on the render thread
        mRender.init(mSurface);

        //now create the surface texture and bind it with video texture
        mSurfaceTexture = new SurfaceTexture(mRender.getTextureId());
        // The listener is set before countDown, so no frame signal is lost once callers receive
        // the texture.
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mInitEvent.countDown();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void deinit() {
        //runs on the render thread, where init() was called
        mRender.deinit();
        mSurfaceTexture.release();
        mSurfaceTexture.setOnFrameAvailableListener(null);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfacetexture) {
        synchronized (this) {
            // Guarded by the same lock as the check-and-clear in run, so a signal arriving
            // mid-update is not dropped.
            mIsFrameAvailable = true;
        }
    }

    @Override
    public void run() {
        init();

        while (mIsRunning) {
            if (mIsPaused) {
                // While paused the loop keeps spinning without drawing until start or stop.
                continue;
            }

            synchronized (this) {
                if (mIsFrameAvailable) {
                    // Latches the newest frame into the texture; this only happens after a signal.
                    mSurfaceTexture.updateTexImage();
                    mSurfaceTexture.getTransformMatrix(mVideoTextureTransform);
                    mIsFrameAvailable = false;
                }
            }

            // Draws on every pass, reusing the previous transform when no new frame arrived.
            mRender.drawFrame(mVideoTextureTransform);
        }

        // Releases the resources on the thread that created them.
        deinit();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
