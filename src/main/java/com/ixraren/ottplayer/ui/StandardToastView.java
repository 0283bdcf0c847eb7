/*
 * Drives a player overlay that shows playback info, a key-hint panel, a loading spinner with
 * network speed, a buffering notice and a last-watched notice, and hides each one after a delay.
 * init inflates the layout and initView looks up every child, by reflected name or by R id
 * depending on AppConfig. The methods share the isActive, isPlayGroupShow and playType flags, and
 * they share the spinner's visibility through isProgressShow, which decides whether the clock
 * stays visible. Every timer goes through one ToastHandler: show methods post delayed messages,
 * the handler hides views when they arrive, and detaching cancels all four kinds. setPlayType
 * should run before startPlay, since both startPlay and showActiveToastView branch on playType.
 */
package com.ixraren.ottplayer.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ixraren.ottplayer.R;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.RUtil;
import com.ixraren.ottplayer.util.TimeUtil;
import com.ixraren.ottplayer.util.VideoUtil;
import com.ixraren.ottplayer.widget.DTextView;
import com.ixraren.ottplayer.widget.PercentRelativeLayout;

import java.lang.ref.WeakReference;

public class StandardToastView extends PercentRelativeLayout {
    private final String TAG = "StandardActiveView";

    private DTextView currentPlay, nextPlay, timeTx, channelTx,speedTx;
    private DTextView okInfo, okText, leftRightInfo, downInfo, menuInfo, menuText;
    private ImageView leftRightImg = null, downImg = null;
    private ViewGroup currentGroup = null, nextGroup = null, playInfoGroup = null, promptGroup = null, activeGroup = null;

    private View toastLastWatchView, toastBufferingView,progressView;

    /**
     * isActive is true while the active panel counts as shown; it is set by
     * showActiveToastView(true) and cleared by a false call or by the dismiss message.
     * isPlayGroupShow turns false only in startPlay's default branch and is restored when the
     * panel is dismissed.
     */
    private boolean isActive = false, isPlayGroupShow = true;
    /**
     * Only 0, 1 and 2 have cases in showWithPlayType; any other value leaves the child views as
     * they were.
     */
    private int playType = 0;

    /**
     * Delay in milliseconds for the active panel's auto-dismiss, used when showActiveToastView
     * receives a null delay.
     */
    private long delayTime = 5000;

    /**
     * The message codes are what-values for ToastHandler, so each kind of delayed dismiss can be
     * cancelled on its own.
     */
    public static final int DISMISS_ROOT_MESSAGE = 100002;
    public static final int DISMISS_TOAST_BUFFERING_MESSAGE = 100004;
    public static final int DISMISS_TOAST_LASTWATCH_MESSAGE = 100003;

    /**
     * Repeating tick: the handler reposts it every 1000 ms until showProgress(false) or detaching
     * removes it.
     */
    public static final int MSG_UPDATE_SPEED = 100005;

    /**
     * Cached text that is copied into currentPlay only when the active panel goes from hidden to
     * shown.
     */
    private String currentTx = "";

    private final ToastHandler mhandler;

