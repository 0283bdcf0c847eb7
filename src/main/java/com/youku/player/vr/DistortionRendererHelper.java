/*
 * Drives the Cardboard SDK's DistortionRenderer for side-by-side VR. It builds a
 * HeadMountedDisplay from the current display plus either the SDK's default viewer parameters or a
 * fixed set of lens constants, and derives each eye's field of view from that geometry. On each
 * frame the caller passes the head view matrix to beforeDrawFrame. That call splits the matrix
 * into left and right eye views offset by half the inter-lens distance, pushes the field of view
 * to the renderer on the first frame, and updates viewports when the renderer reports a change.
 * Drawing for both eyes has to happen between beforeDrawFrame and afterDrawFrame.
 */
package com.youku.player.vr;

import android.content.Context;
import android.opengl.Matrix;
import android.view.WindowManager;

import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.google.vrtoolkit.cardboard.Distortion;
import com.google.vrtoolkit.cardboard.DistortionRenderer;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.FieldOfView;
import com.google.vrtoolkit.cardboard.HeadMountedDisplay;
import com.google.vrtoolkit.cardboard.ScreenParams;

public class DistortionRendererHelper {

	private static final String DEFAULT_VENDOR = "Huawei";
	private static final String DEFAULT_MODEL = "Cardboard Honor";
	/**
	 * The lens distances below are in meters and the FOV limits in degrees; they apply only when
	 * mUseCardboardDefaultParameters is false.
	 */
	private static final float DEFAULT_INTER_LENS_DISTANCE = 0.062f;
	private static final float DEFAULT_VERTICAL_DISTANCE_TO_LENS_CENTER = 0.041f;
	private static final float DEFAULT_SCREEN_TO_LENS_DISTANCE = 0.048f;
	private static final float[] DEFAULT_DISTORTION_COEFFICIENTS = { 0.3f, 0.15f };
	private static final float DEFAULT_LEFT_FOV =60.0f;
	private static final float DEFAULT_RIGHT_FOV = 60.0f;
	private static final float DEFAULT_BOTTOM_FOV = 60.0f;
	private static final float DEFAULT_TOP_FOV = 60.0f;

	private boolean mUseCardboardDefaultParameters;

	private HeadMountedDisplay mHmd; // 头戴设备指针

	private final float[] mLeftEyeTranslate; // 包含用于左眼投影的视图转换
	private final float[] mRightEyeTranslate; // 包含用于右眼投影的视图转换

	private final Eye mLeftEye; // 左眼设备指针
	private final Eye mRightEye; // 右眼设备指针
	private DistortionRenderer mDistortionRenderer; // 控制图片渲染的类

	private boolean mProjectionChanged; // 投影矩阵是否改变

	public DistortionRendererHelper(Context context,
			boolean mUseCardboardDefaultParameters) {
		// Has to be assigned before createHeadMountedDisplay, because createCardboardDeviceParams
		// reads it to choose between the SDK defaults and the constants.
		this.mUseCardboardDefaultParameters = mUseCardboardDefaultParameters;

		// The display must exist before updateFieldOfView below, which reads its device and screen
		// parameters.
		this.mHmd = createHeadMountedDisplay(context);
		
		// 1 and 2 are the left and right eye type values the Cardboard Eye constructor takes.
		this.mLeftEye = new Eye(1);
		this.mRightEye = new Eye(2);

		updateFieldOfView(mLeftEye.getFov(), mRightEye.getFov());
		
		this.mDistortionRenderer = new DistortionRenderer();
		// Restoring GL state lets the caller's own GL settings survive the distortion pass;
		// chromatic aberration correction is off and vignetting is on.
		mDistortionRenderer.setRestoreGLStateEnabled(true);
		mDistortionRenderer.setChromaticAberrationCorrectionEnabled(false);
		mDistortionRenderer.setVignetteEnabled(true);

		this.mLeftEyeTranslate = new float[16];
		this.mRightEyeTranslate = new float[16];

		// Makes the first getFrameParams call push the field of view to the renderer; nothing else
		// in this class sets the flag true again.
		this.mProjectionChanged = true;
	}

