package com.youku.jni;

import android.view.SurfaceView;

/**
 * The native library's own system-player path: it draws into the surface it is handed.
 */
public class SystemPlayer {
	public static native void Uim_Set_Player_Surface(SurfaceView view);
}
