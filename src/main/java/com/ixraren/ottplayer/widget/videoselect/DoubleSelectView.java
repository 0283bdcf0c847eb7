/*
 * Shows two CustomListViews side by side, with a left column of group rows and a right column of
 * items. A single focus view is moved and resized over whichever column is active. bindEpgData
 * builds both adapters from an EpgVideoBean. Layout listeners work out one focus rectangle per
 * column. dispatchKeyEvent uses left and right to switch columns and sends up and down to the
 * active list. notifyPositionChanged keeps the two selections in step, with left row i matching
 * right item i*10. initViewPos and scrollToPosition set starting rows without firing callbacks.
 */
package com.ixraren.ottplayer.widget.videoselect;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.ixraren.ottplayer.R;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.module.list.data.EpgBeanDataSource;
import com.ixraren.ottplayer.module.list.data.WordIndexCalculator;
import com.ixraren.ottplayer.module.list.adapter.VideoImageTitleAdapter;
import com.ixraren.ottplayer.module.list.adapter.VideoSelectBaseAdapter;
import com.ixraren.ottplayer.module.list.adapter.WordIndexAdapter;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.RUtil;
import com.ixraren.ottplayer.util.SizeUtil;

/**
 * 功能介绍：双排样式选择视图
 */

public class DoubleSelectView extends BaseVideoSelectView implements CustomListView.OnPositionChangeListener{
    private static final String TAG = DoubleSelectView.class.getSimpleName();
    /**
     * lv_first is the left group column and lv_second the right item column. Both are looked up in
     * onFinishInflate, and every other method dereferences them.
     */
    private CustomListView lv_first;
    private CustomListView lv_second;

    private VideoSelectBaseAdapter adapter1;
    private VideoSelectBaseAdapter adapter2;

    private View mFv; ///< 移动的焦点View
    /**
     * 焦点位置是在左边还是右边
     * 0 - 左边；1-右边
     */
    private int mFocusHoriPos = 1;

    /**
     * Focus rectangles for each column, computed in the layout listeners. A position of (0,0) is
     * read as "not yet computed".
     */
    private int leftFocusWidth;
    private int leftFocusHeight;
    private int rightFocusWidth;
    private int rightFocusHeight;
    private int [] leftFocusPos = new int[2];
    private int [] rightFocusPos = new int[2];

    private boolean firstKey = true;

    @Override
    public void movieFocus(int focusIndex) {

    }
    public DoubleSelectView(Context context) {
        this(context, null);
    }

