package com.belnovio.android.partnersdk;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.util.Utility;
import com.youku.player.LoadFailure;
import com.youku.player.PlayerError;
import com.youku.player.PlayerErrorInfo;
import com.youku.player.PlayerMonitor;
import com.youku.player.YoukuVideoPlayer;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.AdvertShow;
import com.youku.player.manager.AdvertType;
import com.youku.player.manager.VideoPlayType;
import com.youku.player.widget.YoukuScreenView;

import java.util.List;
import java.util.Map;

/**
 * The host player of type 5: plays the Youku video id of the source ("vid") in a YoukuVideoPlayer
 * and turns its PlayerMonitor callbacks into the host's notify_playevent messages. Positions are
 * in milliseconds on both sides.
 */
public class YoukuPlayer extends BasePlayer implements PlayerMonitor {
	private static String LOG_TAG = "YoukuPlayer";
	private YoukuVideoPlayer mPlayer = null;
	private YoukuScreenView mScreenView = null;
	private boolean _bIsFirstFrame = true;
	private boolean mIsAdPlaying = false;
	private boolean mIsPaused = false;
	private boolean mCompleted = false;

	protected YoukuPlayer(Context context, final BasePlaySource playSource, final int startPos, OnPlayerEventListener listener) {
		super(context, playSource, listener);
		mPlayer = new YoukuVideoPlayer(context);
		mScreenView = new YoukuScreenView(context);
		mPlayer.setScreenView(mScreenView);
		mPlayer.setPlayerMonitor(this);
		// The play request is posted, so the host holds the player before its first event.
		Utility.postInUIThread(new Runnable() {
			@Override
			public void run() {
				if (mPlayer == null) {
					return;
				}
				String vid = playSource.getExtraValue("vid");
				Log.e(LOG_TAG, "initPlayer->vid:" + vid);
				if (_playerEventListener != null) {
					_playerEventListener.onCreatePlayView(mScreenView);
				}
				PlayItemBuilder item = new PlayItemBuilder(vid);
				item.setStartPosition(startPos > 0 ? startPos : 0);
				mPlayer.setDataSource(item);
				mPlayer.play();
				Message msg = new Message();
				msg.arg1 = PlayerConst.EVENT_MEDIA_BEFORELOAD;
				msg.arg2 = 0;
				sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
			}
		}, 0);
	}

	public void Seek(int pos) {
		if (mPlayer != null) {
			mPlayer.seekTo(pos);
		}
	}

	public int GetPos() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	public int GetDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	public int GetPlayerType() {
		return PlayerConst.TYPE_YOUKU_PLAYER;
	}

	public int GetPlayerState() {
		return 0;
	}

	public boolean isMusic() {
		return false;
	}

	public String getMInfo() {
		return null;
	}

	public String getMState() {
		return null;
	}

	/**
	 * Resumes only a player the user paused; a playing one is left alone.
	 */
	public void Play() {
		if (mPlayer != null && mIsPaused) {
			mPlayer.play();
		}
	}

