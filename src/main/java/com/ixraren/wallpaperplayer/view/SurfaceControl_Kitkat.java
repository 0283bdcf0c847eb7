/*
 * Places a window surface with SurfaceControl, called directly: create builds it and sets
 * position, layer and alpha in one transaction, setRect moves and resizes it, copyTo points a
 * Surface at it, and destroy releases it.
 */
package com.ixraren.wallpaperplayer.view;

import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceSession;

public class SurfaceControl_Kitkat implements ISurfaceControl {

    private SurfaceControl mSurfaceControl;

    @Override
    public void create(SurfaceSession session, String name, int
            left, int top, int width, int height) {
        mSurfaceControl = new SurfaceControl(session, "SurfaceView", width, height,
                4, 1024);
        SurfaceControl.openTransaction();
        mSurfaceControl.setPosition(left, top);
        mSurfaceControl.setLayer(11000);
        mSurfaceControl.setAlpha(1.0f);
        SurfaceControl.closeTransaction();
    }

    @Override
    public void copyTo(Surface surface) {
        surface.copyFrom(mSurfaceControl);
    }

    @Override
    public void setRect(int left, int top, int width, int height) {
        // The transaction applies the new position and size together.
        SurfaceControl.openTransaction();
        mSurfaceControl.setPosition(left, top);
        mSurfaceControl.setSize(width, height);
        SurfaceControl.closeTransaction();
    }

    @Override
    public void destroy() {
        mSurfaceControl.destroy();
        // The reference is dropped, so create must run again before any other call.
        mSurfaceControl = null;
    }
}
