/*
 * Builds an Android Button from an XML node, creating it only if no view exists yet, then applies
 * text color, text size and text from the node before handing the node to the base class's
 * initView. A null context or node leaves the creator untouched.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public class ButtonCreater extends ViewCreater {
	private static final String TAG = "ButtonCreater";
	public ButtonCreater(Context context, ViewCreaterContext viewCreaterContext, ViewCreater parentViewCreater){
		super(context, viewCreaterContext, parentViewCreater);
	}
	@Override
	protected void initView(Node node){
		if(mContext == null
				||(node == null)) {
			return ;
		}
		if(mView == null){
			mView = new Button(mContext);
		}
		String textColor = Utility.getAttribute(node, "android:textColor");
		if(mView!=null && !Utility.stringIsEmpty(textColor)){
			// Only values starting with "#" are parsed; Color.parseColor throws
			// IllegalArgumentException for a malformed hex string.
			if(textColor.startsWith("#")){
				((Button)mView).setTextColor(Color.parseColor(textColor));
			}
		}
		String textSz = Utility.getAttribute(node, "android:textSize");
		if(mView!=null && !Utility.stringIsEmpty(textSz)){
			((Button)mView).setTextSize(ViewCreaterHelper.getSize(textSz));
		}
		
		String text = Utility.getAttribute(node, "android:text");
		if(mView!=null && !Utility.stringIsEmpty(text)){
			// Turns the two-character sequence backslash-n written in the XML into a real line
			// break.
			if(text.indexOf("\\n")>=0){
				text = text.replace("\\n", "\n");
			}
			((Button)mView).setText(text);
		}
		Utility.LogE(TAG + "_button", ((Button)mView).toString()+"isOK");
		super.initView(node);
	}

}
