/*
 * Keeps a remembered selected row in a ListView and moves it itself on up and down key presses,
 * instead of leaving arrow keys to the default ListView handling. Each key move calls setSelection
 * and reports the new row to a single OnPositionChangeListener, but only when the row really
 * changed. After every layout pass the selected row is smooth-scrolled to the top. Callers can set
 * a row with a callback (setPos, scrollToPosition) or without one (setPosWithoutNotify).
 */
package com.ixraren.ottplayer.widget.videoselect;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.ixraren.ottplayer.util.LogUtils;

/**
 * 会记忆选中项的listview
 * 上下按键由本控件自行处理，不交给ListView默认滚动
 */

public class CustomListView extends ListView {
    private static final String TAG = CustomListView.class.getSimpleName();
    /**
     * The only receiver of position changes from key moves and scrollToPosition; while it is null,
     * positions still change but nobody is told.
     */
    private OnPositionChangeListener mListener;

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turns off the scrollbar, the scrolling cache, fading edges and overscroll, lets rows
        // draw into the padding, and uses a transparent selector, so the list draws no highlight
        // of its own.
        setVerticalScrollBarEnabled(false);
        setScrollingCacheEnabled(false);
        setFadingEdgeLength(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        setSelector(android.R.color.transparent);
    }

    /**
     * 判断是否在边界（比较的是事件的action值）
     */
    private boolean isScrollAble(KeyEvent event) {
        int viewIndex = getSelectedItemPosition();
        if ((viewIndex == 0 && KeyEvent.KEYCODE_DPAD_UP == event.getAction()) ||
                (viewIndex == getCount() - 1 && KeyEvent.KEYCODE_DPAD_DOWN == event.getAction())) {
            return false;
        }
        return true;
    }

    /**
     * 拦截ListView的按键事件
     * @return 按下和抬起事件都只拦截上下键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releases of up and down are consumed as well, so ListView never sees the release of a
        // press it did not see.
        if (KeyEvent.ACTION_UP == event.getAction()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        // Up and down key presses are consumed here; other key presses go to the default ListView.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isScrollAble(event)) {
                        // Example: with row 4 selected, down calls setSelection(5), and the
                        // listener receives 5 only if the list now reports a row other than 4.
                        int currentIndex = getSelectedItemPosition();
                        setSelection(currentIndex + 1);
                        if (null != mListener && currentIndex != getSelectedItemPosition()) {
                            mListener.notifyPositionChanged(this, getSelectedItemPosition());
                        }
                    }
                    // Returns true even when nothing moved, so ListView's own arrow scrolling
                    // never runs for these keys.
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isScrollAble(event)) {
                        int currentIndex = getSelectedItemPosition();
                        setSelection(currentIndex - 1);
                        if (null != mListener && currentIndex != getSelectedItemPosition()) {
                            mListener.notifyPositionChanged(this, getSelectedItemPosition());
                        }
                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 布局后把选中项滚动到顶部
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, not only the first. On API 15 and below the selected row is
        // scrolled to an offset equal to the top padding, and on later versions to offset 0.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            smoothScrollToPositionFromTop(super.getSelectedItemPosition(), getPaddingTop());
        } else {
            smoothScrollToPositionFromTop(super.getSelectedItemPosition(), 0);
        }
        LogUtils.d(TAG, "[onLayout] super.getSelectedItemPosition:" + super.getSelectedItemPosition());
    }

    /**
     * 滚动到指定位置
     * 会触发接口
     * @param position
     */
    public void scrollToPosition(int position) {
        // Unlike the key path, this notifies even when the position did not change, and it reports
        // the row the list holds after setSelection rather than the requested value.
        setSelection(position);
        if (mListener != null) {
            mListener.notifyPositionChanged(this, getSelectedItemPosition());
        }
    }
    public interface OnPositionChangeListener {
        void notifyPositionChanged(View v, int index);
    }

    /**
     * Holds a single listener, so a new call replaces the previous one, and passing null stops
     * callbacks.
     */
    public void setOnPositionChangeListener(OnPositionChangeListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 设置位置index
     * @param index
     */
    public void setPos(int index) {
        LogUtils.d(TAG, "[setPos] " + index);
        scrollToPosition(index);
    }
    public void setPosWithoutNotify(int index) {
        LogUtils.d(TAG, "[setPosWithoutNotify]" + index);
        // Does not go through the listener, so a listener can call it from inside its own callback
        // without being called back again.
        setSelection(index);
    }
}
