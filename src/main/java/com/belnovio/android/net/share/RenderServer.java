/*
 * Controls playback of one stream on a UPnP renderer, forwarding start, seek, play, pause, stop
 * and volume calls to native helpers with the control point, UDN and connection id. A non-zero
 * connection id marks an active session: StartRendering sets it and stopRendering clears it.
 * Volume changes also go over the OOB command connection, and with OOB service on, the position
 * comes from setPos instead of native polling.
 */
package com.belnovio.android.net.share;

import com.belnovio.android.util.Utility;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderServer extends UpnpDevice {
	private int mConnectionId = 0;
	private int mCurrentPos = 0;
	private int mCurrentDuration = 0;
	private boolean mUseOOBService = false;
	/**
	 * Weak, so this device does not keep the server alive. StartRendering sets it before any
	 * session id exists, so it is non-null whenever mConnectionId is non-zero.
	 */
	private WeakReference<OOBCommandServer> mOOBServer = null;

	public RenderServer(String deviceUDN, String friendlyName) {
		super(deviceUDN, friendlyName, 2);
	}

	public RenderServer(String deviceUDN, String friendlyName, int value) {
		super(deviceUDN, friendlyName, 2, value);
	}

	public void setUseOOBService(boolean use) {
		mUseOOBService = use;
	}
	
	public boolean isUseOOBService() {
		return mUseOOBService;
	}

	public boolean IsUdnRenderable() {
		return UpnpNativeHelper.IsUdnRenderable(getCP(), getDeviceUDN()) != 0;
	}

	public boolean isRendering() {
		return mConnectionId != 0;
	}

	public int StartRendering(OOBCommandServer oobServer, int type,
			String title, String subtitlePath, String url, String logo,
			int iPos, String audiochannel, int isFavorit, String szDidlUrl) {
		mOOBServer = new WeakReference<OOBCommandServer>(oobServer);
		int ret = UpnpNativeHelper.StartRendering(getCP(), type, getDeviceUDN(),
				title, subtitlePath, url, logo, iPos, audiochannel, isFavorit,
				szDidlUrl);
		// A non-zero result is treated as started: the cached duration is reset and the session id
		// is fetched.
		if (ret != 0) {
			mCurrentDuration = 0;
			mConnectionId = UpnpNativeHelper.RenderingGetConnectionId(getCP(),
					getDeviceUDN());
		}
		return ret;
	}

	public void stopRendering() {
		if (mConnectionId != 0) {
			Utility.runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						UpnpNativeHelper.RenderingStop(getCP(), getDeviceUDN(),
								mConnectionId);
						// After stopping, the OOB handler is detached and its connection closed;
						// if the native stop throws, the id stays set.
						OOBCommandServer oobServer = mOOBServer.get();
						if (oobServer != null) {
							oobServer.setOOBCommandServerHandler(null);
							oobServer.CloseOOBSock();
						}
						mConnectionId = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public int getConnectionId() {
		return mConnectionId;
	}

	public void seekTo(int msec) {
		mCurrentPos = msec;
		UpnpNativeHelper.RenderingSeek(getCP(), getDeviceUDN(), mConnectionId,
				mCurrentPos);
		Utility.LogD("UpnpTrace", "Render server seek to " + msec);
	}

	public void play() {
		UpnpNativeHelper.RenderingPlay(getCP(), getDeviceUDN(), mConnectionId);
	}

	public void pause() {
		UpnpNativeHelper.RenderingPause(getCP(), getDeviceUDN(), mConnectionId);
	}

	public int getDuration() {
		if (mConnectionId != 0) {
			// Caches the first positive duration; zero or negative results are queried again on
			// the next call.
			if (mCurrentDuration > 0) {
				return mCurrentDuration;
			}
			mCurrentDuration = UpnpNativeHelper.RenderingGetDuration(getCP(),
					getDeviceUDN(), mConnectionId);
			return mCurrentDuration;
		}
		return 0;
	}

	public void setPos(int pos) {
		mCurrentPos = pos;
	}

	public int GetPos() {
		if (mConnectionId != 0) {
			// With OOB service on, the position is whatever setPos or seekTo last stored.
			if (isUseOOBService()) {
				return mCurrentPos;
			} else {
				mCurrentPos = UpnpNativeHelper.RenderingGetPos(getCP(),
						getDeviceUDN(), mConnectionId);
				return mCurrentPos;
			}
		}
		return 0;
	}

	public void RenderVolumeRel(int volume) {
		if (!isRendering())
			return;

		OOBCommandServer oobServer = mOOBServer.get();
		// Both channels get the change: the OOB command only when its connection belongs to this
		// session, and the native UPnP call always.
		if (oobServer != null && oobServer.canSendOOBCommand(mConnectionId)) {
			oobServer.SendOOBCommand(createVolumeRelCommand(volume));
		}

		UpnpNativeHelper.RenderingSetVolumeRel(getCP(), getDeviceUDN(),
				mConnectionId, volume);
	}

	private String createVolumeRelCommand(int nVolume) {
		// Example: session 7 and volume -5 give a JSON object with id 7 and vol -5; a JSON error
		// returns null, which SendOOBCommand ignores.
		String strCmd = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", mConnectionId);
			obj.put("vol", nVolume);
			strCmd = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strCmd;
	}
}