	private HeadMountedDisplay createHeadMountedDisplay(Context context) {
		return new HeadMountedDisplay(createScreenParams(context),
				createCardboardDeviceParams());
	}

	private ScreenParams createScreenParams(Context context) {
		WindowManager window = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Screen size comes from the default display of the given context.
		return new ScreenParams(window.getDefaultDisplay());
	}

	private CardboardDeviceParams createCardboardDeviceParams() {
		CardboardDeviceParams cardboardDeviceParams = new CardboardDeviceParams();
		// When defaults are requested, the SDK's own CardboardDeviceParams values are left
		// untouched.
		if (!mUseCardboardDefaultParameters) {
			cardboardDeviceParams.setVendor(DEFAULT_VENDOR);
			cardboardDeviceParams.setModel(DEFAULT_MODEL);
			cardboardDeviceParams
					.setInterLensDistance(DEFAULT_INTER_LENS_DISTANCE);
			cardboardDeviceParams
					.setVerticalDistanceToLensCenter(DEFAULT_VERTICAL_DISTANCE_TO_LENS_CENTER);
			cardboardDeviceParams
					.setScreenToLensDistance(DEFAULT_SCREEN_TO_LENS_DISTANCE);
			cardboardDeviceParams.getDistortion().setCoefficients(
					DEFAULT_DISTORTION_COEFFICIENTS);
			// Only the left eye maximum is set, because updateFieldOfView mirrors the left result
			// onto the right eye.
			cardboardDeviceParams.getLeftEyeMaxFov().setAngles(
					DEFAULT_LEFT_FOV, DEFAULT_RIGHT_FOV, DEFAULT_BOTTOM_FOV,
					DEFAULT_TOP_FOV);
		}
		return cardboardDeviceParams;
	}

	public Eye getLeftEye() {
		return mLeftEye;
	}

	public Eye getRightEye() {
		return mRightEye;
	}

	/**
	 * 获取需要渲染的视图矩阵和投影矩阵 
	 */
	private void getFrameParams(float[] eyeView, Eye leftEye, Eye rightEye) {

		// Each eye sits half the inter-lens distance from the center; with the 0.062 m default
		// that is 0.031 m.
		float halfInterLensDistance = mHmd.getCardboardDeviceParams()
				.getInterLensDistance() * 0.5f;

		Matrix.setIdentityM(mLeftEyeTranslate, 0);
		Matrix.setIdentityM(mRightEyeTranslate, 0);
		// The left view is shifted by +half and the right by -half, so the world moves opposite to
		// each eye's offset; multiplying translate by eyeView applies the offset after the head
		// rotation.
		Matrix.translateM(mLeftEyeTranslate, 0, halfInterLensDistance, 0, 0);
		Matrix.translateM(mRightEyeTranslate, 0, -halfInterLensDistance, 0, 0);

		Matrix.multiplyMM(leftEye.getEyeView(), 0, mLeftEyeTranslate, 0,
				eyeView, 0);
		Matrix.multiplyMM(rightEye.getEyeView(), 0, mRightEyeTranslate, 0,
				eyeView, 0);

		// 投影改变时，重新计算左眼和右眼的剪切面参数并更新投影
		if (mProjectionChanged) {
			// 根据头戴设备物理参数与眼部管截面情况更新剪切面参数值。
			updateFieldOfView(leftEye.getFov(), rightEye.getFov());

			// 更新需要渲染的图片及投影矩阵
			mDistortionRenderer.onFovChanged(mHmd, leftEye.getFov(),
					rightEye.getFov(), getVirtualEyeToScreenDistance());

			// Marks both eyes so their projection matrices are rebuilt from the new fields of
			// view.
			leftEye.setProjectionChanged();
			rightEye.setProjectionChanged();

			// Cleared so later frames skip the recomputation.
			mProjectionChanged = false;
		}

		// Viewports are checked on every frame, separately from the FOV block, and are updated
		// only when the renderer reports a change.
		if (mDistortionRenderer.haveViewportsChanged()) {
			mDistortionRenderer.updateViewports(leftEye.getViewport(),
					rightEye.getViewport());
		}

	}

