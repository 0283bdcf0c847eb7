/*
 * Turns remote-control direction keys into VR view rotation. Each press sends a yaw/pitch delta in
 * degrees to KeyEventListener, and the negated deltas are summed in orignX and orignY so that
 * reset can send one opposite rotation that undoes them. startKeyEvent scales a pixel-sized step
 * with the same dip-based factor a touch drag uses, while rotate sends the given angle unchanged.
 */
package com.youku.player.vr;

import android.content.Context;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.youku.player.base.logger.LG;
import com.youku.player.manager.PlayEvent;

public class RemoteControlTracker {

	private static final String TAG = "RemoteControlTracker";
	// 向左向右角度
	private PointF mOffsetDegrees = new PointF();
	// 角度缩放因子
	private PointF mPxToDegreesFactor = new PointF();
	// 上一次timer touch事件的点
	private PointF mLastTouchPointPx = new PointF();
	// 开始touch事件的点
	private PointF mStartTouchPointPx = new PointF();

	private float orignX = 0;
	private float orignY = 0;
	/**
	 * Step size used by startKeyEvent; every call overwrites it with the absolute value of the
	 * drift passed in.
	 */
	private float MOVE_F = 50f;

	/**
	 * Default touch speed coefficient.
	 */
	public static final float DEFAULT_DEGREES_PER_DPI_FACTOR = 0.15333334f;
	private final float mDipToPx;

	private boolean mIsYawing;

	private final float mScrollSlopPx;

	private KeyEventListener keyEventListener;

	public interface KeyEventListener {
		void onKeyEvent(float x, float y);
	}

	public RemoteControlTracker(Context context,
								KeyEventListener keyEventListener) {
		this.keyEventListener = keyEventListener;

		// Pixels per dip for this screen; dividing by it keeps the degrees per dip constant across
		// densities.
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

		// For example, on a density-2 screen mDipToPx is 2, so the default gives about 0.0767
		// degrees per pixel.
		mPxToDegreesFactor.set(
				horizontalDegreesPerDipCoefficient / mDipToPx,
				verticalDegreesPerDipCoefficient / mDipToPx);

	}

	public void startKeyEvent(int keyCode) {
		// Passes the current MOVE_F, so the step set by the last drift call is kept.
		startKeyEvent(keyCode,MOVE_F);
	}

	public void startKeyEvent(int keyCode,float drift){
		// Sets MOVE_F first, so the branches below use the absolute drift as the step and the key
		// alone picks the sign.
		setVrVideoDrift(drift);

		float dx = 0;
		float dy = 0;

		LG.d(TAG, "startKeyEvent keyCode :" + keyCode);
		// Unknown key codes leave both deltas at zero, yet a zero rotation is still sent.
		if (keyCode == PlayEvent.VR_VIDEO_ORIENTATION_LEFT) {
			dx = -1 * MOVE_F;
		} else if (keyCode == PlayEvent.VR_VIDEO_ORIENTATION_RIGHT) {
			dx = MOVE_F;
		} else if (keyCode == PlayEvent.VR_VIDEO_ORIENTATION_UP) {
			dy = -1 * MOVE_F;
		} else if (keyCode == PlayEvent.VR_VIDEO_ORIENTATION_DOWN) {
			dy = MOVE_F;
		}

		if (null != keyEventListener) {

			// 根据坐标的缩放因子缩放角度
			mOffsetDegrees.x = dx * mPxToDegreesFactor.x;
			// With the default step of 50 and the density-2 factor, a RIGHT key gives 50 × 0.0767
			// ≈ 3.83 degrees of x offset.
			mOffsetDegrees.y = dy * mPxToDegreesFactor.y;

			// The negated delta is added up so that reset can reverse every step at once.
			orignY += -1 * mOffsetDegrees.y;
			orignX += -1 * mOffsetDegrees.x;

			// Java's % keeps the sign, so each total stays strictly between -360 and 360.
			orignY = orignY % 360;
			orignX = orignX % 360;
			keyEventListener.onKeyEvent(mOffsetDegrees.x, mOffsetDegrees.y);

		}

	}

	public void rotate(int direction, float rotate){
		float dx = 0;
		float dy = 0;

		LG.d(TAG, "rotate direction :" + direction);
		if (direction == PlayEvent.VR_VIDEO_ORIENTATION_LEFT) {
			dx = -1 * rotate;
		} else if (direction == PlayEvent.VR_VIDEO_ORIENTATION_RIGHT) {
			dx = rotate;
		} else if (direction == PlayEvent.VR_VIDEO_ORIENTATION_UP) {
			dy = -1 * rotate;
		} else if (direction == PlayEvent.VR_VIDEO_ORIENTATION_DOWN) {
			dy = rotate;
		}

		if (null != keyEventListener) {

			// The angle is used as degrees directly, with no scaling by the touch factor.
			mOffsetDegrees.x = dx ;
			mOffsetDegrees.y = dy ;

			orignY -= mOffsetDegrees.y;
			orignX -= mOffsetDegrees.x;

			orignY = orignY % 360;
			orignX = orignX % 360;
			keyEventListener.onKeyEvent(mOffsetDegrees.x, mOffsetDegrees.y);

		}

	}

	public void reset(){
		if (null != keyEventListener) {
			// Sends the summed opposite rotation, then clears the totals; without a listener the
			// totals are kept.
			keyEventListener.onKeyEvent(orignX,orignY);
			orignX = orignY = 0;
		}
	}

	public boolean isReseted(){
		// True when nothing is accumulated, or when the totals are exactly the negation of the
		// last delta, meaning the earlier steps summed to zero.
		if((Math.abs(orignX+mOffsetDegrees.x) == 0
				&& Math.abs(orignY+mOffsetDegrees.y) ==0 ) || (orignX == 0 && orignY == 0)){
			return true;
		}
		return false;
	}

	public void setVrVideoDrift(float drift){
		MOVE_F= Math.abs(drift);
	}
}
