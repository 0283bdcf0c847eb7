/*
 * Drives a window surface through reflection on Surface: its constructor and static transaction
 * calls are reached with ClassWrapper and ObjectWrapper. create must run before the other methods,
 * and destroy drops the wrapped surface.
 */
package com.ixraren.wallpaperplayer.view;

import android.view.Surface;
import android.view.SurfaceSession;

import com.ixraren.player.util.reflect.ClassWrapper;
import com.ixraren.player.util.reflect.ObjectWrapper;

public class SurfaceControl_JellyBean implements ISurfaceControl {

    ObjectWrapper<Surface> mSurface;
    ClassWrapper<Surface> mSurfaceClass = new ClassWrapper<Surface>(Surface.class);

    @Override
    public void create(SurfaceSession session, String name, int
            left, int top, int width, int height) {
        // The OPAQUE constant is read from Surface by reflection. Position, layer and alpha are
        // set inside one transaction, so they take effect together.
        mSurface = new ObjectWrapper<Surface>(Surface.class, session, name, width, height,
                4, mSurfaceClass.get("OPAQUE"));
        mSurfaceClass.invoke("openTransaction");
        mSurface.invoke("setPosition", left, top);
        mSurface.invoke("setLayer", 11000);
        mSurface.invoke("setAlpha", 1.0f);
        mSurfaceClass.invoke("closeTransaction");
    }

    @Override
    public void setRect(int left, int top, int width, int height) {
        mSurfaceClass.invoke("openTransaction");
        mSurface.invoke("setPosition", left, top);
        mSurface.invoke("setSize", width, height);
        mSurfaceClass.invoke("closeTransaction");
    }

    @Override
    public void copyTo(Surface surface) {
        // The target surface is wrapped so its methods can be called by name. The result of
        // isConsumerRunningBehind is not used.
        ObjectWrapper<Surface> s = new ObjectWrapper<Surface>(surface);
        s.invoke("copyFrom", mSurface);
        s.invoke("isConsumerRunningBehind");
    }

    @Override
    public void destroy() {
        mSurface.invoke("destroy");
        // After this, create must run again before setRect or copyTo.
        mSurface = null;
    }
}
