/*
 * Holds an external OES texture, its SurfaceTexture and a Surface for a decoder to write into,
 * without owning a view or GL context. createTexture and updateFrame must run on a thread with a
 * current GL context; the frame listener only sets a flag, and updateFrame latches the newest
 * frame once per flag.
 */
package com.belnovio.android.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

public final class VideoTextureHolder implements SurfaceTexture.OnFrameAvailableListener {

	public Surface					surface				= null;

	private int[]					textureIds			= new int[1];
	private SurfaceTexture			surfaceTexture;
	private boolean					frameAvailable		= false;
	public VideoTextureHolder() {
	}

	public void release() {
		if (surface != null)
			surface.release();
		surface = null;
		if (surfaceTexture != null)
			surfaceTexture.release();
		surfaceTexture = null;
	}

	public void createTexture() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glGenTextures(1, textureIds, 0);
		// external texture fed by the decoder's SurfaceTexture
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
		surfaceTexture = new SurfaceTexture(textureIds[0]);
		surfaceTexture.setOnFrameAvailableListener(this);
		if (surfaceTexture != null)
			surface = new Surface(surfaceTexture);
	}
	
	/**
	 * Zero until createTexture has run.
	 */
	public int getTextureId() {
		return textureIds[0];
	}

	/**
	 * Latches at most once per arrived frame, so it can be called on every draw after
	 * createTexture.
	 */
	public void updateFrame() {
		synchronized (this) {
			if (frameAvailable) {
				surfaceTexture.updateTexImage();
				frameAvailable = false;
			}
		}
	}

	public void onFrameAvailable(SurfaceTexture st) {
		synchronized (this) {
			frameAvailable = true;
		}
	}

}
