/*
 * A two-column play-settings menu drawn by a ChannelSelectView. The left column lists categories
 * picked by play type. The right column lists the options of the current category: the ft list
 * (0), scale (1), head/tail skip (2) and play order (3). Categories 0 and 1 read their options
 * from setFtList and setScaleList; categories 2 and 3 read theirs from Constants and
 * SettingPreferenceUtils. The callbacks set in setPlaySetting drive changeLeftSetting when the
 * category changes and rightSelected when an option is chosen, which reports to a
 * SettingSelectListener. A weakly held handler hides the menu 10 seconds after it is shown or
 * after the last non-back key.
 */
package com.ixraren.ottplayer.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixraren.ottplayer.R;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.app.Constants;
import com.ixraren.ottplayer.external.IViewDissmissedListener;
import com.ixraren.ottplayer.module.list.adapter.PlaysettingAdapter;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.RUtil;
import com.ixraren.ottplayer.util.SettingPreferenceUtils;
import com.ixraren.ottplayer.widget.videoselect.BaseVideoSelectView;
import com.ixraren.ottplayer.widget.videoselect.ChannelSelectView;
import com.ixraren.player.core.PlayPackage;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 播放设置界面
 */
public class StandardPlaysettingView extends RelativeLayout {

    /**
     * The message id for the auto-dismiss timer posted by dispatchKeyEvent and
     * onVisibilityChanged.
     */
    private static final int MSG_DISSMISS_Active = 10003;
    private ChannelSelectView channelSelectView = null;
    private PlaysettingAdapter leftAdapter = null;
    private PlaysettingAdapter rightAdapter = null;
    private SettingSelectListener listener = null;
    private List<String> pictureData = null;
    private List<String> scaleData = null;
    private List<String> headtailData = Constants.headtailList;
    private List<String> orderData = Constants.orderList;
    /**
     * Holds values that match scaleData item by item, so index i in scaleData names the value
     * scaleIns.get(i).
     */
    private List<Integer> scaleIns = null;
    /**
     * Holds the ft values that match pictureData item by item. They are given to the listener and
     * compared with currentFt.
     */
    private List<Integer> ftIns = null;
    private int playType = 0;
    private List<String> leftlist = null;
    /**
     * Holds the index of the category shown on the right, 0 to 3. It picks the branch in
     * rightSelected and decides whether setFtList or setScaleList refresh the right column.
     */
    private int leftPosition = 0;

    private ViewHandler handler = new ViewHandler(this);
    private IViewDissmissedListener dismissListener;
    /**
     * Starts at the BD and FULL ordinals, and setFtList and setScaleList overwrite them.
     */
    private int currentFt = PlayPackage.Quality.BD.ordinal();
    private int currentScale = PlayPackage.ZoomMode.FULL.ordinal();

    public StandardPlaysettingView(Context context) {
        this(context, null);
    }

