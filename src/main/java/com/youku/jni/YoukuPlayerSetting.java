package com.youku.jni;

/**
 * Settings of the native Youku media player. It renders video into the SurfaceView it is given
 * (render type 0).
 */
public class YoukuPlayerSetting {
    public static final int RENDER_TYPE_SURFACE = 0;

    public static int getRenderType() {
        return RENDER_TYPE_SURFACE;
    }
}
