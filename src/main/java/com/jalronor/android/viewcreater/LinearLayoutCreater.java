/*
 * Creates a LinearLayout for the node unless a view is already set, sets its orientation from
 * android:orientation through ViewCreaterHelper, then hands the node to the base class's initView;
 * a null context or node leaves the creator untouched.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public class LinearLayoutCreater extends ViewCreater {

	public LinearLayoutCreater(Context context, ViewCreaterContext viewCreaterContext, ViewCreater parentViewCreater){
		super(context, viewCreaterContext, parentViewCreater);
	}

	@Override
	protected void initView(Node node){
		if(mContext == null
			||(node == null)) {
			return ;
		}
		if(mView == null){
			mView = new LinearLayout(mContext);
		}
		String orientation = Utility.getAttribute(node, "android:orientation");
		((LinearLayout)mView).setOrientation(ViewCreaterHelper.getOrientation(orientation));
		super.initView(node);
	}
}