    public DoubleSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Posted to mFv so it runs after the current layout pass. It places and sizes the focus view
     * over the active column, sets the right adapter's selected flag to match, and then shows the
     * focus view.
     */
    private void initFocus(){
        mFv.post(new Runnable() {
            @Override
            public void run() {
                if (mFocusHoriPos == 0){    ///<左边
                    mFv.setTranslationX(leftFocusPos[0]);
                    mFv.setTranslationY(leftFocusPos[1]);
                    mFv.getLayoutParams().width = leftFocusWidth;
                    mFv.getLayoutParams().height = leftFocusHeight;
                    mFv.setLayoutParams(mFv.getLayoutParams());     ///< 刷新焦点
                    if (adapter2 != null){
                        ((VideoImageTitleAdapter)adapter2).setSelected(false);
                    }
                } else {
                    mFv.setTranslationX(rightFocusPos[0]);
                    mFv.setTranslationY(rightFocusPos[1]);
                    mFv.getLayoutParams().width = rightFocusWidth;
                    mFv.getLayoutParams().height = rightFocusHeight;
                    mFv.setLayoutParams(mFv.getLayoutParams());     ///< 刷新焦点
                    if (adapter2 != null){
                        ((VideoImageTitleAdapter)adapter2).setSelected(true);
                    }
                }
                mFv.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * 焦点切换
     */
    private void moveFocus(){
        // Does the same placement as initFocus, but at once and without changing visibility. It
        // casts adapter2 without a null check, so a VideoImageTitleAdapter must already be bound.
        if (mFocusHoriPos == 0){    ///<左边
            ((VideoImageTitleAdapter)adapter2).setSelected(false);
            mFv.setTranslationX(leftFocusPos[0]);
            mFv.setTranslationY(leftFocusPos[1]);
            mFv.getLayoutParams().width = leftFocusWidth;
            mFv.getLayoutParams().height = leftFocusHeight;
            mFv.setLayoutParams(mFv.getLayoutParams());     ///< 刷新焦点

        } else {
            ((VideoImageTitleAdapter)adapter2).setSelected(true);
            mFv.setTranslationX(rightFocusPos[0]);
            mFv.setTranslationY(rightFocusPos[1]);
            mFv.getLayoutParams().width = rightFocusWidth;
            mFv.getLayoutParams().height = rightFocusHeight;
            mFv.setLayoutParams(mFv.getLayoutParams());     ///< 刷新焦点
        }

    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Ids and dimensions come either from R or by name through RUtil, depending on the config
        // flag. Divider heights are scaled by SizeUtil.screenWidthScale in both branches.
        if(!AppConfig.config.useReflectResource) {
            lv_first = (CustomListView) findViewById(R.id.lv_dual_first);
            lv_second = (CustomListView) findViewById(R.id.lv_dual_second);
            lv_first.setDividerHeight((int) (getContext().getResources().getDimension(R.dimen.list_divider_36px_height) * SizeUtil.screenWidthScale));
            mFv = findViewById(R.id.focusview);
            lv_second.setDividerHeight((int) (getContext().getResources().getDimension(R.dimen.list_divider_30px_height) * SizeUtil.screenWidthScale));
        }else {
            lv_first = (CustomListView) findViewById(RUtil.getId("lv_dual_first"));
            lv_second = (CustomListView) findViewById(RUtil.getId("lv_dual_second"));
            lv_first.setDividerHeight((int) (getContext().getResources().getDimension(RUtil.getDimenId("list_divider_36px_height")) * SizeUtil.screenWidthScale));
            mFv = findViewById(RUtil.getId("focusview"));
            lv_second.setDividerHeight((int) (getContext().getResources().getDimension(RUtil.getDimenId("list_divider_30px_height")) * SizeUtil.screenWidthScale));
        }
        // Both lists report to this view, so that either column can move the other.
        lv_first.setOnPositionChangeListener(this);
        lv_second.setOnPositionChangeListener(this);
        lv_first.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtils.d(TAG, "[onLayoutChange] first listview");
                // Recomputes only when the rectangle was never set or when the right or bottom
                // edge moved, so layouts that do not resize the list keep the cached values.
                if ((leftFocusPos[0] == 0 && leftFocusPos[1] == 0) || ((right != oldRight) || (bottom != oldBottom))){

                    int temArray[] = new int[2];
                    View view = ((View)lv_first.getParent());
                    temArray[0] = (int) lv_first.getX();
                    // Vertical position adds the parent's Y to the list's own Y, while horizontal
                    // position uses only the list's X.
                    temArray[1] = (int) (view.getY() + lv_first.getY());
                    leftFocusPos[0] = temArray[0] + lv_first.getPaddingLeft();
                    leftFocusPos[1] = temArray[1] + lv_first.getPaddingTop();

                    leftFocusWidth = lv_first.getWidth() - lv_first.getPaddingLeft() - lv_first.getPaddingRight();
                    // The left focus height is half the top padding minus the divider height. For
                    // example, top padding 120 and divider 12 give 48.
                    leftFocusHeight = lv_first.getPaddingTop() / 2 - lv_first.getDividerHeight();

                    LogUtils.d(TAG, "left listview get focus position x:" + leftFocusPos[0] + "---y:" + leftFocusPos[1]);
                    // Only the left list's layout calls initFocus; the right listener just stores
                    // its rectangle.
                    initFocus();
                }
            }
        });
        lv_second.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtils.d(TAG, "[onLayoutChange] second listview");
                if ((rightFocusPos[0] == 0 && rightFocusPos[1] == 0) || ((right != oldRight) || (bottom != oldBottom))){

                    int temArray[] = new int[2];
                    View view = ((View)lv_second.getParent());
                    temArray[0] = (int) lv_second.getX();
                    temArray[1] = (int) (view.getY() + lv_second.getY());
                    // The right rectangle is grown by focusViewBorderWidth on every side. For
                    // example, with an inner width of 400 and a border of 4, x moves 4 to the left
                    // and the width becomes 408.
                    rightFocusPos[0] = (int) (temArray[0] + lv_second.getPaddingLeft() - focusViewBorderWidth);
                    rightFocusPos[1] = (int) (temArray[1] + lv_second.getPaddingTop() - focusViewBorderWidth);

                    rightFocusWidth = (int) (lv_second.getWidth() - lv_second.getPaddingLeft() - lv_second.getPaddingRight() + focusViewBorderWidth*2);
                    // The height is the top padding minus the divider height, plus twice the
                    // border.
                    rightFocusHeight = (int) (lv_second.getPaddingTop() - lv_second.getDividerHeight() + focusViewBorderWidth*2);

                    LogUtils.d(TAG, "right listview get focus position x:" + rightFocusPos[0] + "---y:" + rightFocusPos[1]);
                }
            }
        });
    }


    @Override
    public void bindAdaptersOnUi(VideoSelectBaseAdapter ...adapters) {
        // Each adapter is bound, and its field set, only when non-null. The second adapter is
        // optional, so adapter2 keeps its old value if none is given.
        if (adapters[0] != null) {
            lv_first.setAdapter(adapters[0]);
            adapter1 = adapters[0];
        }
        if (adapters.length > 1) {
            if (adapters[1] != null){
                lv_second.setAdapter(adapters[1]);
                adapter2 = adapters[1];
            }
        }
    }

    @Override
    public void bindEpgData(EpgVideoBean epgVideoBean) {
        super.bindEpgData(epgVideoBean);
        int viewBaseIndex = 0;
        // Reads the first play link's title, so the play link list must not be empty, or get(0)
        // throws.
        String text = epgVideoBean.getV()
                .getVideo_list().getListPlaylink2().get(0).get_attributes().getTitle();

        // Only titles of one to four digits are parsed, which keeps parseInt in int range. "12"
        // gives a base of 11, "0" stays 0, and a non-numeric title leaves the base at 0.
        if(!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text) && text.length()<=4) {
            viewBaseIndex = Integer.parseInt(text);
            if(viewBaseIndex>0) {
                viewBaseIndex = viewBaseIndex-1;
            }
        }

        // These locals shadow the fields of the same name; the fields are only updated through
        // bindAdaptersOnUi.
        VideoSelectBaseAdapter adapter1 = new WordIndexAdapter(getContext(),
                epgVideoBean.getV().getVideo_list().getListPlaylink2().size(),
                new WordIndexCalculator(epgVideoBean.getV().getVideo_list().getListPlaylink2().size(),
                        viewBaseIndex));

        VideoSelectBaseAdapter adapter2 = new VideoImageTitleAdapter(getContext(),
                epgVideoBean, new EpgBeanDataSource(epgVideoBean));

        bindAdaptersOnUi(adapter1, adapter2);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The base class gets the first chance at every key; only keys it declines are handled
        // below.
        if(super.dispatchKeyEvent(event)) {
            return true;
        }
        int keyCode= event.getKeyCode();
        // Every non-press event that reaches this point is consumed, so releases are not passed
        // on.
        if(event.getAction() != KeyEvent.ACTION_DOWN ) {
            LogUtils.d(TAG, "[dispatchKeyEvent] Cusor index:" + mFocusHoriPos + " firstPosition:" + lv_first.getSelectedItemPosition()
                    + "  secondPosition:" + lv_second.getSelectedItemPosition());
            return true;
        }
        switch (keyCode) {
            //方向向左
            case KeyEvent.KEYCODE_DPAD_LEFT:
                LogUtils.d(TAG, "Keycode dpad left");
                // Example: in the left column, left makes the index -1, it is reset to 0, and
                // moveFocus is skipped because the focus is already there.
                mFocusHoriPos--;
                if (mFocusHoriPos < 0){
                    mFocusHoriPos = 0;
                } else {
                    moveFocus();
                }
                break;
                //方向键向右
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                LogUtils.d(TAG, "Keycode dpad right");
                mFocusHoriPos++;
                if (mFocusHoriPos > 1){
                    mFocusHoriPos = 1;
                } else {
                    moveFocus();
                }
                break;
                //方向键向上
            case KeyEvent.KEYCODE_DPAD_UP:
                LogUtils.d(TAG, "Keycode dpad up");
                // Up is sent to the active column's CustomListView, which moves one row and
                // reports back through notifyPositionChanged.
                if (mFocusHoriPos == 0){
                    lv_first.dispatchKeyEvent(event);
                } else {
                    lv_second.dispatchKeyEvent(event);
                }
                break;
                //方向键向下
            case KeyEvent.KEYCODE_DPAD_DOWN:
                LogUtils.d(TAG, "Keycode dpad down");
                if (mFocusHoriPos == 0){
                    lv_first.dispatchKeyEvent(event);
                } else {
                    lv_second.dispatchKeyEvent(event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Selection is reported only from the right column, passing the column index and
                // both lists' selected rows. The key then goes on to the base dispatcher.
                if (null != mListener && mFocusHoriPos == 1) {
                    mListener.onItemSelected(mFocusHoriPos,
                            new int[] {lv_first.getSelectedItemPosition(),
                            lv_second.getSelectedItemPosition()});
                    LogUtils.d(TAG, "keycode center,pos:"+lv_first.getSelectedItemPosition()+" ---sec:"+lv_second.getSelectedItemPosition());

                }
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }

        LogUtils.d(TAG, "[dispatchKeyEvent] Cusor index:" + mFocusHoriPos + " firstPosition:" + lv_first.getSelectedItemPosition()
                + "  secondPosition:" + lv_second.getSelectedItemPosition());
        // Arrow keys handled above are always consumed, even when the clamp left the focus where
        // it was.
        return true;
    }

    @Override
    public void initViewPos(final int position) {
        super.initViewPos(position);

        // Posted so it runs after pending layout and binding. If a list or an adapter is missing
        // it returns early, before setVisibility(VISIBLE) is reached.
        post(new Runnable() {
            @Override
            public void run() {
                if (lv_first == null || lv_second == null || adapter1 == null || adapter2 == null) {
                    LogUtils.w(TAG, "[initViewPos] adapter or listview is null");
                    return;
                }

                // Example: position 23 selects right item 23 and marks it as the current play item
                // and the selected item. It then selects left row 2 (23 / 10).
                lv_second.setPosWithoutNotify(position);
                adapter2.setCurrPlayIndex(position);
                adapter2.setSelectPosition(position);


                lv_first.setPosWithoutNotify(position / 10);
                adapter1.setSelectPosition(position / 10);

                setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void notifyPositionChanged(View v, int index) {
        LogUtils.d(TAG, "[notifyPositionChanged]");
        // Does nothing until both lists and both adapters are present.
        if (lv_first == null || lv_second == null || adapter1 == null || adapter2 == null) {
            LogUtils.w(TAG, "[notifyPositionChanged] lv or adapter is null");
            return ;
        }
        boolean isFirstLv = false;
        boolean isSecondLv = false;
        // The sender is identified by its view id, resolved the same way as in onFinishInflate.
        int viewId= v.getId();
        if(AppConfig.config.useReflectResource) {
            isFirstLv = (viewId == RUtil.getId("lv_dual_first"));
            isSecondLv = (viewId == RUtil.getId("lv_dual_second"));
        }else {
            isFirstLv = (viewId == R.id.lv_dual_first);
            isSecondLv = (viewId == R.id.lv_dual_second);
        }
        if (isFirstLv) {

            LogUtils.d(TAG, "first lv ，position:" + index);
            // Example: left row 3 moves the right list to item 30 without a callback, so this
            // method is not re-entered.
            lv_second.setPosWithoutNotify(index * 10);
            adapter1.setSelectPosition(index);
            adapter2.setSelectPosition(index * 10);
        } else if (isSecondLv) {
            LogUtils.d(TAG, "second lv ，position:" + index);
            adapter2.setSelectPosition(index);

            // The left column follows only at group edges. Moving down from 29 to 30 hits index %
            // 10 == 0 and selects left row 3. Moving up from 30 to 29 hits (index + 1) % 10 == 0
            // and selects left row 2.
            if (index % 10 == 0) {
                lv_first.setPosWithoutNotify(index / 10);
                adapter1.setSelectPosition(index / 10);
                LogUtils.d(TAG, "[notifyPositionChanged] equal");
            }

            if ((index + 1) % 10 == 0) {
                lv_first.setPosWithoutNotify(index / 10);
                adapter1.setSelectPosition(index / 10);
                LogUtils.d(TAG, "[notifyPositionChanged] plus");
            }
        }
    }

    @Override
    public void scrollToPosition(Integer[] playIndexs) {
        if (playIndexs[0] != null && lv_first != null) {
            lv_first.setPosWithoutNotify(playIndexs[0]);
        }

        if (playIndexs.length > 1 && playIndexs[1] != null && lv_second != null) {
            lv_second.setPosWithoutNotify(playIndexs[1]);
        }
    }
}