    public StandardToastView(Context context) {
        this(context, null);
    }
    public StandardToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The handler is built before init; a no-argument Handler binds to the Looper of the
        // constructing thread, which here is the thread that creates the view.
        mhandler = new ToastHandler(this);
        init();

    }

    private void init() {
        // Picks lookup by resource name at runtime or by compile-time R ids; initView and
        // showLastWatchToast make the same choice.
        if ( AppConfig.config.useReflectResource ) {
            LayoutInflater.from(getContext()).inflate(RUtil.getLayoutId("ottplayer_standard_toast_view"), this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.ottplayer_standard_toast_view, this, true);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "onFocus" + hasFocus);
            }
        });
        // Logs the old and new focused view ids in hex across the whole window tree; it changes no
        // state.
        getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {

            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if(oldFocus != null) {
                    LogUtils.d(TAG, "oldFocus:" + Integer.toHexString(oldFocus.getId()));
                }
                if(newFocus != null) {
                    LogUtils.d(TAG, "--newFocus:" + Integer.toHexString(newFocus.getId()));
                }

            }
        });

        initView();
    }

    private void initView() {
        if ( AppConfig.config.useReflectResource ) {
            currentPlay = (DTextView) findViewById(RUtil.getId("current_play_tx"));
            nextPlay = (DTextView) findViewById(RUtil.getId("next_play_tx"));
            timeTx = (DTextView) findViewById(RUtil.getId("time_tx"));
            channelTx = (DTextView) findViewById(RUtil.getId("channel_tx"));
            speedTx = (DTextView)findViewById(RUtil.getId("speed_tx"));
            okInfo = (DTextView) findViewById(RUtil.getId("ok_text_info"));
            okText = (DTextView) findViewById(RUtil.getId("ok_text"));
            leftRightImg = (ImageView) findViewById(RUtil.getId("left_right_img"));
            leftRightInfo = (DTextView) findViewById(RUtil.getId("left_right_info"));
            downImg = (ImageView) findViewById(RUtil.getId("down_img"));
            downInfo = (DTextView) findViewById(RUtil.getId("down_info"));
            menuText = (DTextView) findViewById(RUtil.getId("menu_text"));
            menuInfo = (DTextView) findViewById(RUtil.getId("menu_info"));
            toastLastWatchView = findViewById(RUtil.getId("toast_lastwatch_view"));
            toastBufferingView = findViewById(RUtil.getId("toast_buffering_view"));
            currentGroup = (ViewGroup) findViewById(RUtil.getId("current_play_linear"));
            nextGroup = (ViewGroup) findViewById(RUtil.getId("next_play_linear"));
            playInfoGroup = (ViewGroup) findViewById(RUtil.getId("play_info_linear"));
            promptGroup = (ViewGroup) findViewById(RUtil.getId("prompt_group"));
            activeGroup = (ViewGroup) findViewById(RUtil.getId("active_group"));
            progressView = findViewById(RUtil.getId("player_title_progress"));
        } else {
            currentPlay = (DTextView) findViewById(R.id.current_play_tx);
            nextPlay = (DTextView) findViewById(R.id.next_play_tx);
            timeTx = (DTextView) findViewById(R.id.time_tx);
            channelTx = (DTextView) findViewById(R.id.channel_tx);
            speedTx = (DTextView)findViewById(R.id.speed_tx);
            okInfo = (DTextView) findViewById(R.id.ok_text_info);
            okText = (DTextView) findViewById(R.id.ok_text);
            leftRightImg = (ImageView) findViewById(R.id.left_right_img);
            leftRightInfo = (DTextView) findViewById(R.id.left_right_info);
            downImg = (ImageView) findViewById(R.id.down_img);
            downInfo = (DTextView) findViewById(R.id.down_info);
            menuText = (DTextView) findViewById(R.id.menu_text);
            menuInfo = (DTextView) findViewById(R.id.menu_info);
            toastLastWatchView = findViewById(R.id.toast_lastwatch_view);
            toastBufferingView = findViewById(R.id.toast_buffering_view);
            currentGroup = (ViewGroup) findViewById(R.id.current_play_linear);
            nextGroup = (ViewGroup) findViewById(R.id.next_play_linear);
            playInfoGroup = (ViewGroup) findViewById(R.id.play_info_linear);
            promptGroup = (ViewGroup) findViewById(R.id.prompt_group);
            activeGroup = (ViewGroup) findViewById(R.id.active_group);
            progressView = findViewById(R.id.player_title_progress);
        }
        setFocusable(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void setChannelText(String text) {
        channelTx.setText(text);
    }

    public void setNextInfo(String text) {
        nextPlay.setText(text);
    }

    /**
     * Applies the layout for the current playType. Only case 2 changes the visibility of downInfo
     * and downImg; cases 0 and 1 change only the label text on downInfo. The clock is hidden only
     * when the spinner is not showing, because the spinner shows the clock with it.
     */
    private void showWithPlayType() {
        switch (playType) {
            case 0:
                if (!isProgressShow())
                    timeTx.setVisibility(View.INVISIBLE);
                nextGroup.setVisibility(View.GONE);
                okInfo.setVisibility(View.VISIBLE);
                okText.setVisibility(View.VISIBLE);
                leftRightImg.setVisibility(View.VISIBLE);
                leftRightInfo.setVisibility(View.VISIBLE);
                downInfo.setText("选集");
                break;
            case 1:
                if (!isProgressShow())
                    timeTx.setVisibility(View.INVISIBLE);
                nextGroup.setVisibility(View.VISIBLE);
                okInfo.setVisibility(View.GONE);
                okText.setVisibility(View.GONE);
                leftRightImg.setVisibility(View.GONE);
                leftRightInfo.setVisibility(View.GONE);
                downInfo.setText("切换频道");
                break;

            case 2:
                if (!isProgressShow())
                    timeTx.setVisibility(View.INVISIBLE);
                nextGroup.setVisibility(View.GONE);
                okInfo.setVisibility(View.GONE);
                okText.setVisibility(View.GONE);
                leftRightImg.setVisibility(View.GONE);
                leftRightInfo.setVisibility(View.GONE);
                downInfo.setVisibility(View.GONE);
                downImg.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Hides the active panel but leaves isActive and any pending dismiss message in place. While
     * isActive is still true, a later showActiveToastView(true, ...) skips its reshow block.
     */
    public void setPlayType(int playType) {
        this.playType = playType;
        activeGroup.setVisibility(View.INVISIBLE);
        showWithPlayType();
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void showPlayInfoGroup(boolean show) {
        playInfoGroup.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCurrentInfo(String tx) {
        currentTx = tx;
    }

    /**
     * Showing only runs the setup block when the panel is not already active. Example: a call with
     * delay 3000, then another call 1 s later, gives one dismiss at 3 s, because the second call
     * does not reschedule. Hiding always cancels the pending dismiss and puts back a play group
     * that startPlay had hidden.
     */
    public void showActiveToastView(boolean isActive,Long delay) {
        if (isActive) {
            if (promptGroup.getVisibility() != View.VISIBLE)
                promptGroup.setVisibility(View.VISIBLE);
            // When startPlay's default branch has cleared isPlayGroupShow, the clock and play info
            // stay as they are.
            if (isPlayGroupShow) {
                if (timeTx.getVisibility() != View.VISIBLE)
                    timeTx.setVisibility(View.VISIBLE);
                if (playInfoGroup.getVisibility() != View.VISIBLE)
                    playInfoGroup.setVisibility(View.VISIBLE);
            }
            if (!this.isActive) {
                this.isActive = isActive;
                activeGroup.setVisibility(View.VISIBLE);
                // Only playType 1 shows the channel text with the panel.
                if (1 == playType) {
                    channelTx.setVisibility(View.VISIBLE);
                } else {
                    channelTx.setVisibility(View.INVISIBLE);
                }
                timeTx.setText(TimeUtil.getTimeShortHm());
                currentPlay.setText(currentTx);
                toastLastWatchView.setVisibility(View.INVISIBLE);
                toastBufferingView.setVisibility(View.INVISIBLE);
                // Clears any earlier dismiss before posting a new one, so only one dismiss timer
                // is pending. A null delay falls back to delayTime, for example 5000 ms.
                mhandler.removeMessages(DISMISS_ROOT_MESSAGE, null);
                mhandler.sendEmptyMessageDelayed(DISMISS_ROOT_MESSAGE, delay==null? delayTime:delay);
                // The last-watched and buffering views were just hidden, so their pending dismiss
                // messages are dropped as well.
                mhandler.removeMessages(DISMISS_TOAST_LASTWATCH_MESSAGE, null);
                mhandler.removeMessages(DISMISS_TOAST_BUFFERING_MESSAGE, null);
            }
        } else {
            this.isActive = isActive;
            activeGroup.setVisibility(View.INVISIBLE);
            if (!isProgressShow())
                timeTx.setVisibility(View.INVISIBLE);
            mhandler.removeMessages(DISMISS_ROOT_MESSAGE, null);
            if (!isPlayGroupShow) {
                playInfoGroup.setVisibility(View.VISIBLE);
                isPlayGroupShow = true;
                timeTx.setVisibility(View.VISIBLE);
            }
        }
        // currentPlay's selected state follows the argument, whether or not the setup block ran.
        currentPlay.setSelected(isActive);
    }

    public void showProgress(boolean show) {
        // The spinner's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable)progressView.getBackground();
        if (show) {
            progressView.setVisibility(View.VISIBLE);
            animationDrawable.start();
            speedTx.setVisibility(View.VISIBLE);
            timeTx.setVisibility(View.VISIBLE);
            // Starts the one-second speed refresh that the handler keeps reposting; the next line
            // fills in the first value right away.
            mhandler.sendEmptyMessageDelayed(MSG_UPDATE_SPEED,1000);
            speedTx.setText(VideoUtil.getNetSpeedByte() + "KB/s");
            timeTx.setText(TimeUtil.getTimeShortHm());
        } else {
            progressView.setVisibility(View.INVISIBLE);
            animationDrawable.stop();
            speedTx.setVisibility(View.INVISIBLE);
            // The clock stays visible while the active panel is showing.
            if(!isActive)
                timeTx.setVisibility(View.INVISIBLE);
            mhandler.removeMessages(MSG_UPDATE_SPEED);
        }
    }

    public void showNextGroup(boolean show) {
        nextGroup.setVisibility(show? View.VISIBLE: View.INVISIBLE);
    }

    public void showToastTime(boolean show) {
        if (show) {
            timeTx.setText(TimeUtil.getTimeShortHm());
            timeTx.setVisibility(View.VISIBLE);
        } else if (!isProgressShow()){
            timeTx.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isProgressShow() {
        return progressView.getVisibility() == View.VISIBLE;
    }


    public void dismissBufferingView() {
        mhandler.removeMessages(DISMISS_TOAST_BUFFERING_MESSAGE);
        toastBufferingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the other overlay parts, then shows or hides the buffering notice. Any pending
     * buffering dismiss is cancelled first, so each call with show true restarts the timer at
     * delayMillis; when show is false, delayMillis is ignored. The active panel and the clock are
     * left alone.
     */
    public void showBufferingStuckView(boolean show,int delayMillis) {
        playInfoGroup.setVisibility(INVISIBLE);
        promptGroup.setVisibility(INVISIBLE);
        channelTx.setVisibility(INVISIBLE);
        toastLastWatchView.setVisibility(INVISIBLE);
        mhandler.removeMessages(DISMISS_TOAST_BUFFERING_MESSAGE);
        if(show)
            mhandler.sendEmptyMessageDelayed(DISMISS_TOAST_BUFFERING_MESSAGE, delayMillis);
        toastBufferingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isBufferingToastViewShow() {
        return toastBufferingView.getVisibility() ==  View.VISIBLE;
    }


    /**
     * Cancels the pending auto-dismiss in both cases, so a view shown here stays until something
     * else hides it.
     */
    public void showLastWatchView(boolean show) {
        channelTx.setVisibility(View.INVISIBLE);
        mhandler.removeMessages(DISMISS_TOAST_LASTWATCH_MESSAGE);
        toastLastWatchView.setVisibility(show? View.VISIBLE:View.INVISIBLE);
    }

    public boolean isLastWatchTimeToastView() {
        return toastLastWatchView.getVisibility() ==  View.VISIBLE;
    }

    /**
     * Types 1 and 2 show play info and the clock, and only type 1 shows the channel. Type 0 and
     * any other value hide play info and clear isPlayGroupShow, so the panel shows without it
     * until dismissal restores it. Each branch requests 5000 ms, which only takes effect if the
     * panel was not already active.
     */
    public void startPlay() {
        if (1 == playType) {
            playInfoGroup.setVisibility(View.VISIBLE);
            timeTx.setVisibility(View.VISIBLE);
            isPlayGroupShow = true;
            channelTx.setVisibility(View.VISIBLE);
            showActiveToastView(true, 5000L);
        } else if (2 == playType) {
            playInfoGroup.setVisibility(View.VISIBLE);
            timeTx.setVisibility(View.VISIBLE);
            isPlayGroupShow = true;
            channelTx.setVisibility(View.INVISIBLE);
            showActiveToastView(true, 5000L);

        } else {
            playInfoGroup.setVisibility(View.INVISIBLE);
            if (!isProgressShow())
                timeTx.setVisibility(View.INVISIBLE);
            channelTx.setVisibility(View.INVISIBLE);
            isPlayGroupShow = false;
            showActiveToastView(true, 5000L);

        }
    }

    /**
     * Hides every other part, including the clock even while the spinner runs, writes the time
     * text into the child view, and schedules the dismiss. No earlier pending last-watched dismiss
     * is removed here.
     */
    public void showLastWatchToast(CharSequence time, long delayMillis) {
        playInfoGroup.setVisibility(INVISIBLE);
        promptGroup.setVisibility(INVISIBLE);
        timeTx.setVisibility(INVISIBLE);
        channelTx.setVisibility(INVISIBLE);
        toastBufferingView.setVisibility(INVISIBLE);
        if ( AppConfig.config.useReflectResource ) {
            DTextView tx = (DTextView) toastLastWatchView.findViewById(RUtil.getId("player_lastwatch"));
            tx.setText(time);
        } else {
            DTextView tx = (DTextView) toastLastWatchView.findViewById(R.id.player_lastwatch);
            tx.setText(time);
        }

        toastLastWatchView.setVisibility(View.VISIBLE);
        mhandler.sendEmptyMessageDelayed(DISMISS_TOAST_LASTWATCH_MESSAGE, delayMillis);
    }

    /**
     * True if any one of the three overlays is visible; the spinner alone does not count.
     */
    public boolean isToastShow() {
        return isLastWatchTimeToastView()||isBufferingToastViewShow()|| activeGroup.getVisibility() == VISIBLE;
    }

    /**
     * Drops every pending message so no timer fires after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mhandler != null) {
            mhandler.removeMessages(DISMISS_ROOT_MESSAGE);
            mhandler.removeMessages(DISMISS_TOAST_BUFFERING_MESSAGE);
            mhandler.removeMessages(DISMISS_TOAST_LASTWATCH_MESSAGE);
            mhandler.removeMessages(MSG_UPDATE_SPEED);
        }
        super.onDetachedFromWindow();
    }

    /**
     * The Back key hides the active panel on both its down and up events. super is never called,
     * so key events are not passed to child views, and returning false reports each event as
     * unhandled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_BACK:
                showActiveToastView(false, delayTime);
                LogUtils.d(TAG, "onkeyback");
                break;
        }
        return false;
    }

    // Hides the toast parts after their delay and refreshes the net speed every second.
    private static class ToastHandler extends Handler{
        /**
         * The weak reference keeps queued delayed messages from holding the view in memory.
         */
        private WeakReference<StandardToastView> toastViewRef;

        public ToastHandler(StandardToastView toastView) {
            toastViewRef = new WeakReference<>(toastView);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the view has been collected are ignored.
            if (toastViewRef == null || toastViewRef.get() == null) return;
            switch (msg.what) {
                case DISMISS_TOAST_LASTWATCH_MESSAGE:
                    toastViewRef.get().toastLastWatchView.setVisibility(INVISIBLE);
                    break;
                case DISMISS_ROOT_MESSAGE:
                    // Acts only if the panel is still active. It hides the clock unless the
                    // spinner needs it.
                    if (toastViewRef.get().isActive) {
                        toastViewRef.get().activeGroup.setVisibility(View.INVISIBLE);
                        if(!toastViewRef.get().isProgressShow())
                            toastViewRef.get().timeTx.setVisibility(View.INVISIBLE);
                        toastViewRef.get().isActive = false;
                    }
                    // Restores play info after startPlay's default branch, but unlike the hide
                    // path in showActiveToastView it leaves the clock's visibility unchanged.
                    if (!toastViewRef.get().isPlayGroupShow) {
                        toastViewRef.get().playInfoGroup.setVisibility(View.VISIBLE);
                        toastViewRef.get().isPlayGroupShow = true;
                    }
                    break;
                case DISMISS_TOAST_BUFFERING_MESSAGE:
                    toastViewRef.get().toastBufferingView.setVisibility(INVISIBLE);
                    break;
                case MSG_UPDATE_SPEED:
                    // Reposts before updating the text, so the loop continues until
                    // MSG_UPDATE_SPEED is removed.
                    sendEmptyMessageDelayed(MSG_UPDATE_SPEED,1000);
                    toastViewRef.get().speedTx.setText(VideoUtil.getNetSpeedByte() + "KB/s");
            }

        }
    }
}
