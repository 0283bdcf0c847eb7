package com.google.vrtoolkit.cardboard;

/*
 * Stand-in for the Cardboard VR toolkit (com.google.vrtoolkit.cardboard), which no registry serves:
 * a field of view, as the angles in degrees from the eye axis to each side.
 */

public class FieldOfView {

	private float mLeft;
	private float mRight;
	private float mBottom;
	private float mTop;

	public FieldOfView() {
	}

	public FieldOfView(float left, float right, float bottom, float top) {
		setAngles(left, right, bottom, top);
	}

	public void setAngles(float left, float right, float bottom, float top) {
		mLeft = left;
		mRight = right;
		mBottom = bottom;
		mTop = top;
	}

	public void setLeft(float left) {
		mLeft = left;
	}

	public float getLeft() {
		return mLeft;
	}

	public void setRight(float right) {
		mRight = right;
	}

	public float getRight() {
		return mRight;
	}

	public void setBottom(float bottom) {
		mBottom = bottom;
	}

	public float getBottom() {
		return mBottom;
	}

	public void setTop(float top) {
		mTop = top;
	}

	public float getTop() {
		return mTop;
	}
}
