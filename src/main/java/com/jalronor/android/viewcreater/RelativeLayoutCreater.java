/*
 * Creates a RelativeLayout for the node when no view exists yet, then hands the node to the base
 * initView; a null context or node leaves it unbuilt.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.widget.RelativeLayout;

import org.w3c.dom.Node;

public class RelativeLayoutCreater extends ViewCreater
{

	public RelativeLayoutCreater(Context context, ViewCreaterContext viewCreaterContext, ViewCreater parentCreater)
	{
		super(context, viewCreaterContext, parentCreater);
	}
	
	@Override
	protected void initView(Node node)
	{
	    if(this.mContext == null || node == null)
	        return;
	    
	    if(this.mView == null){
	    	this.mView = new RelativeLayout(mContext);
	    }

        super.initView(node);
	}

}