	public void Pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	/**
	 * The close event is sent before the SDK player is released; afterwards every call is a no-op.
	 */
	@Override
	public void Close() {
		super.Close();
		Message message = new Message();
		message.arg1 = PlayerConst.EVENT_MEDIA_STOP;
		sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, message);
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		mScreenView = null;
		mIsAdPlaying = false;
	}

	/**
	 * OK closes a true-view pre-roll advert once it may be closed; other keys are the host's.
	 */
	public boolean handleKeyEvent(KeyEvent e) {
		if (mPlayer != null && e.getAction() == KeyEvent.ACTION_DOWN
				&& (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || e.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			return mPlayer.canCloseTrueViewAdvert() && mPlayer.closeTrueViewAdvert();
		}
		return false;
	}

	/**
	 * Frame mode 3 (stretch) shows 16:9 over the whole screen; every other mode keeps the video's
	 * own aspect ratio.
	 */
	public void changeFrame(int videoaspect) {
		if (mPlayer != null) {
			mPlayer.setPlayerScreenPercent(100, videoaspect == 3 ? 1 : 0, -1, -1);
		}
	}

	public void changeDefinition(int quality) {
		if (mPlayer != null) {
			mPlayer.changeDefinition(quality);
		}
	}

	public int getCurrentDefinition() {
		return mPlayer != null ? mPlayer.getCurrentDefinition() : 0;
	}

	public List<Integer> getVideoDefinition() {
		return mPlayer != null ? mPlayer.getSupportDefinitions() : null;
	}

	public void startSession(Activity activity) {
		if (mPlayer != null) {
			mPlayer.startSession(activity);
		}
	}

	public void endSession(Activity activity) {
		if (mPlayer != null) {
			mPlayer.endSession(activity);
		}
	}

	private void sendError(String errortype, String errormsg) {
		Message message = new Message();
		message.arg1 = PlayerConst.EVENT_MEDIA_ERROR;
		message.arg2 = -1;
		message.obj = new String[]{errortype, errormsg};
		sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, message);
	}

	private void sendAdEvent(int event) {
		Message msg = new Message();
		msg.arg1 = event;
		msg.arg2 = 0;
		sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
	}

	//PlayerMonitor
	@Override
	public void onStartLoading() {
		Utility.LogE(LOG_TAG, "onStartLoading");
	}

	@Override
	public void onLoadSuccess() {
		Utility.LogE(LOG_TAG, "onLoadSuccess");
	}

	@Override
	public void onLoadFail(LoadFailure failure, Map<?, ?> errorMap) {
		Utility.LogE(LOG_TAG, "onLoadFail:" + failure);
		sendError("LoadError", String.valueOf(failure));
	}

	@Override
	public void onPlayItemChanged(PlayItemBuilder item, int index) {
	}

	@Override
	public void onPreviousNextStateChange(boolean hasPrevious, boolean hasNext) {
	}

	@Override
	public void onPreparing() {
		Utility.LogE(LOG_TAG, "onPreparing");
	}

	/**
	 * The first prepared video (not advert) tells the listener the play started and sends the
	 * first-frame event once.
	 */
	@Override
	public void onPrepared() {
		Utility.LogE(LOG_TAG, "onPrepared");
		if (mIsAdPlaying) {
			return;
		}
		if (_playerEventListener != null && _playSource != null) {
			_playerEventListener.onPlayerPlay(this, _playSource.url);
		}
		if (_bIsFirstFrame) {
			_bIsFirstFrame = false;
			Message p_msg = new Message();
			p_msg.arg1 = PlayerConst.EVENT_MEDIA_FIRSTFRAME;
			p_msg.arg2 = 0;
			sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, p_msg);
		}
	}

	@Override
	public void onPlay() {
		mIsPaused = false;
	}

	@Override
	public void onPause() {
		mIsPaused = true;
	}

	@Override
	public void onStop() {
		Utility.LogE(LOG_TAG, "onStop");
	}

	/**
	 * Completion is reported once, with the duration in ms as arg2.
	 */
	@Override
	public void onComplete() {
		if (!mCompleted) {
			mCompleted = true;
			Message msg = new Message();
			msg.arg1 = PlayerConst.EVENT_MEDIA_END;
			msg.arg2 = GetDuration();
			sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
		}
	}

	@Override
	public void onPlayOver(PlayItemBuilder item) {
	}

	@Override
	public void onSeekComplete() {
		Message message = new Message();
		message.arg1 = PlayerConst.EVENT_MEDIA_SEEKCHANGE;
		message.arg2 = 0;
		sendEvent(PlayerConst.NOTIFY_PLAYEVENT, this, message);
	}

	@Override
	public void onProgressUpdated(int position, int bufferPercentage, int duration) {
	}

	/**
	 * A percent of 0 (buffering started) is sent as -1, as the other players do.
	 */
	@Override
	public void onBuffering(int percentage, boolean needUpdate, int bufferCount) {
		Message msg = new Message();
		msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
		msg.arg2 = percentage == 0 ? -1 : percentage;
		sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
	}

	@Override
	public void onBufferingSize(int size) {
	}

	@Override
	public void onError(PlayerError error, PlayerErrorInfo info, int code) {
		Utility.LogE(LOG_TAG, "onError:" + error + "/" + info + "/" + code);
		sendError(String.valueOf(error), String.valueOf(info));
	}

	@Override
	public void onDecodeChanged(boolean isSystemDecode, int decodeTime, int needUpdate) {
	}

	@Override
	public void onDefinitionChanged(int result) {
	}

	@Override
	public void onLanguageChanged(int result) {
	}

	@Override
	public void onVideoType(VideoPlayType type) {
	}

	@Override
	public void onSkipHeader(int time) {
	}

	@Override
	public void onSkipTail(int time) {
	}

	/**
	 * Advert start and end are each sent once per advert.
	 */
	@Override
	public void onAdvertPlay(AdvertType type, AdvertShow show) {
		if (show == AdvertShow.AD_SHOW_START && !mIsAdPlaying) {
			mIsAdPlaying = true;
			sendAdEvent(PlayerConst.EVENT_AD_SHOW_START);
		} else if (show == AdvertShow.AD_SHOW_COMPLETE && mIsAdPlaying) {
			mIsAdPlaying = false;
			sendAdEvent(PlayerConst.EVENT_AD_SHOW_END);
		}
	}

	@Override
	public void onMidAdvertWillPlay() {
	}

	@Override
	public void onShowPauseAdvert() {
	}

	@Override
	public void onDismissPauseAdvert() {
	}

	@Override
	public void onVideoClick() {
	}
}
