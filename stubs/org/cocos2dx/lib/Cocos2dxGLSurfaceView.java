package org.cocos2dx.lib;

/*
 * Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView). The engine
 * draws from native code that is not here, so no renderer is set; the events queued for the GL
 * thread run in order on a thread of their own, which ends when the view leaves its window.
 */

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private final HandlerThread mGLThread = new HandlerThread("GLThread");
	private final Handler mGLHandler;

	public Cocos2dxGLSurfaceView(Context context) {
		this(context, null);
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGLThread.start();
		mGLHandler = new Handler(mGLThread.getLooper());
		setFocusableInTouchMode(true);
	}

	@Override
	public void queueEvent(Runnable r) {
		mGLHandler.post(r);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mGLThread.quitSafely();
	}
}
