/*
 * Implements a single-column episode picker for remote-control input. It binds one adapter to a
 * CustomListView, passes up and down keys to that list, and reports Enter or center presses to the
 * listener with the list's selected position. A focus frame view is sized and placed from the
 * list's position and padding whenever the list's layout changes, and again on the first draw. The
 * view hides itself after inflation and becomes visible only when initViewPos's posted task finds
 * a bound adapter. So bindEpgData or bindAdaptersOnUi must have set the adapter by then, or the
 * view stays hidden.
 */
package com.ixraren.ottplayer.widget.videoselect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.ixraren.ottplayer.R;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.module.list.datasource.BaseBeanDataSource;
import com.ixraren.ottplayer.module.list.datasource.EpgBeanDataSource;
import com.ixraren.ottplayer.module.list.adapter.VideoImageTitleAdapter;
import com.ixraren.ottplayer.module.list.adapter.VideoSelectBaseAdapter;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.RUtil;
import com.ixraren.ottplayer.util.SizeUtil;

/**
 * 单列选集控件
 */
public class SingleSelectView extends BaseVideoSelectView implements CustomListView.OnPositionChangeListener {
    private static final String TAG = SingleSelectView.class.getSimpleName();
    private CustomListView lv;
    private View mFv;
    /**
     * Makes onDraw place the focus frame on the first draw only.
     */
    private boolean initFocus = true;
    /**
     * Translation of the focus frame as x and y: the list's position plus its padding, pulled
     * outward by the border width.
     */
    private int[] focusPos = new int[2];
    /**
     * Both stay zero until the layout listener first computes them; afterwards the listener uses a
     * nonzero value to skip recomputing when the bounds are unchanged.
     */
    private int focusWidth, focusHeight;
    /**
     * Null until bindAdaptersOnUi receives a non-null adapter; notifyPositionChanged and
     * initViewPos check for this.
     */
    private VideoSelectBaseAdapter adapter;

    public SingleSelectView(Context context) {
        this(context, null);
    }

