/*
 * Builds LinearLayout.LayoutParams for a view described by an XML layout node. After the
 * superclass constructor runs, if mLayoutParams is set, the constructor fills in margins, weight
 * and layout_gravity from the node's android: attributes.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public class LinearLayoutParamsCreater extends LayoutParamsCreater {
	private static final String TAG = "LinearLayoutParamsCreater";

	public LinearLayoutParamsCreater(Context context, Node node) {
		super(context, node);

		// The cast below holds only while mLayoutParams comes from initLayoutParams, which creates
		// a LinearLayout.LayoutParams; the null check skips all attribute parsing when no params
		// object exists.
		if (mLayoutParams != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutParams;
			Utility.LogE("LinearLayoutParamsCreater_mParams", params.height + "  " + params.width);

			// All four margins are always overwritten with whatever getSize returns, even when the
			// attribute is absent from the node.
			params.leftMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginLeft"));
			params.topMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginTop"));
			params.rightMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginRight"));
			params.bottomMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginBottom"));
			
			params.weight = ViewCreaterHelper.getWeight(Utility.getAttribute(node, "android:layout_weight"));
			
			int gravity = ViewCreaterHelper.getGravity(Utility.getAttribute(node, "android:layout_gravity"));
			// A gravity of zero or less is not applied, so the params keep the gravity they were
			// created with.
			if (gravity > 0) {
				params.gravity = gravity;
			}

			Utility.LogE("LinearLayoutParamsCreater_params_height:_params_width:_params_topMargin", params.height + "  " + params.width + params.topMargin);
		}
	}

	@Override
	protected void initLayoutParams(int width, int height) {
		mLayoutParams = new LinearLayout.LayoutParams(width, height);
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return mLayoutParams;
	}
}
