/*
 * Singleton bridge between Java and a native media engine. It declares native methods for opening,
 * controlling and querying media, caches and capture, and provides Java methods that turn
 * handle-plus-code notifications into android.os.Message events. Each event built by the notify
 * and subtitle methods passes through sendEvent. sendEvent asks the native GetFilename for the
 * handle's name, then hands the Message to the first registered BasePlayer whose check accepts
 * that handle and name, or otherwise to ObserverManager. Players must be registered with add
 * before events can be routed to them. newAudioTrack owns one shared AudioTrack and replaces the
 * previous one on each call.
 */
package com.belnovio.android.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Message;
import android.view.Surface;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class Anchor3JNILib{

	/**
	 * Lazily created by getInstance; the constructor is private, so this is the only instance
	 * built here.
	 */
	private static Anchor3JNILib sInstance = null;
	private boolean mIsInitialized = false;
	/**
	 * Platform API level, captured once in the constructor from Build.VERSION.SDK_INT.
	 */
	public int SDKVersion = 0;
	/**
	 * The single AudioTrack kept by this object; newAudioTrack stops and releases it before
	 * building a replacement, so a track returned earlier is released once newAudioTrack runs
	 * again.
	 */
	public AudioTrack mAudioTrack = null;
	/**
	 * Searched in insertion order by sendEvent; the first player whose check matches wins, so a
	 * later player that would accept the same handle never receives that event.
	 */
	private final ArrayList<BasePlayer> mPlayerList = new ArrayList<BasePlayer>();
	public void add(BasePlayer basePlayer){
		mPlayerList.add(basePlayer);
	}
	
	public void remove(BasePlayer basePlayer){
		mPlayerList.remove(basePlayer);
	}
    /**
     * Maps a notification code to a PlayerConst event in msg.arg1 and, for most codes, copies arg
     * into msg.arg2; code 304 puts the handle there instead and code 300 sets no arg2. The handle
     * is stored as an Integer in msg.obj so sendEvent can route by it. Codes not listed produce no
     * Message and are dropped.
     */
    public void NativeNofify(int handle, int code, int arg){

        Message msg = null;
        switch (code) {
        case 300:
            msg = new Message();
            msg.arg1 = 81;
            break;
        case 301:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_STOP;
            msg.arg2 = arg;
            break;
        case 304:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_END;
            msg.arg2 = handle;
            break;
        case 305:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_ERROR;
            msg.arg2 = arg;
            break;
        case 308:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
            msg.arg2 = arg;
            Utility.LogD("Debug", "bufferingchanged: " + arg);
            break;
        case 310:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_SEEKCHANGE;
            msg.arg2 = arg;
            break;
        case 311:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_CACHECHANGE;
            msg.arg2 = arg;
            Utility.LogD("Debug", "cachechanged: " + arg);
            break;
        case 315:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_BEFORELOAD;
            msg.arg2 = arg;
            break;
        case 316:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_FRAMESTEPLOADING;
            msg.arg2 = arg;
            break;
        case 317:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_FIRSTFRAME;
            msg.arg2 = arg;
            break;
        case 505:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_OPEN;
            msg.arg2 = arg;
            break;
        default:
            break;
        }
        if(msg != null){
            msg.obj = handle;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
        }
	}
    /**
     * Narrower variant of NativeNofify: it logs every call and recognizes only four codes, and
     * here code 300 becomes EVENT_MEDIA_PLAY rather than the value NativeNofify uses. Routing
     * through sendEvent is the same, keyed by the Integer handle in msg.obj.
     */
    public void plNativeNotify(int handle, int code, int arg){

        Message msg = null;
        Utility.LogD("Debug", String.format("plNativeNotify: handle=%d, code=%d, arg=%d", handle, code, arg));
        switch (code) {
        case 300:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_PLAY;
            break;
        case 304:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_END;
            msg.arg2 = handle;
            break;
        case 308:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
            msg.arg2 = arg;
            Utility.LogD("Debug", "bufferingchanged: " + arg);
            break;
        case 311:
            msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_CACHECHANGE;
            msg.arg2 = arg;
            Utility.LogD("Debug", "cachechanged: " + arg);
            break;
        default:
            break;
        }
        if(msg != null){
            msg.obj = handle;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
        }
    }
	/**
	 * Forwards only eventType 0 to the VodPlayer singleton's handler as a Message with what 0,
	 * arg1 copied and the handle in obj; arg2 is ignored. Nothing is sent when getInstance returns
	 * null or for other event types, and unlike the notify methods this bypasses sendEvent and the
	 * player list.
	 */
	public void TrsEvent(int handle, int eventType,int arg1,int arg2) {
		
        VodPlayer trsPlayer = VodPlayer.getInstance();
		switch (eventType) {
		case 0:
			if (trsPlayer != null){
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = arg1;
				msg.obj = handle;
				trsPlayer.handler.sendMessage(msg);
			}
			break;

		default:
			break;
		}
        
	}
	/**
	 * Builds and starts a 16-bit PCM streaming AudioTrack on the music stream and returns it, or
	 * returns null when construction fails. Exactly two channels selects stereo and any other
	 * count selects mono; a non-positive rate falls back to 44100 Hz.
	 */
	public AudioTrack newAudioTrack(int nsamplehz, int nbchannels, int npersamplesize){
		Utility.LogD("NativePlayer", "--- player newAudioTrack");
		// Failures while tearing down the old track are ignored so that a new one can still be
		// built.
		try{
			if (mAudioTrack != null){
				mAudioTrack.stop();
				mAudioTrack.flush();
				mAudioTrack.release();
				mAudioTrack = null;
			}
		}catch(Exception e){
			mAudioTrack = null;
		}

		int audioFormat = nbchannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		if (nsamplehz <= 0)
			nsamplehz = 44100;
		int audiobuffersize = AudioTrack.getMinBufferSize(nsamplehz, audioFormat,
				AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is raised to at least nbchannels times npersamplesize bytes; for example,
		// with 2 channels and 4096, a smaller platform minimum becomes 8192, and the track is then
		// created with twice that, 16384 bytes.
		if (audiobuffersize < nbchannels * npersamplesize){
			audiobuffersize = nbchannels * npersamplesize;
		}
		try{
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					nsamplehz, audioFormat, AudioFormat.ENCODING_PCM_16BIT,
					audiobuffersize * 2, AudioTrack.MODE_STREAM);
		}catch(Exception e){
			mAudioTrack = null;
		}
		// Errors from play are swallowed, so the returned track may exist without playing.
		if (mAudioTrack != null){
			try{
				mAudioTrack.play();
			}catch(Exception e){}
		}
		Utility.LogD("NativePlayer", "--- player newAudioTrack end");
		return mAudioTrack;
	}
	
	/**
	 * Posts a text subtitle with the handle in arg2 and the text in msg.obj; because obj is a
	 * String, not an Integer, sendEvent skips the player lookup and always notifies
	 * ObserverManager observers.
	 */
	public void FeedSubtitle(int handle, String text){
		Utility.LogD("subtitle", "subtitle received");
        Message msg = new Message();
        msg.arg1 = PlayerConst.EVENT_MEDIA_SUBTITLE;
        msg.arg2 = handle;
        msg.obj = text;
        sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
	}

	/**
	 * Parses a little-endian binary subtitle packet into a StringSubtitle or ImgSubtitle and posts
	 * it; msg.obj holds a Subtitle, so delivery goes to ObserverManager rather than a specific
	 * player. Null data, or a packet that fails the length checks, sends nothing. Each getInt
	 * needs four remaining bytes or throws BufferUnderflowException, which is not caught here.
	 */
	public void FeedSubtitleV2(byte[] data){
		Utility.LogD("subtitle", "subtitle received v2");
		if(data!=null){
			Message msg = Message.obtain();
			msg.arg1 = PlayerConst.EVENT_MEDIA_SUBTITLE;
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// The leading int is read only to advance past it; its value is not used.
			buffer.getInt();
			int type = buffer.getInt(); //0 = text, otherwise images
			Subtitle subtitle = null;
			if(type == 0){
				// start and duration are read as signed 32-bit ints and widened to long.
				long start = buffer.getInt();
				long duration = buffer.getInt();
				int length = buffer.getInt();
				// The declared text length must fit in the unread bytes, which keeps the array
				// allocation and the get within the buffer.
				if(length >= 0 && length <= buffer.remaining()){
					byte[] byText = new byte[length];
					buffer.get(byText, 0, byText.length);
					StringSubtitle strSubtitle = new StringSubtitle(byText, start, duration);
					subtitle = strSubtitle;
				}
			}else{
				// Image layout: item count, start and duration, then per item x, y, width, height,
				// a byte length and that many bytes.
				int count = buffer.getInt();
				long start = buffer.getInt();
				long duration = buffer.getInt();
				ImgSubtitle imgSubtitle = new ImgSubtitle(start,duration);
				// subtitle is assigned only inside the loop, so a count of zero or less posts
				// nothing.
				for(int i=0;i<count;i++){
					int x = buffer.getInt();
					int y = buffer.getInt();
					int width = buffer.getInt();
					int height = buffer.getInt();
					int length = buffer.getInt();
					// A bad length discards the whole image subtitle, including items already
					// added, so a partly parsed packet is never posted.
					if(length < 0 || length > buffer.remaining()){
						subtitle = null;
						break;
					}
					byte[]imgData = new byte[length];
					buffer.get(imgData,0,imgData.length);
					ImgSubtitleItem imgSubtitleItem = new ImgSubtitleItem(x,y,width,height,imgData);
					imgSubtitle.items.add(imgSubtitleItem);
					subtitle = imgSubtitle;
				}
			}
			
			if(subtitle!=null){
				msg.obj = subtitle;
				sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
			}
		}
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing Anchor3JNILib, which
	 * newCacheState supplies; getState takes such an object as its last argument.
	 */
	public final class CacheState{

		public int state;
		public int progress;
		public int speed;
		public long duration;
		public long fileLen;
	};

	public CacheState newCacheState(){
		return new CacheState();
	}

	// Dispatches to the player owning the handle, otherwise to all observers
	private void sendEvent(String event, Object sender, Object data){
		boolean handled = false;
		// Only Messages whose obj is an Integer handle are matched against players; anything else,
		// such as the subtitle payloads, goes straight to observers.
		if (data instanceof Message && ((Message) data).obj instanceof Integer) {
			int handle = (Integer) ((Message) data).obj;
			byte[] filename = null;
			// Handle 0 skips the native name lookup, and any Throwable from GetFilename is
			// swallowed, leaving filename null before Utility.bytesToString converts it.
			if (handle != 0) {
				try {
					filename = GetFilename(handle);
				} catch (Throwable e) {}
			}
			String name = Utility.bytesToString(filename);
			Iterator<BasePlayer> iterator = mPlayerList.iterator();
			while (iterator.hasNext()) {
				BasePlayer player = iterator.next();
				if (player.check(handle, name)) {
					player.sendEvent(event, sender, data);
					handled = true;
					// Stops at the first match, so at most one player receives each event.
					break;
				}
			}
		}
		// Falls back to the global observers when no registered player claims the handle.
		if (!handled) {
			ObserverManager.getInstance().notify(event, sender, data);
		}
	}

	private Anchor3JNILib() {
        SDKVersion = android.os.Build.VERSION.SDK_INT;
	}
	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static Anchor3JNILib getInstance(){
		if(sInstance==null)
			sInstance = new Anchor3JNILib();
		return sInstance;
	}
    /**
     * The native methods below have their bodies in native code reached through JNI; most take an
     * int handle as their first argument.
     */
    public native int MediaOpen(String url, double offset, String useragent, String cookie,
    		int nFlags, int err);
    public native void MediaClose(int handle);

    public native int MediaOpen2(String url, double offset, String useragent, String cookie,
    		String referrer, int nFlags, int err);
    
    public native int MediaOpen3(String url, double offset, String useragent, String cookie,
    		String referrer, int nFlags, int err, String httpHeader);
    
    public native void MediaSetSeekMode(int h, int nSeekMode);
    public native void MediaSeekPreview(int h, int nSeekMode, double dTime);
    public native void MediaSetStepMode(int h, int nStepMode);
    public native void MediaSeek(int h, double dTimeMs);
    public native void MediaPlay(int hUri);
    public native void MediaPause(int hUri);
    public native void MediaStep(int h, int nStepCount);
    public native void MediaAbort(int hUri);
    public native void SetAudioTrack(int hUri, int nAudio);
    /**
     * Applies the priority to the calling thread through android.os.Process; any exception is
     * swallowed.
     */
    public void setThreadPriority(int priority){
    	try{
    		android.os.Process.setThreadPriority(priority);
    	}catch(Exception e){}
    }
	public native void SetSurface(int h, Surface surface, int nWidth, int nHeight);
    public native double MediaGetPos(int h);

    public native int MediaGetVideoWidth(int h);
    public native int MediaGetVideoHeight(int h);
    public native double MediaGetVideoSAR(int h);

    public native double MediaGetDuration(int h);

    public native float MediaGetRate(int h);

    public native void MediaSetRate(int h, float rate);

    public native int MediaHasVideo(int h);

    public native int MediaOpenSubtitle(String src, String thirdPartySubtitle, double offset, int headerSize);
    
    public native int TrsOpen(String title, String file, float aspectW, float aspectH,int showWaterMark);

	public native void TrsPause(int handle);

	public native void TrsStop(int handle);

	public native void TrsStart(int handle);

	public native void TrsClose(int handle);

	public native int TrsCanWrok(String uri);

	public native double TrsGetDuration(int handle);

	public native void TrsSeek(int handle, double dblTime);

	public native void TrsGetItemByIndex(int handle, int index, VodList vodlist);
    public native void nativeCancelThread(int h);
	public native int nativeGetCurrentThreadHandle();
	public native void nativeEnableThreadCancel();
	public native void closeCache(int h, int cacheHandle);
	public native void startCache(int h, int cacheHandle);
	public native void stopCache(int h, int cacheHandle);
	public native int openCache(int h, String Uri, String optionString);


	public native int openCache2(int hUri, String url, String useragent, String cookie);
	public native void getState(int h, int cacheId, CacheState state);
	public native void closeManager(int h);
	public native int openManager();

	public native void setBufferSize(int h, int size);
	
	public native int plInfoOpen(int h, String url, int flags);

	public native void plInfoClose(final int h);
    public native double plGetDuration(int h);
	public native int plCapture(int h);
	public native double plGetPos(int h);
   
    public native double plGetSampleAspect(int h);
    public native int plGetVideoWidth(int h);
    public native int plGetVideoHeight(int h);

    public native void plSetNetworkRestrict(int h, int limit);
    public native void plPause(int h);
    public native void plPlay(int h);
    public native int plOpen(int h, String url, double offset, int nFlags, int err);
    public native int plClose(int h);
    public native void plSeek(int h, double dTImeMs);

	public native void plSetSurface(int h, Surface surface);

	//for sub
	public native void SetSubtitleLanguage(String str);
	
	// for capture
	public native int CaptureHeight(int hCapture);
	public native int CaptureWidth(int hCapture);
	public native double CaptureSAR(int hCapture);
	public native byte[] CaptureBits(int hCapture);
	public native void CaptureClose(int hCapture);
	
	// for minfo
	public native int MInfoOpen(String uri);
	public native void MInfoClose(int hMedia);
	public native long MInfoGetDuration(int hMedia);
	public native int MInfoGetBitRate(int hMedia);
	public native int MInfoGetThumnailWidth(int hMedia);
	public native int MInfoGetThumnailHeight(int hMedia);
	public native byte[] MInfoGetThumnailBits(int hMedia);
	public native byte[] MInfoGetMetadata(int hMedia);
	
	public native byte[] getMInfo(int hMedia);
	public native byte[] getMFormat(int hMedia);
	public native byte[] getMState(int hMedia);

	public native int MediaCapture(int h);
	
	public native int GetSubtitleTrack(int hMedia);
	public native int GetAudioTrack(int hMedia);
	public native int GetAudioStereo(int hMedia);
    public native void SetSubtitleTrack(int hMedia, int nStream);
    public native void SetAudioStereo(int hMedia, int nMode);
    public native void SetVideoTrack(int hMedia, int nTrack);
    public native byte[] GetVideoSourcesBitrate(int hMedia);
    public native byte[] GetAudioTracks(int hMedia);
    public native byte[] GetSubtitleTracks(int hMedia);
    public native byte[] GetSubtitleLanguages();
    public native byte[] GetFilename(int h);
	public native void SetSubtitleClock(int hMedia, double dSubClock, boolean bUseExt);
}
