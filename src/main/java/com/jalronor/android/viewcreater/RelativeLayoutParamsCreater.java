/*
 * Turns a node's android:layout_* attributes into a RelativeLayout.LayoutParams. initLayoutParams
 * supplies the RelativeLayout subtype. After the base LayoutParamsCreater constructor returns, the
 * constructor casts mLayoutParams to that type and fills in margins, parent-relative rules and
 * sibling-relative rules. If mLayoutParams is still null at that point, no attribute is applied.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public class RelativeLayoutParamsCreater extends LayoutParamsCreater
{

	/**
	 * Creating the RelativeLayout subtype here is what makes the cast in the constructor valid;
	 * width and height pass through unchanged.
	 */
	@Override
	protected void initLayoutParams(int lpWidth, int lpHeight) {
		this.mLayoutParams = new RelativeLayout.LayoutParams(lpWidth, lpHeight);
	}

	public RelativeLayoutParamsCreater(Context context, Node node) {
		super(context, node);
		if (this.mLayoutParams != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mLayoutParams;
			// Margins are read one side at a time, each converted by getSize from its own
			// attribute; a combined android:layout_margin is not read here.
			lp.leftMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginLeft"));
			lp.topMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginTop"));
			lp.rightMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginRight"));
			lp.bottomMargin = ViewCreaterHelper.getSize(Utility.getAttribute(node, "android:layout_marginBottom"));
			// Boolean rules match only the exact lowercase string "true", so "True" or "1" adds no
			// rule. Each rule is added independently of the others.
			if("true".equals(Utility.getAttribute(node, "android:layout_centerVertical")))
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
			
			if("true".equals(Utility.getAttribute(node, "android:layout_centerHorizontal")))
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			if("true".equals(Utility.getAttribute(node, "android:layout_centerInParent")))
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			if("true".equals(Utility.getAttribute(node, "android:layout_alignParentTop")))
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			if("true".equals(Utility.getAttribute(node, "android:layout_alignParentLeft")))
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			if("true".equals(Utility.getAttribute(node, "android:layout_alignParentRight")))
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			if("true".equals(Utility.getAttribute(node, "android:layout_alignParentBottom")))
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			// Sibling rules resolve the id name through getIdByIdName. A result of 0 or less skips
			// the rule, so no rule is added with an anchor id below 1.
			if(!"".equals(Utility.getAttribute(node, "android:layout_alignTop"))){
				int id = ViewCreaterHelper.getIdByIdName(Utility.getAttribute(node, "android:layout_alignTop"), true);
				if(id>0)
					lp.addRule(RelativeLayout.ALIGN_TOP, id);
			}
			
			if(!"".equals(Utility.getAttribute(node, "android:layout_alignBottom"))){
				int id = ViewCreaterHelper.getIdByIdName(Utility.getAttribute(node, "android:layout_alignBottom"), true);
				if(id>0)
					lp.addRule(RelativeLayout.ALIGN_BOTTOM, id);
			}
			
			if(!"".equals(Utility.getAttribute(node, "android:layout_alignLeft"))){
				int id = ViewCreaterHelper.getIdByIdName(Utility.getAttribute(node, "android:layout_alignLeft"), true);
				if(id>0)
					lp.addRule(RelativeLayout.ALIGN_LEFT, id);
			}
			
			if(!"".equals(Utility.getAttribute(node, "android:layout_alignRight"))){
				int id = ViewCreaterHelper.getIdByIdName(Utility.getAttribute(node, "android:layout_alignRight"), true);
				if(id>0)
					lp.addRule(RelativeLayout.ALIGN_RIGHT, id);
			}
			
			if(!"".equals(Utility.getAttribute(node, "android:layout_toLeftOf"))){
				int id = ViewCreaterHelper.getIdByIdName(Utility.getAttribute(node, "android:layout_toLeftOf"), true);
				if(id>0)
					lp.addRule(RelativeLayout.LEFT_OF, id);
			}
			
			if(!"".equals(Utility.getAttribute(node, "android:layout_toRightOf"))){
				int id = ViewCreaterHelper.getIdByIdName(Utility.getAttribute(node, "android:layout_toRightOf"), true);
				if(id>0)
					lp.addRule(RelativeLayout.RIGHT_OF, id);
			}
			
			if(!"".equals(Utility.getAttribute(node, "android:layout_above"))){
				int id = ViewCreaterHelper.getIdByIdName(Utility.getAttribute(node, "android:layout_above"), true);
				if(id>0)
					lp.addRule(RelativeLayout.ABOVE, id);
			}
			
			// layout_below is checked after layout_above, so a node naming both gets both rules.
			if(!"".equals(Utility.getAttribute(node, "android:layout_below"))){
				int id = ViewCreaterHelper.getIdByIdName(Utility.getAttribute(node, "android:layout_below"), true);
				if(id>0)
					lp.addRule(RelativeLayout.BELOW, id);
			}
		}
	}

}
