/*
 * Renders decoded video through a native renderer on a GLSurfaceView's GL thread. The view creates
 * an external OES texture, wraps it in a SurfaceTexture and exposes a Surface that a decoder can
 * write into; the frame-available callback sets a flag that the next onDrawFrame consumes by
 * latching the frame before asking the native side to draw. The native handle comes from the
 * VoutGLSurfaceWrap singleton, which is told the current handle. When the EGL context is destroyed
 * the factory frees the handle, texture and surfaces, and onSurfaceCreated rebuilds them for the
 * new context.
 */
package com.belnovio.android.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public final class VideoGLSurfaceView extends GLSurfaceView implements
		SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

	/**
	 * Producer surface for the decoder; null until the first onSurfaceCreated and again after
	 * release or context destruction, so users should wait for OnSurfaceCreate.
	 */
	public Surface					surface				= null;

	/**
	 * Zero means no native renderer exists; drawing is skipped and onSurfaceCreated creates a new
	 * one.
	 */
	private long					nativeHandle		= 0;

	private int[]					textureIds			= new int[1];
	private SurfaceTexture			surfaceTexture;
	/**
	 * Guarded by this, since onFrameAvailable and onDrawFrame can run on different threads.
	 */
	private boolean					frameAvailable		= false;
	private BasePlayer				player				= null;
	private int						useRenderView		= 0;

	public VideoGLSurfaceView(Context context, BasePlayer _player, int useRenderView) {
		super(context);
		this.player = _player;
		this.useRenderView = useRenderView;
		VoutGLSurfaceWrap.getInstance().resetRenderMode();
		nativeHandle = VoutGLSurfaceWrap.getInstance().nativeOnCreate(1, useRenderView);
		VoutGLSurfaceWrap.getInstance().setNativeHandle(nativeHandle);
		EglContextFactory contextFactory = new EglContextFactory(this);
		// GLSurfaceView only accepts the client version and context factory before setRenderer,
		// which also starts the GL thread, so this order is required.
		setEGLContextClientVersion(2);
		setEGLContextFactory(contextFactory);
		setRenderer(this);
	}

	/**
	 * Frees only the producer side and detaches the player; the GL texture and native handle stay
	 * until the context factory destroys the context.
	 */
	public void release() {
		if (surface != null)
			surface.release();
		surface = null;
		if (surfaceTexture != null)
			surfaceTexture.release();
		surfaceTexture = null;
		player = null;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (nativeHandle == 0) {
			nativeHandle = VoutGLSurfaceWrap.getInstance().nativeOnCreate(1, useRenderView);
			VoutGLSurfaceWrap.getInstance().setNativeHandle(nativeHandle);
		}
		// Texture and surfaces are created once per context; destroyContext nulls surfaceTexture,
		// which makes the next context build them again.
		if (surfaceTexture == null) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glGenTextures(1, textureIds, 0);
			// external texture fed by the decoder's SurfaceTexture
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
			surfaceTexture = new SurfaceTexture(textureIds[0]);
			surfaceTexture.setOnFrameAvailableListener(this);
			VoutGLSurfaceWrap.getInstance().nativeSetVideoTexture(nativeHandle, textureIds[0]);
			if (surfaceTexture != null)
				surface = new Surface(surfaceTexture);
		}
		// The player gets the view's SurfaceHolder here; the decoder's target is the separate
		// surface field.
		if (player != null)
			player.OnSurfaceCreate(getHolder());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		VoutGLSurfaceWrap.getInstance().nativeOnSurfaceChanged(nativeHandle, width, height);
		if (player != null)
			player.OnSurfaceChange(getHolder(), width, height);
	}

	/**
	 * Buffer of 16 floats refilled with the head view each frame, so drawing allocates nothing.
	 */
	float[] lastHeadView = new float[16];

	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			// updateTexImage must run on the thread that owns the GL context, so frames are only
			// flagged by the listener and latched here; clearing the flag avoids latching when no
			// new frame came.
			if (frameAvailable) {
				if (surfaceTexture != null)
					surfaceTexture.updateTexImage();
				frameAvailable = false;
			}
		}
		if (nativeHandle != 0) {
			if (VoutGLSurfaceWrap.getInstance().getRenderHelper().isHeadTrackingEnabled()) {
				VoutGLSurfaceWrap.getInstance().getRenderHelper().getLastHeadView(lastHeadView);
				VoutGLSurfaceWrap.getInstance().nativeOnLastHeadView(nativeHandle, lastHeadView);
			}
			VoutGLSurfaceWrap.getInstance().nativeOnDrawFrame(nativeHandle);
		}
	}

	public void onFrameAvailable(SurfaceTexture st) {
		synchronized (this) {
			frameAvailable = true;
		}
	}

	private final class EglContextFactory implements
	GLSurfaceView.EGLContextFactory {
		/**
		 * Attribute key paired with value 2 so the created context is OpenGL ES 2, matching the
		 * version set on the view.
		 */
		private int	EGL_CONTEXT_CLIENT_VERSION	= 0x3098;

		private VideoGLSurfaceView owner = null;
		public EGLContext createContext(EGL10 egl, EGLDisplay display,
				EGLConfig eglConfig) {
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

			return egl.eglCreateContext(display, eglConfig,
					EGL10.EGL_NO_CONTEXT, attrib_list);
		}

		EglContextFactory(VideoGLSurfaceView glview) {
			this.owner = glview;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display,
				EGLContext context) {
			if (owner != null) {
				// Clears the singleton's handle before destroying the native instance so nothing
				// draws with it, then deletes the texture while this context still exists; nulling
				// everything lets onSurfaceCreated rebuild for the next context.
				VoutGLSurfaceWrap.getInstance().setNativeHandle(0);
				VoutGLSurfaceWrap.getInstance().nativeOnDestroy(owner.nativeHandle);
				owner.nativeHandle = 0;
				GLES20.glDeleteTextures(1, owner.textureIds, 0);
				owner.textureIds[0] = 0;
				if (owner.surface != null)
					owner.surface.release();
				owner.surface = null;
				if (owner.surfaceTexture != null)
					owner.surfaceTexture.release();
				owner.surfaceTexture = null;
			}
			// A failed destroy is only logged; the owner's resources were already torn down above.
			if (!egl.eglDestroyContext(display, context)) {
				Log.e("DefaultContextFactory", "display:" + display
				+ " context: " + context);
			}
		}
	}
}
