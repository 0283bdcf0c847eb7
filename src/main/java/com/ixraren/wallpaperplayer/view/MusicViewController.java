/*
 * Drives a music view panel: show() binds its child views, then fills in the title, the next-track
 * text and either a visualizer or a lyrics area, while two background threads read metadata and
 * post results back through mHandler. getMediaMetadata posts embedded album art and asks
 * MediaScanner to scan the file, with mHandler as its reply target. mHandler handles message 3000
 * as scan completion and starts getMediaMetadata2, which looks up artist and album through
 * MediaInfoProvider and posts them. Widget updates from those threads happen only in
 * handleMessage. hide() releases the audio effects and resets the lyrics view, and a later show()
 * looks up the views and creates the effects again.
 */
package com.ixraren.wallpaperplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.Log;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.player.PlayTaskManager;
import com.ixraren.wallpaperplayer.player.TaskPlayer;
import com.ixraren.wallpaperplayer.widget.VisualizerView;
import com.ixraren.wallpaperplayer.widget.lrc.LrcView;

import java.util.HashMap;
import java.util.Map;

public class MusicViewController {
	private static final String TAG = MusicViewController.class.getSimpleName();
	public static final int UPDATE_PROGRESS=1;
	public static final int UPDATE_MEDIAMETADATA=2;
	public static final int SHOW_SEEK_VIEW=3;
	public static final int HIDE_SEEK_VIEW=4;
	private static final int UPDATE_MEDIAMETADATA_BITMAP=7;
	private View mView;
	private Context mContext;
	private PlayInfoForUI mBigInfo;
	private LrcView mLrcView;
	private TextView mFileName;
	private TextView mArtist;
	private TextView mAlbum;
	private TextView mNextMusic;
	private ImageView mAlbumImage;
	private VisualizerView mVisualizerView;
	private Visualizer mVisualizer;
	private Equalizer mEqualizer;

	private MediaScanner mMediaScanner =null;
	
	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that constructs
	 * this controller. The worker threads below post here so that widget changes run on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
            case 3000: // media scan completed
                {
                	Log.d(TAG,"SCANNER_COMPLETED");
                	getMediaMetadata2();
                    break;
                }

            case UPDATE_MEDIAMETADATA:
                {
                	Map tempMap = (Map)msg.obj;

                	// A null entry hides the line, which happens only when MediaInfoProvider found
                	// no row. An empty artist or album string from a found row still shows the
                	// label with nothing after it.
                	if(tempMap.get("artist") == null)
                	{
                		mArtist.setVisibility(View.GONE);
                	}
                	else
                	{
                		mArtist.setVisibility(View.VISIBLE);
                		mArtist.setText("演唱者:  " + (String)tempMap.get("artist"));
                	}
                	
                	if(tempMap.get("album") == null)
                	{
                		mAlbum.setVisibility(View.GONE);
                	}
                	else
                	{
                		mAlbum.setVisibility(View.VISIBLE);
                		mAlbum.setText("所属专辑:  " + (String)tempMap.get("album"));
                	}
                	
                    break;
                }
            case UPDATE_MEDIAMETADATA_BITMAP:
            {
            	byte[] art = (byte[])msg.obj;
            	// Null art arrives when the file has no embedded picture or the retriever failed,
            	// and it clears any image left from a previous track.
            	if (art == null || art.length == 0) {
            		mAlbumImage.setImageBitmap(null);
	            } else {
	                Bitmap bitmap = BitmapFactory.decodeByteArray(
	                		art, 0, art.length);
	                mAlbumImage.setImageBitmap(bitmap);
	            }
                break;
            }