    public StandardPlaysettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardPlaysettingView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreateView();
        initView();

    }

    /**
     * Fills the right column with the options of the category and marks the current value. For the
     * ft and scale categories the current value is found by indexOf in the value lists, which
     * gives -1 if it is absent. For example, with ftIns [2, 3, 4] and currentFt 3 the right index
     * is 1. Categories 0 and 1 need setFtList or setScaleList first, or the list is null.
     */
    private void changeLeftSetting(int leftType) {
        leftPosition = leftType;
        Integer[] positions = new Integer[2];
        positions[0] = leftPosition;
        switch (leftType) {
            case 0:
                positions[1] = ftIns.indexOf(currentFt);
                updateRightAdapter(pictureData);
                break;
            case 1:
                positions[1] = scaleIns.indexOf(currentScale);
                updateRightAdapter(scaleData);
                break;
            case 2:
                // The first literal is chosen when the skip preference is on and the second when
                // it is off. rightSelected maps the first literal back to isAutoSkip(true).
                positions[1] = headtailData.indexOf(SettingPreferenceUtils.getSkipReference()
                        ? "\u8df3\u8fc7\u7247\u5934\u7247\u5c3e" : "\u4fdd\u7559\u7247\u5934\u7247\u5c3e");
                updateRightAdapter(headtailData);
                break;
            case 3:
                // An order preference of 2 picks the first literal and any other value picks the
                // second. rightSelected maps them back to 2 and 1.
                positions[1] = orderData.indexOf(SettingPreferenceUtils.getOrderReference() == 2 ? "\u5355\u96c6\u5faa\u73af"
                        : "\u5217\u8868\u5faa\u73af");
                updateRightAdapter(orderData);
                break;
        }

        // Moves both columns without firing the selection callbacks, so showing the current value
        // does not re-apply it.
        channelSelectView.ScrollToPositionWithoutNotify(positions);

        if (leftAdapter != null) {
            leftAdapter.setSelectPosition(positions[0]);
        }
        if (rightAdapter != null) {
            rightAdapter.setSelectPosition(positions[1]);
            rightAdapter.setCheckPosition(positions[1]);
        }
    }

    /**
     * Type 0 uses the VOD categories and types 1 and 2 the live categories. Any other type keeps
     * the previous leftlist, which may still be null.
     */
    private void initLeftListWithType() {
        switch (playType) {
            case 0:
                leftlist = Constants.vodSettingList;
                break;
            case 1:
            case 2:
                leftlist = Constants.liveSettingList;
                break;
            default:
                break;
        }
        setLeftList(leftlist);
    }

    private void initView() {
        /*************************************
         * for widget resource use
         *************************************/
        if(AppConfig.config.useReflectResource) {

            channelSelectView = (ChannelSelectView) findViewById(RUtil.getId("duaselect_view"));
        }else{
            channelSelectView = (ChannelSelectView) findViewById(R.id.duaselect_view);
        }
        setPlaySetting();

    }

    private void onCreateView() {
        /*************************************
         * for widget resource use
         *************************************/
        if(AppConfig.config.useReflectResource) {
            LayoutInflater.from(getContext()).inflate(RUtil.getLayoutId("ottplayer_setting_view"), this);
        }else{
            LayoutInflater.from(getContext()).inflate(R.layout.ottplayer_setting_view, this);
        }
    }

    /**
     * pos indexes the data now in the right column, which changeLeftSetting set for the same
     * leftPosition. Nothing happens without a listener.
     */
    private void rightSelected(int pos) {
        if (listener != null) {
            switch (leftPosition) {
                case 0:
                    // Choosing an ft closes the menu at once. The other categories stay open and
                    // move the check mark.
                    currentFt = ftIns.get(pos);
                    listener.onFtSelected(currentFt);
                    showActive(false);
                    break;
                case 1:
                    listener.onScaleSelected(scaleIns.get(pos));
                    currentScale = scaleIns.get(pos);
                    rightAdapter.setCheckPosition(pos);
                    updateRightAdapter(scaleData);
                    break;
                case 2:
                    // Skip is on only when the chosen item equals the literal that
                    // changeLeftSetting uses for an enabled skip preference.
                    listener.isAutoSkip(headtailData.get(pos).equals("\u8df3\u8fc7\u7247\u5934\u7247\u5c3e"));
                    rightAdapter.setCheckPosition(pos);
                    updateRightAdapter(headtailData);
                    break;
                case 3:
                    // Sends mode 2 for the literal matching an order preference of 2, and 1 for
                    // anything else.
                    listener.onOrderSelected(orderData.get(pos).equals("\u5355\u96c6\u5faa\u73af") ? 2 : 1);
                    rightAdapter.setCheckPosition(pos);
                    updateRightAdapter(orderData);
                    break;
            }
        }
    }

    private void setPlaySetting() {
        channelSelectView.setMenuStatedChangedListener(new BaseVideoSelectView.MenuStateChangedListener() {
            @Override
            public void onScrolledFinished(int[] position) {
                if (leftAdapter != null)
                    leftAdapter.setSelectPosition(position[0]);
                if (rightAdapter != null)
                    rightAdapter.setSelectPosition(position[1]);
            }

            @Override
            public void onItemSelected(int menuType, int[] position) {
                // 1 is the right-hand menu
                if (1 == menuType) {
                    rightSelected(position[1]);
                }
            }

            @Override
            public void onFirstScrolledFinished(int position) {
                leftPosition = position;
                changeLeftSetting(position);
            }

            @Override
            public void onSecondScrolledFinished(int position) {
            }
        });

    }

    /**
     * The first call creates the right adapter and binds it with the current left adapter, which
     * may still be null. Later calls only swap the data, so the binding made then stays in place.
     */
    private void updateRightAdapter(List<String> list) {
        if (rightAdapter == null) {
            rightAdapter = new PlaysettingAdapter(getContext(), list, 12);
            channelSelectView.bindAdaptersOnUi(leftAdapter, rightAdapter);
        } else {
            rightAdapter.setData(list, 12);
        }
    }

    /**
     * 当View消失的监听
     *
     * @param dismissListener
     */
    public void addDismisslistener(IViewDissmissedListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Every key cancels the pending dismiss. Any key other than back or escape starts a new
     * 10-second countdown. Back and escape are consumed on both down and up, so they never reach
     * the parent, and the menu closes on key-up.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (handler != null) {
            handler.removeMessages(MSG_DISSMISS_Active);
        }
        if (event.getKeyCode() != KeyEvent.KEYCODE_ESCAPE && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            if (handler != null)
                handler.sendEmptyMessageDelayed(MSG_DISSMISS_Active, 10000L);
        }
        LogUtils.d("DEBUGS--", "dispatch setting");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                showActive(false);
            }
            return true;

        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public boolean isPlaySettingShow() {
        // Counts as shown only when both this view and the inner select view are visible.
        return getVisibility() == VISIBLE && channelSelectView != null && channelSelectView.getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Once detached, the handler is dropped for good. Later visibility changes and key presses
        // then post no timer, because each one checks for null.
        if (handler != null) {
            handler.removeMessages(MSG_DISSMISS_Active);
            handler = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (handler != null) {
            // Showing the menu starts the countdown and any other visibility cancels it. The
            // visibility passed in may belong to an ancestor rather than to this view.
            if (View.VISIBLE == visibility) {
                handler.sendEmptyMessageDelayed(MSG_DISSMISS_Active, 10000L);
            } else {
                handler.removeMessages(MSG_DISSMISS_Active);
            }
        }
    }

    /**
     * Turns the ft values into display strings through SettingPreferenceUtils. The right column is
     * refreshed only while category 0 is shown.
     */
    public void setFtList(List<Integer> list, int currentFt) {
        ftIns = list;
        pictureData = SettingPreferenceUtils.getFtStringList(list);
        this.currentFt = currentFt;
        if (leftPosition == 0) {
            updateRightAdapter(pictureData);
        }
    }

    public void setLeftList(List<String> list) {
        // Builds a new left adapter on each call, but does not bind it. Binding happens in
        // showActive, or in updateRightAdapter the first time it runs.
        leftAdapter = new PlaysettingAdapter(getContext(), list, 13);

    }

    public void setPlayType(int type) {
        playType = type;
        initLeftListWithType();
    }

    public void setScaleList(int scaleType, List<Integer> list) {
        currentScale = scaleType;
        scaleIns = list;
        scaleData = SettingPreferenceUtils.getScaleList(list);
        if (leftPosition == 1) {
            updateRightAdapter(scaleData);
        }

    }

    public void setSelectListener(SettingSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Opening rebuilds and rebinds the adapters, focuses the first left item and shows category 0
     * with its current value, so setPlayType must have picked a left list first. Closing only
     * hides the view and notifies the dismiss listener. The log line needs layout params, so the
     * view must already be in a parent.
     */
    public void showActive(boolean isShow) {
        if (isShow) {
            setLeftList(leftlist);
            channelSelectView.bindAdaptersOnUi(leftAdapter, rightAdapter);
            channelSelectView.movieFocus(0);
            changeLeftSetting(0);
            channelSelectView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
            requestFocus();
        } else {
            setVisibility(INVISIBLE);
            if (dismissListener != null)
                dismissListener.onViewDissmissed();
        }
        LogUtils.d("VIEW", "PlaySettingView" + getLayoutParams().width + "px");
    }

    /**
     * Holds the view through a WeakReference, so a delayed dismiss message does not keep a
     * discarded view alive. A message that arrives after the view is gone is ignored.
     */
    private static class ViewHandler extends Handler {
        private WeakReference<StandardPlaysettingView> viewRef;

        public ViewHandler(StandardPlaysettingView view) {
            viewRef = new WeakReference<StandardPlaysettingView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DISSMISS_Active:
                    // Closes the menu only if it is still visible, so an old timer does not call
                    // the dismiss listener a second time.
                    if (viewRef.get().getVisibility() == View.VISIBLE) {
                        viewRef.get().showActive(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the choices from rightSelected. onFtSelected gets an ft value from the ft list, not
     * an index. onScaleSelected gets a value from the scale list, and onOrderSelected gets 2 or 1.
     */
    public interface SettingSelectListener {
        void onFtSelected(int position);

        void onScaleSelected(int type);

        void isAutoSkip(boolean isSkip);

        void onOrderSelected(int mode);
    }

}
