/*
 * Creates a FrameLayout for the node unless a view is already set, then hands the node to the base
 * class's initView; a null context or node leaves the creator untouched.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.widget.FrameLayout;

import org.w3c.dom.Node;

public class FrameLayoutCreater extends ViewCreater {

	public FrameLayoutCreater(Context context, ViewCreaterContext viewCreaterContext, ViewCreater parentViewCreater){
		super(context, viewCreaterContext, parentViewCreater);
	}

	@Override
	protected void initView(Node node){
		if(mContext == null
			||(node == null)) {
			return ;
		}
		if(mView == null){
			mView = new FrameLayout(mContext);
		}
		super.initView(node);
	}
}
