package com.belnovio.android.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class BasePlayer {
	/**
	 * Starting value of _playCount; Play fires its callbacks only while the counter equals this
	 * value, so they fire at most once per instance.
	 */
	private static final int PLAY_COUNT = 1;
	protected OnPlayerEventListener _playerEventListener = null;
	/**
	 * The player reported to listener callbacks. It stays null until setPlayer is called, Play
	 * skips its callbacks while it is null, and Close clears it.
	 */
	protected BasePlayer _self = null;
	public SurfaceView _videosurface = null;
	
	/**
	 * Static, so it is shared by every player. It holds the last file name OnMediaCapture tried to
	 * write, and is set even when the save fails.
	 */
	public static String iconPath;
	public int _windowWidth = 0;
	public int _windowHeight = 0;
	public int _videoWidth = 0;
	/**
	 * Horizontal stretch factor applied to _videoWidth in SetVideoAspect; 1.0 leaves the width
	 * unchanged.
	 */
	public double _videoSAR = 1.0;
	public int _videoHeight = 0;
	/**
	 * Becomes 2 after the first Play, and nothing here sets it back.
	 */
	private int _playCount = PLAY_COUNT;
	protected BasePlaySource _playSource = null;
	public boolean _isLiveStream = false;
	/**
	 * Set by Close; nothing in this class clears it.
	 */
	protected boolean _isClosed = false;
	protected String _real_videofile = null;
	
	public abstract int GetPlayerType();
	public abstract int GetDuration();
	public abstract int GetPos();
	public abstract void Seek(int nPos);
	public abstract int GetPlayerState();
	public abstract boolean isMusic();
	public abstract String getMState();
	public abstract String getMInfo();
	protected MessagePasser _passer = null;

	public static BasePlayer Create(Context context, String playurl, String videofile, int playerType, boolean isNetWork, boolean usePlugin, OnPlayerEventListener eventListener,  boolean acceptptest, int preloadTime, boolean preloadingEnable, String tempPath, boolean hwDisabled, String parserplugin) {
		Utility.LogD("SystemPlayer", "Url:" + playurl);
		BasePlaySource playSource = new BasePlaySource();
		playSource.originalUrl = playurl;
		playSource.url = playurl;
		// Forcing type 0 here, before the branch, means whichever player gets built receives type
		// 0.
		if (hwDisabled) {
			playerType = 0;
		}
		if (usePlugin) {
			return new NativePlayer(context, playSource, videofile, playerType, preloadingEnable, tempPath, hwDisabled, parserplugin, eventListener);
		} else {
			return new DirectPlayer(context, playSource, videofile, playerType, isNetWork, acceptptest, preloadTime, tempPath, hwDisabled, eventListener);
		}
	}
	
	public static BasePlayer Create(Context context, OnPlayerEventListener eventListener, BasePlaySource playSource, int playerType, boolean usePlugin, boolean hwDisabled) {
		return Create(context, playSource, null, playerType, false, usePlugin, eventListener, false, 1, false, BaseSetting.getTempPath(), hwDisabled, null);
	}
	
	public static BasePlayer Create(ArrayList<IParseSource> parser, Context context, BasePlaySource playSource, String videofile, int playerType, boolean isNetWork, boolean usePlugin, OnPlayerEventListener eventListener,  boolean acceptptest, int preloadTime, boolean preloadingEnable, String tempPath, boolean hwDisabled, String parserplugin) {
		return null;
	}
	
	public static BasePlayer Create(Context context, BasePlaySource playSource, String videofile, int playerType, boolean isNetWork, boolean usePlugin, OnPlayerEventListener eventListener,  boolean acceptptest, int preloadTime, boolean preloadingEnable, String tempPath, boolean hwDisabled, String parserplugin) {
		Utility.LogD("SystemPlayer", "Url:" + (playSource == null ? null : playSource.url));
		if (playSource.url != null && playSource.url.startsWith("mp4://")) {
			return new SegPlayer(context, playSource, eventListener, playerType);
		}
		if (hwDisabled)
			playerType = 0;
		if(usePlugin){
			return new NativePlayer(context, playSource, videofile, playerType, preloadingEnable, tempPath, hwDisabled, parserplugin, eventListener);
		}else
			return new DirectPlayer(context, playSource, videofile, playerType, isNetWork, acceptptest, preloadTime, tempPath, hwDisabled, eventListener);
	}
	
	public static BasePlayer Create(Context context, BasePlaySource playSource, String videofile, int playerType, boolean isNetWork, boolean usePlugin, OnPlayerEventListener eventListener,  boolean acceptptest, int preloadTime, boolean preloadingEnable, String tempPath, boolean hwDisabled, String parserplugin, MessagePasser passer) {
		Utility.LogD("SystemPlayer", "Url:" + (playSource == null ? null : playSource.url));
		if (hwDisabled)
			playerType = 0;
		if(usePlugin){
			return new NativePlayer(context, playSource, videofile, playerType, preloadingEnable, tempPath, hwDisabled, parserplugin, eventListener, passer);
		}else
			return new DirectPlayer(context, playSource, videofile, playerType, isNetWork, acceptptest, preloadTime, tempPath, hwDisabled, eventListener, passer);
	}
	
	/**
	 * Takes the Display from the Activity when context is one, and otherwise from
	 * Utility.getContext(). The longer side becomes the width, so a 1080x1920 portrait display
	 * gives _windowWidth 1920 and _windowHeight 1080 in any orientation.
	 */
	public BasePlayer(Context context, BasePlaySource playSource, OnPlayerEventListener eventListener){
		_playSource = playSource;
		_playerEventListener = eventListener;
		android.view.Display disp = null;
    	if(context instanceof Activity){
    		disp = ((Activity)context).getWindowManager().getDefaultDisplay();
    	}else{
			WindowManager wm = (WindowManager)Utility.getContext().getSystemService(Context.WINDOW_SERVICE);
    		disp = wm.getDefaultDisplay();
    	}
		_windowWidth = Math.max(disp.getWidth(), disp.getHeight());
		_windowHeight = Math.min(disp.getWidth(), disp.getHeight());
	}
	
	/**
	 * Same as the constructor above, but also stores the passer; while it is set, sendEvent no
	 * longer notifies ObserverManager.
	 */
	public BasePlayer(Context context, BasePlaySource playSource, OnPlayerEventListener eventListener, MessagePasser passer){
		_passer = passer;
		_playSource = playSource;
		_playerEventListener = eventListener;
		android.view.Display disp = null;
    	if(context instanceof Activity){
    		disp = ((Activity)context).getWindowManager().getDefaultDisplay();
    	}else{
    		WindowManager wm = (WindowManager)Utility.getContext().getSystemService(Context.WINDOW_SERVICE);
    		disp = wm.getDefaultDisplay();
    	}
		_windowWidth = Math.max(disp.getWidth(), disp.getHeight());
		_windowHeight = Math.min(disp.getWidth(), disp.getHeight());
	}

	/**
	 * On the first call only, asks the listener to size the view, then reports play with the
	 * current url. The counter advances even when the listener or _self is null, so a Play before
	 * setPlayer loses these callbacks for good.
	 */
	public void Play(){
		if (_playCount == 1) {
			if(_playerEventListener != null && _self != null){
				this._playerEventListener.onSetVideoAspect(this._self);
				this._playerEventListener.onPlayerPlay(_self, _playSource.url);
			}
			_playCount = _playCount + 1;
		}
	}
	public void Pause(){}
	public void setPlayer(BasePlayer mPlayer) {
		this._self = mPlayer;
	}
	public void SetPreloadingHandle(int videoPreloadingEventHandle) {}
	
	/**
	 * The P2P stop runs only when the plugin exists, the source has a non-empty originalUrl and
	 * the plugin claims the source. After the listener is told, it and _self are dropped, so a
	 * second Close makes no callback.
	 */
	public void Close(){
		_isClosed = true;
		
		P2PPlayerPluginManager p2PPlugin = PluginFactory.single().getP2PPlugin();
		if (p2PPlugin != null && _playSource!=null && !TextUtils.isEmpty(_playSource.originalUrl) && p2PPlugin.isP2PPlaySource(_playSource)){
			p2PPlugin.stopP2PPlayer(_playSource);
		}

		if(_playerEventListener != null)
			this._playerEventListener.onPlayerClose();
		this._playerEventListener = null;
		_self = null;
	}
	
	/**
	 * Does nothing until _videoHeight is positive. With a 1920x1080 window (1.78) and a 640x480
	 * video at SAR 1 (1.33), the window is wider, giving 1440x1080. A 2.35 video instead gives
	 * 1920x(1920/2.35), which truncates to 817. The layout is applied only when _videosurface
	 * exists.
	 */
	public void SetVideoAspect(){
        if(_videoHeight > 0){
        	double windowRatio = _windowWidth /(double)_windowHeight;
        	double videoRatio = _videoHeight > 0 ? _videoWidth*_videoSAR / _videoHeight : 0;
        	LinearLayout.LayoutParams lp = null;
        	if (windowRatio > videoRatio){
            	lp = new LinearLayout.LayoutParams((int)(videoRatio*_windowHeight),_windowHeight);
            }else{
            	lp = new LinearLayout.LayoutParams(_windowWidth,(int)(_windowWidth/videoRatio));
            }
        	if (_videosurface != null) {
        		_videosurface.setLayoutParams(lp);
        	}
        }
	}
	
	public boolean hasBufferingEvent(){
		return true;
	}
	
	public void OnSurfaceCreate(SurfaceHolder holder){
	}
	
	public void OnSurfaceChange(SurfaceHolder holder, int width, int height){
	}
	
	/**
	 * Reads every capture property and the bits before CaptureClose, so the handle is released
	 * before any decoding. The bits are read as RGB_565 (2 bytes per pixel), so a buffer smaller
	 * than width*height*2 makes copyPixelsFromBuffer throw, and the catch returns null. When sar
	 * is not 1 the width is scaled; for example 640 wide at sar 1.5 becomes 960.
	 */
	public Bitmap getCaptureBitmap(){
		int captureHandle = this.Capture();
		int width;
		int height;
		double sar;
		byte[] bits;
		
		Bitmap capturebmp = null;
		width = this.CaptureWidth(captureHandle);
		height = this.CaptureHeight(captureHandle);
		sar = this.CaptureSAR(captureHandle);
		bits = null;
		bits = this.CaptureBits(captureHandle);
		this.CaptureClose(captureHandle);
		if (bits != null) {
			try 
			{
				capturebmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				ByteBuffer bb = ByteBuffer.wrap(bits);
				capturebmp.copyPixelsFromBuffer(bb);
				if(sar != 1.0f)
					capturebmp = Utility.resizeBitmap(capturebmp, (int)(width*sar), height);
			}
			catch (Exception e) {
				if (capturebmp != null) {
					capturebmp.recycle();
					capturebmp = null;
				}
			}
		}
		return capturebmp;
	}
	
	/**
	 * Decodes at the captured size. It resizes to the requested width and height only when sar is
	 * not 1; otherwise the bitmap keeps the captured size.
	 */
	public Bitmap getCaptureBitmap(int width, int height){
		int captureHandle = this.Capture();
		int w;
		int h;
		double sar;
		byte[] bits;
		
		Bitmap capturebmp = null;
		w = this.CaptureWidth(captureHandle);
		h = this.CaptureHeight(captureHandle);
		sar = this.CaptureSAR(captureHandle);
		bits = null;
		bits = this.CaptureBits(captureHandle);
		this.CaptureClose(captureHandle);
		if (bits != null) {
			try 
			{
				capturebmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				ByteBuffer bb = ByteBuffer.wrap(bits);
				capturebmp.copyPixelsFromBuffer(bb);
				if(sar != 1.0f)
					capturebmp = Utility.resizeBitmap(capturebmp, width, height);
			}
			catch (Exception e) {
				if (capturebmp != null) {
					capturebmp.recycle();
					capturebmp = null;
				}
			}
		}
		return capturebmp;
	}
	
	/**
	 * Creates capturePath with a single-level mkdir if it is missing, then writes, for example,
	 * "/sdcard/shots/moli-<millis>.png". The bitmap is recycled on every path after a capture, and
	 * the method returns true only when Utility.saveBitmap reports success.
	 */
	public boolean OnMediaCapture(String capturePath){
		Bitmap capturebmp = this.getCaptureBitmap();
		if (capturebmp != null) {
			if (capturebmp != null) {
				File file = new File(capturePath);
				if (!file.exists())
					file.mkdir();
				String filename = capturePath
						+ "/" + "moli-"
						+ String.valueOf(System.currentTimeMillis()) + ".png";
				iconPath = filename;
				try {
					if (Utility.saveBitmap(capturebmp, filename)) {
						capturebmp.recycle();
						return true;
					}else{
						capturebmp.recycle();
						return false;
					}
				} catch (IOException e) {
					capturebmp.recycle();
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public boolean IsSupportMethod(String method){
		return false;
	}
	
	public int getMediaHandle() { return 0; }
	
	/**
	 * Capture-family defaults: handle 0, zero size, SAR 1 and null bits, so the base
	 * getCaptureBitmap returns null. Subclasses must override these together for capture to work.
	 */
	public int Capture(){
		return 0;
	}
	
	public int CaptureWidth(int captureHandle){
		return 0;
	}
	
	public int CaptureHeight(int captureHandle){
		return 0;
	}
	
	public double CaptureSAR(int captureHandle){
		return 1.0f;
	}
	
	public byte[] CaptureBits(int captureHandle){
		return null;
	}
	
	public void CaptureClose(int captureHandle){
	}
	
	public float GetRate(){
		return 1.0f;
	}
	
	public void SetRate(float rate){
	}
	
	public String getMFormat(){
		return null;
	}
	
	public byte[] GetAudioTracks(){
		return null;
	}
	
	public int GetAudioStereo(){
		return 0;
	}
	
	public void SetAudioStereo(int stereo_layout){
	}
	

	public String getRealFilename() {
		return _real_videofile;
	}
	
	public int GetAudioTrack(){
		return 0;
	}

	public void SetAudioTrack(int channel){
	}
	
	public byte[] GetSubtitleTracks(){
		return null;
	}
	
	public int GetSubtitleTrack(){
		return 0;
	}
	
	public void SetSubtitleTrack(int show){
	}
	
	public void setNetwork(boolean enabled) {}
	
	public void setSeekMode(boolean enabled) {}
	
	public void SeekPreview(boolean enabled, int pos){}
	
	public void setStepMode(boolean enabled) {}
	
	public void Step(boolean forward) {}
	
	public void setBufferingThreshhold(int min_buffers) {}
	
	public void newReconnectLiveSource() {}
	
	/**
	 * With no passer, the event is broadcast through the ObserverManager singleton.
	 */
	protected void sendEvent(String notification, Object sender, Object data){
		if (_passer != null){
			// events are not broadcast when a passer is attached
			MessagePasser passer = _passer;
		} else {
			ObserverManager.getInstance().notify(notification, sender, data);
		}
	}
	
	public SurfaceView getSurfaceView(){
		return _videosurface;
	}
	
	public int getVideoWidth(){
		return _videoWidth;
	}
	
	public int getVideoHeight(){
		return _videoHeight;
	}
	
	public int getWindowWidth(){
		return _windowWidth;
	}
	
	public int getWindowHeight(){
		return _windowHeight;
	}
	
	public double getVideoSAR(){
		return _videoSAR;
	}
	
	public boolean check(int event, String data){
		return false;
	}
	
}
