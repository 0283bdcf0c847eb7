/*
 * Turns finger drags on a view into VR rotation deltas and short taps into clicks. On each move it
 * converts the pixel distance since the previous event into degrees through
 * TouchEventListener.onTouch. The factor is dip-based, so speed is the same across screen
 * densities. A release within the touch slop of the press point reports onClick, and while a
 * finger is down the parent view is kept from intercepting the gesture.
 */
package com.youku.player.vr;

import android.content.Context;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchTracker implements View.OnTouchListener {

    // 向左向右角度
    private PointF mOffsetDegrees = new PointF();
    // 角度缩放因子
    private PointF mPxToDegreesFactor = new PointF();
    // 上一次timer touch事件的点
    private PointF mLastTouchPointPx = new PointF();
    // 开始touch事件的点
    private PointF mStartTouchPointPx = new PointF();

    /**
     * Default touch speed coefficient.
     */
    public static final float DEFAULT_DEGREES_PER_DPI_FACTOR = 0.15333334f;
    /**
     * Pixels per dip; dividing the per-dip coefficient by it gives degrees per pixel.
     */
    private final float mDipToPx;

    /**
     * Set once a move passes the slop horizontally; it only skips the zero-speed check, and deltas
     * are sent either way.
     */
    private boolean mIsYawing;

    /**
     * Distance in pixels below which a press and release count as a click, taken from
     * ViewConfiguration.
     */
    private final float mScrollSlopPx;

    private final TouchEventListener mTouchEventListener;

    public interface TouchEventListener {
        void onTouch(float degree_Width, float degree_Height);

        void onClick();
    }

    public TouchTracker(Context context,
                        TouchEventListener touchEventListener) {
        this.mTouchEventListener = touchEventListener;

        mDipToPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        mScrollSlopPx = ViewConfiguration.get(context).getScaledTouchSlop();

        setTouchSpeed(DEFAULT_DEGREES_PER_DPI_FACTOR, DEFAULT_DEGREES_PER_DPI_FACTOR);
    }

    /**
     * Update the touch speed.
     * Overrides the default speed coefficient.
     */
    public void setTouchSpeed(float horizontalDegreesPerDipCoefficient,
                              float verticalDegreesPerDipCoefficient) {

        // For example, at density 3 the default 0.15333334 degrees per dip becomes about 0.0511
        // degrees per pixel.
        mPxToDegreesFactor.set(
                horizontalDegreesPerDipCoefficient / mDipToPx,
                verticalDegreesPerDipCoefficient / mDipToPx);

    }

    @Override
    public boolean onTouch(View view, MotionEvent eventArg) {

        boolean isConsume = true;
        // getAction keeps the pointer index bits, so secondary-finger down and up events fall to
        // default and are not consumed.
        int action = eventArg.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mStartTouchPointPx.set(eventArg.getX(), eventArg.getY());
                mLastTouchPointPx.set(eventArg.getX(), eventArg.getY());
                // Keeps the parent, such as a scrolling container, from taking over the gesture
                // until the finger lifts.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                mIsYawing = false; // reset judgment
                break;
            }

            case MotionEvent.ACTION_UP: {
                // 抬起时没超过有效滑动距离,判断为点击事件
                if (Math.abs(eventArg.getX() - mStartTouchPointPx.x) < mScrollSlopPx
                        && Math.abs(eventArg.getY() - mStartTouchPointPx.y) < mScrollSlopPx) {
                    // A click fires even though moves within the slop were already reported as
                    // small rotations.
                    if (null != mTouchEventListener) {
                        mTouchEventListener.onClick();
                    }
                }
                // Gives interception back to the parent once the gesture ends.
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!mIsYawing) {
                     // A zero speed disables dragging: the parent may intercept again and the
                     // event is returned unconsumed.
                     if (mPxToDegreesFactor.x == 0 && mPxToDegreesFactor.y == 0) {
                         view.getParent().requestDisallowInterceptTouchEvent(false);
                         isConsume = false;
                         break;
                     }

                    // Minimum horizontal movement required to start a drag.
                    if (Math.abs(eventArg.getX() - mStartTouchPointPx.x) > mScrollSlopPx) {
                        mIsYawing = true;
                    }
                }

                // 当前点与上一点的X轴差值换算成的角度
                mOffsetDegrees.x = (eventArg.getX() - mLastTouchPointPx.x) * mPxToDegreesFactor.x;
                // 当前点与上一点的Y轴差值换算成的角度
                mOffsetDegrees.y = (eventArg.getY() - mLastTouchPointPx.y) * mPxToDegreesFactor.y;

                // 更新需要滚动到角度
                if (null != mTouchEventListener) {
                    // Deltas are measured from the previous event, not the press point; at density
                    // 3 a 30 px rightward move gives 30 × 0.0511 ≈ 1.53 degrees.
                    mTouchEventListener.onTouch(mOffsetDegrees.x, mOffsetDegrees.y);
                }
                // Updating after dispatch makes the next move measure only its own distance.
                mLastTouchPointPx.set(eventArg.getX(), eventArg.getY());
                break;
            }
            default:
                // Other actions, including cancel, are left unconsumed.
                isConsume = false;
                break;
        }
        return isConsume;
    }
}