            default:
                break;
        }
        }
	};
	
	/**
	 * Only stores references. Views are not looked up until show() calls initView, so the view
	 * fields are null before the first show().
	 */
	public MusicViewController(Context context, View container, PlayInfoForUI BigInfo) {
		mView = container;
		mContext = context;
		mBigInfo = BigInfo;
	}
	
	private void getMediaMetadata2()
    {
    	Thread t = new Thread(new Runnable() {
    	     public void run() {
    	    	 
    			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    			String path = mBigInfo.mProgram.getPropDef(PlayProgram.PROP_PLAY_URL, "");
    			if(path.startsWith("file://")) {path = path.substring(7);}
    			
    			try {
    				mmr.setDataSource(path);
    				String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
    				Log.d(TAG,"album:" + album);
    				String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
    				Log.d(TAG,"artist:" + artist);
    				
    			} catch (IllegalArgumentException ex) {
    				Log.w(TAG,"getMediaMetadata2",ex);
    			} catch (IllegalStateException ex) {
    				Log.w(TAG,"getMediaMetadata2",ex);
    			} catch (RuntimeException ex) {
    				Log.w(TAG,"getMediaMetadata2",ex);
    			} finally {
    				// The map is built and posted in finally, so artist and album are updated even
    				// when the retriever cannot open the file. The retriever's own values are only
    				// logged.
    				MediaInfoProvider mif = new MediaInfoProvider(mContext);
    	    		MediaInfoProvider.MediaInfo temp_mif  = mif.getMediaInfo(path);
    	    		Map tempMap = new HashMap();
    	    		if(temp_mif != null)
    	    		{
    	    			tempMap.put("artist", temp_mif.getMediaArtist());
    	    			tempMap.put("album", temp_mif.getMediaAlbum());
    	    		}
    	    		else
    	    		{
    	    			tempMap.put("artist", null);
    	    			tempMap.put("album", null);
    	    		}
    	    		Message.obtain(mHandler, UPDATE_MEDIAMETADATA, tempMap).sendToTarget(); 
    	    		try {
    					// Release errors are swallowed after the message has already been sent.
    					mmr.release();
    				} catch (RuntimeException ex) {
    				}
    			}

    	     }

    	  });

    	t.start();
    }

	public void hide() {
		mView.setVisibility(View.GONE);
		mView.clearFocus();
		// The effect objects stay attached to the player's audio session until they are released
		// here. The fields keep the released objects, and setupVisualizerFxAndUI creates new ones
		// on the next show().
		if(mVisualizer!=null){
			mVisualizer.release();
		}
		if(mEqualizer!=null){
			mEqualizer.release();
		}
		if(mLrcView !=null)
		{
			mLrcView.reset();
		}
	}

	public boolean show() {
		// initView must run before setupData, which writes to the views and starts a thread that
		// uses mMediaScanner.
		initView();
		setupData();
		mView.setVisibility(View.VISIBLE);
		return true;
	}

	private void setupData() {
		
		getMediaMetadata();
		mFileName.setText(mBigInfo.mProgram.getProp(PlayProgram.PROP_TITLE));
		mNextMusic.setVisibility(View.VISIBLE);
		mNextMusic.setText("下一曲:  " + getNextMusicName());
		mLrcView.setVisibility(View.GONE);
		mVisualizerView.setVisibility(View.VISIBLE);
		setupVisualizerFxAndUI();
	}
	
	protected void setupVisualizerFxAndUI() {
		// Get the size range supported by the Visualizer
		String csrStr;
		String infoStr = "";
		int[] csr = Visualizer.getCaptureSizeRange();
		if (csr != null) {
			csrStr = "CaptureSizeRange: ";
			for (int i = 0; i < csr.length; i++) {
				csrStr += csr[i];
				csrStr += " ";
			}
			infoStr += csrStr;
		}
		int maxCR = Visualizer.getMaxCaptureRate();
		infoStr += "\nMaxCaptureRate: " + maxCR;
		Log.d(TAG, "getAudioSessionId() = "
				+ String.valueOf(mBigInfo.mInfo.getPropDef(PlayInfo.PROP_AUDIO_SESSION_ID, 0)));
		// An audio session id of 0 is treated as no session to attach to, so the lyrics view is
		// shown in place of the visualizer.
		if (mBigInfo.mInfo.getPropDef(PlayInfo.PROP_AUDIO_SESSION_ID, 0) == 0) {
			mLrcView.setVisibility(View.VISIBLE);
			mVisualizerView.setVisibility(View.GONE);
		} else {
			// Create the Visualizer object and attach it to the audio session.
			mVisualizer = new Visualizer(
					mBigInfo.mInfo.getPropDef(PlayInfo.PROP_AUDIO_SESSION_ID, 0));
			mVisualizer.setCaptureSize(512);
			// The capture rate is half the maximum, and the flags request FFT data but not
			// waveform, so onFftDataCapture is the callback that feeds the view. Both callbacks
			// pass the raw bytes to updateVisualizer.
			mVisualizer.setDataCaptureListener(
					new Visualizer.OnDataCaptureListener() {
						public void onWaveFormDataCapture(Visualizer visualizer,
								byte[] bytes, int samplingRate) {
							mVisualizerView.updateVisualizer(bytes);
						}

						public void onFftDataCapture(Visualizer visualizer,
								byte[] bytes, int samplingRate) {
							mVisualizerView.updateVisualizer(bytes);
						}
					}, maxCR / 2, false, true);
			mVisualizer.setEnabled(true);

			// get an equalizer controller
			mEqualizer = new Equalizer(
					0,
					mBigInfo.mInfo.getPropDef(PlayInfo.PROP_AUDIO_SESSION_ID, 0));
			// enable the equalizer controller
			mEqualizer.setEnabled(true);
		}
	}
	
	private String getNextMusicName() {
		String vistor = "";
		PlayPackage playpackage = mBigInfo.mPackage;
		int curfileId = playpackage.getPropDef(PlayPackage.PROP_START_INDEX, 0);
		// Converting the enum to its ordinal and back yields the same VisitMethod.
		int i = playpackage.getPropDef(PlayPackage.PROP_VISIT_METHOD, PlayPackage.VisitMethod.SEQUENCE).ordinal();
		switch (PlayPackage.VisitMethod.values()[i]) {
		case SEQUENCE: //顺序播放
			// Sequence mode wraps to the start: with start index 4 and 5 programs, the next index
			// is (4 + 1) % 5 = 0. A package with no programs makes the modulo throw
			// ArithmeticException.
			curfileId = (curfileId + 1) % playpackage.getProgramCount();
			vistor = playpackage.getProgram(curfileId).getProp(PlayProgram.PROP_TITLE);
			break;
		case RANDOM: //随机播放
			vistor = "随机播放";
			break;
		// Any other visit method shows the current program's title.
		default:
			vistor = playpackage.getProgram(curfileId).getProp(PlayProgram.PROP_TITLE);
			break;
		}
		return vistor;
	}
    
    private void getMediaMetadata() 
    {
    	Thread t = new Thread(new Runnable() {
    	     public void run() {
    			byte[] art = null;
    			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    			try {
    				String path = mBigInfo.mProgram.getPropDef(PlayProgram.PROP_PLAY_URL, "");
    				Log.d(TAG,"play path = " + path);
    				if(path.startsWith("file://")) {path = path.substring(7);}
    				// mHandler is passed as the scan's reply target, and mHandler answers message
    				// 3000 by starting getMediaMetadata2.
    				mMediaScanner.scanFile(path, null, mHandler);

    				mmr.setDataSource(path);
    				// The embedded picture bytes are kept for the handler; the other fields read
    				// below are only logged.
    				art = mmr.getEmbeddedPicture();
    				String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    				Log.d(TAG,"title:" + title);
    				String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
    				Log.d(TAG,"album:" + album);
    				String mime =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
    				Log.d(TAG,"mime:" + mime);
    				String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
    				Log.d(TAG,"artist:" + artist);
    				String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    				Log.d(TAG,"duration:" + duration);
    				String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
    				Log.d(TAG,"bitrate:" + bitrate);
    				String date = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
    				Log.d(TAG,"date:" + date);
    				
    			} catch (IllegalArgumentException ex) {
    				Log.w(TAG,"getMediaMetadata",ex);
    			} catch (IllegalStateException ex) {
    				Log.w(TAG,"getMediaMetadata",ex);
    			} catch (RuntimeException ex) {
    				Log.w(TAG,"getMediaMetadata",ex);
    			} finally {
    				// The art message is sent in finally, so the image is updated, or cleared with
    				// null, even when the retriever throws. Errors from sending or releasing are
    				// ignored.
    				try {
    					Message.obtain(mHandler, UPDATE_MEDIAMETADATA_BITMAP, art).sendToTarget(); 
    					mmr.release();
    				} catch (RuntimeException ex) {
    				}
    			}

    	     }

    	  });

    	t.start();
    }
    
	private void initView() {
		mVisualizerView = (VisualizerView) mView.findViewById(R.id.visualizer);
		mLrcView = (LrcView) mView.findViewById(R.id.lrcView);
		mFileName = (TextView) mView.findViewById(R.id.file_name);
		mArtist = (TextView) mView.findViewById(R.id.artist);
		mAlbum = (TextView) mView.findViewById(R.id.album);
		mAlbumImage = (ImageView) mView.findViewById(R.id.album_image);
		mNextMusic = (TextView) mView.findViewById(R.id.next_music);
		// A new MediaScanner is made on each show(), before setupData starts the thread that uses
		// it.
		mMediaScanner = new MediaScanner(mContext);
	}

	public boolean isShow() {
		return mView.getVisibility() == View.VISIBLE;
	}

	public PlayStatus getCurPalyStatus()
	{
		// Returns null when no task player is current.
		TaskPlayer tp = PlayTaskManager.getInstance().getCurrentTaskPlayer();
		return tp != null ? tp.getStatus() : null;
	}
}