    public SingleSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按计算好的位置和尺寸设置聚焦图并显示
     */
    private void initFocusView() {
        // Posting defers the change until the current pass ends, and the fields are read when it
        // runs, so the latest computed values apply; setLayoutParams is called again so the new
        // width and height take effect.
        mFv.post(new Runnable() {
            @Override
            public void run() {
                mFv.setTranslationX(focusPos[0]);
                mFv.setTranslationY(focusPos[1]);
                mFv.getLayoutParams().width = focusWidth;
                mFv.getLayoutParams().height = focusHeight;
                mFv.setLayoutParams(mFv.getLayoutParams());
                mFv.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * 绑定主线程数据源,注意可能传入的是null
     */
    @Override
    public void bindAdaptersOnUi(VideoSelectBaseAdapter... args) {
        // Only the first argument is used, and a null one keeps any earlier adapter; the cast
        // below requires a VideoImageTitleAdapter.
        if (args[0] != null) {
            lv.setAdapter(args[0]);
            adapter = args[0];
            ((VideoImageTitleAdapter) adapter).setSelected(true);
        }
    }

    @Override
    public void bindEpgData(EpgVideoBean epgVideoBean) {
        super.bindEpgData(epgVideoBean);
        // Type "1" builds the list from mBean, which the super call handles, while any other type
        // reads the EPG bean directly.
        if(epgVideoBean.getV().getType().equals(String.valueOf(1))) {
            bindAdaptersOnUi(new VideoImageTitleAdapter(getContext(), mBean, new BaseBeanDataSource(mBean)));
        } else {
            bindAdaptersOnUi(new VideoImageTitleAdapter(getContext(), epgVideoBean,
                    new EpgBeanDataSource(epgVideoBean)));
        }
    }

    /**
     * [KEYCODE_DPAD_DOWN] pressed. -> movie the focus to next. <br/>
     * [KEYCODE_DPAD_UP] pressed. -> movie the focus to prev.  <br/>
     * [KEYCODE_ENTER] or [KEYCODE_DPAD_CENTER] pressed. -> dispatch an event,callback outside.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils.d(TAG, "[dispatchKeyEvent]");
        // Children get the event first; this view interprets the key only when they leave it
        // unhandled.
        boolean b = super.dispatchKeyEvent(event);
        if(!b) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (mListener != null) {
                            // Passes 0 and a one-element array holding the list's current selected
                            // position.
                            mListener.onItemSelected(0,
                                    new int[] {lv.getSelectedItemPosition()});
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // 上下移动交给lv处理
                        lv.dispatchKeyEvent(event);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        lv.dispatchKeyEvent(event);
                        break;
                    default:
                        return super.dispatchKeyEvent(event);
                }
            }
            // Consumes every unhandled non-down event, such as key releases, as well as the
            // handled down keys.
            return true;
        }
        return b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initFocus) {
            initFocusView();
            initFocus = false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With reflected resources, ids are looked up by name through RUtil; either branch scales
        // the divider by screen width, so a 30 px dimension at scale 1.5 gives 45 px.
        if(AppConfig.config.useReflectResource) {
            lv = (CustomListView) findViewById(RUtil.getId("lv_single"));
            mFv = findViewById(RUtil.getId("focusview"));
            lv.setDividerHeight((int) (getContext().getResources().getDimension(
                            RUtil.getDimenId("list_divider_30px_height"))
                            * SizeUtil.screenWidthScale));
        } else {
            lv = (CustomListView) findViewById(R.id.lv_single);
            mFv = findViewById(R.id.focusview);
            lv.setDividerHeight((int) (getContext().getResources().getDimension(
                            R.dimen.list_divider_30px_height)
                            * SizeUtil.screenWidthScale));
        }
        lv.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // 已计算过且右下边界未变化时不重新计算
                if ((focusWidth != 0 || focusHeight != 0) &&
                        (right == oldRight && bottom == oldBottom)) {
                    return;
                }
                // getX and getY include any translation of the list within its parent.
                int[] l = new int[2];
                l[0] = (int) lv.getX();
                l[1] = (int) lv.getY();
                // focus position
                focusPos[0] = (int) (l[0] + lv.getPaddingLeft() - focusViewBorderWidth);
                focusPos[1] = (int) (l[1] + lv.getPaddingTop() - focusViewBorderWidth);
                // focus width & height
                focusWidth = (int) ((lv.getWidth() - lv.getPaddingLeft() - lv.getPaddingRight())
                        + focusViewBorderWidth * 2);
                // Example: top padding 120, divider 45, border 4 gives a frame height of 83.
                focusHeight = (int) (lv.getPaddingTop()
                        - lv.getDividerHeight() +
                        focusViewBorderWidth * 2);
                initFocusView();
            }

        });
        lv.setOnPositionChangeListener(this);
        // Stays hidden until initViewPos shows it with the start position applied.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void notifyPositionChanged(View v, int pos) {
        if(adapter != null) {
            // Keeps the adapter's highlighted row in step with the list's position.
            adapter.setSelectPosition(pos);
        } else {
            LogUtils.w(TAG, "[notifyPositionChanged] adapter is null");
        }
    }

    @Override
    public void initViewPos(final int position) {
        // Posted so it runs after pending layout; lv and adapter are checked when the task runs,
        // not when it is called.
        post(new Runnable() {
            @Override
            public void run() {
                if(adapter != null && lv != null) {
                    // The start position becomes both the playing item and the selected item.
                    adapter.setCurrPlayIndex(position);
                    adapter.setSelectPosition(position);
                    lv.setSelection(position);
                    setVisibility(VISIBLE);
                } else {
                    LogUtils.w(TAG, "[initViewPos] adapter or lv is null");
                }
            }
        });

    }

    /**
     * 设置lv的位置
     */
    @Override
    public void scrollToPosition(Integer[] positions) {
        // Only the first entry is used; a null first entry only logs a warning.
        if(positions[0] != null && lv != null) {
            lv.setPos(positions[0]);
        } else {
            LogUtils.w(TAG, "[scrollToPosition] lv is null or position is null");
        }
    }

    @Override
    public void movieFocus(int index) {
        /*这个不实现*/
    }
}
