/*
 * Builds FrameLayout.LayoutParams from a node: the base constructor reads width and height, then
 * this constructor adds the four margins and the layout gravity.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public class FrameLayoutParamsCreater extends LayoutParamsCreater {

	public FrameLayoutParamsCreater(Context context, Node node) {
		super(context, node);
		// The base constructor calls initLayoutParams, which runs this class's override, so
		// mLayoutParams is already a FrameLayout.LayoutParams when this cast runs.
		if(mLayoutParams != null){
			FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) mLayoutParams;
			fllp.leftMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginLeft"));
			fllp.topMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginTop"));
			fllp.rightMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginRight"));
			fllp.bottomMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginBottom"));
			int gravity = ViewCreaterHelper.getGravity(Utility.getAttribute(node, "android:layout_gravity"));
			// Only a gravity above 0 is applied; otherwise the gravity set by the
			// FrameLayout.LayoutParams constructor stays.
			if(gravity > 0){
				fllp.gravity = gravity;
			}
		}
	}

	@Override
	protected void initLayoutParams(int width, int height) {
		mLayoutParams = new FrameLayout.LayoutParams(width, height);
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return mLayoutParams;
	}

}