	public void beforeDrawFrame(float[] eyeView) {
		getFrameParams(eyeView, mLeftEye, mRightEye);

		// Runs after the eye views are filled in, so getLeftEye and getRightEye hold this frame's
		// data once this returns.
		mDistortionRenderer.beforeDrawFrame();
	}

	public void afterDrawFrame() {
		mDistortionRenderer.afterDrawFrame();
	}

	/**
	 * 根据头戴设备信息，更新上下左右剪切面的角度参数
	 */
	private void updateFieldOfView(FieldOfView outLeft, FieldOfView outRight) {
		// Each half-angle is the distance from the lens center to a screen edge divided by the
		// lens-to-screen distance, passed through the lens distortion and turned into degrees by
		// atan.
		CardboardDeviceParams deviceParams = mHmd.getCardboardDeviceParams();
		ScreenParams screenParams = mHmd.getScreenParams();
		Distortion distortion = deviceParams.getDistortion();

		float eyeToScreenDistance = getVirtualEyeToScreenDistance();
		// Outer runs from a lens center to the outer screen edge and inner from the lens center to
		// the screen middle; bottom and top are measured from the lens center, corrected by the
		// screen border.
		float outerDistance = (screenParams.getWidthMeters() - deviceParams
				.getInterLensDistance()) / 2;
		float innerDistance = deviceParams.getInterLensDistance() / 2;
		float bottomDistance = deviceParams
				.getVerticalDistanceToLensCenter()
				- screenParams.getBorderSizeMeters();
		float topDistance = (screenParams.getHeightMeters() + screenParams
				.getBorderSizeMeters())
				- deviceParams.getVerticalDistanceToLensCenter();

		// With the defaults the inner ratio is 0.031 / 0.048 ≈ 0.65, about 33° without distortion;
		// distort enlarges the ratio before atan, and the cap below limits each side to 60°.
		float outerAngle = (float) Math.toDegrees(Math.atan(distortion
				.distort(outerDistance / eyeToScreenDistance)));
		float innerAngle = (float) Math.toDegrees(Math.atan(distortion
				.distort(innerDistance / eyeToScreenDistance)));
		float bottomAngle = (float) Math.toDegrees(Math.atan(distortion
				.distort(bottomDistance / eyeToScreenDistance)));
		float topAngle = (float) Math.toDegrees(Math.atan(distortion
				.distort(topDistance / eyeToScreenDistance)));

		// Each side is capped at the device's maximum FOV, so a large screen cannot widen the view
		// past it.
		outLeft.setLeft(Math.min(outerAngle, deviceParams.getLeftEyeMaxFov()
				.getLeft()));
		outLeft.setRight(Math.min(innerAngle, deviceParams.getLeftEyeMaxFov()
				.getRight()));
		outLeft.setBottom(Math.min(bottomAngle, deviceParams.getLeftEyeMaxFov()
				.getBottom()));
		outLeft.setTop(Math.min(topAngle, deviceParams.getLeftEyeMaxFov()
				.getTop()));

		// The right eye mirrors the left: its left (inner) side takes the left eye's right value,
		// and the reverse.
		outRight.setLeft(outLeft.getRight());
		outRight.setRight(outLeft.getLeft());
		outRight.setBottom(outLeft.getBottom());
		outRight.setTop(outLeft.getTop());
	}

	private float getVirtualEyeToScreenDistance() {
		CardboardDeviceParams deviceParams = mHmd.getCardboardDeviceParams();
		// The screen-to-lens distance is returned as is and feeds both the FOV angles and
		// onFovChanged.
		return deviceParams.getScreenToLensDistance();
	}

}
