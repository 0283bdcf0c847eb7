/*
 * Base builder of layout params from a node: it reads layout_width and layout_height, converts
 * both through ViewCreaterHelper, and creates the params through initLayoutParams so a subclass
 * can return its own params type.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.view.ViewGroup;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public class LayoutParamsCreater {

	protected ViewGroup.LayoutParams mLayoutParams = null;

	public LayoutParamsCreater(Context context, Node node){
		String width = Utility.getAttribute(node, "android:layout_width");
		String height = Utility.getAttribute(node, "android:layout_height");
		// Called from the constructor, so a subclass override runs before that subclass's own
		// constructor body.
		initLayoutParams(ViewCreaterHelper.getWidth(width), ViewCreaterHelper.getWidth(height));
		if(mLayoutParams == null){
		}
	}

	protected void initLayoutParams(int width, int height){
		mLayoutParams = new ViewGroup.LayoutParams(width, height);
	}

	public ViewGroup.LayoutParams getLayoutParams(){
		return mLayoutParams;
	}
}
