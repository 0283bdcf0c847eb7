/*
 * Builds either a PopupWindow or a plain Dialog from an XML node, chosen by its moli:viewType
 * attribute; any other value creates neither. For a popup it stores gravity, x and y offsets, item
 * size and background for callers to read through the getters. initChilds then builds a creator
 * for the first valid child node only, and only when a popup or dialog exists.
 */
package com.jalronor.android.viewcreater;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belnovio.android.util.Utility;

import java.util.List;

import org.w3c.dom.Node;

public class DialogCreater extends ViewCreater {
	
	private Dialog dialog;
	private PopupWindow popupWindow = null;
	
	/**父容器对齐方式*/
	private String m_gravity;
	/**子控件*/
	private ViewCreater childViewCreater;
	private Integer y;
	private Integer x;
	private Integer itemWidth;
	private Integer itemHeigth;
	private String m_background;
	public DialogCreater(Context context,
			ViewCreaterContext viewCreaterContext,
			ViewCreater parentViewCreater) {
		super(context, viewCreaterContext, parentViewCreater);
	}
	
	@Override
	protected void initView(Node node) {
		// Any viewType other than "popupWindow" or "dialog" leaves both fields null, so initChilds
		// later builds no child.
		String viewType = Utility.getAttribute(node, "moli:viewType");
		if(!Utility.stringIsEmpty(viewType) && viewType.equals("popupWindow")){
			initPopWindow(node);
		}else if(!Utility.stringIsEmpty(viewType) && viewType.equals("dialog")){
			initDialog(node);
		}
	}
	/**
	 * 初始化Dialog对象
	 */
	private void initDialog(Node node) {
		if(mContext == null
				||(node == null)) {
			return ;
		}
		dialog = new Dialog(mContext);
	}
	/**
	 * 初始化PopupWindow
	 */
	private void initPopWindow(Node node) {
		if(mContext == null
				||(node == null)) {
			return ;
		}
		if(popupWindow!=null){
			return;
		}
		m_gravity = Utility.getAttribute(node, "android:gravity");
		y = ViewCreaterHelper.getSize(Utility.getAttribute(node, "moli:y"));
		x = ViewCreaterHelper.getSize(Utility.getAttribute(node, "moli:x"));
		itemWidth =  ViewCreaterHelper.getSize(Utility.getAttribute(node, "moli:itemWidth"));
		itemHeigth =  ViewCreaterHelper.getSize(Utility.getAttribute(node, "moli:itemHeight"));
		m_background =  Utility.getAttribute(node, "moli:background");
		// A width or height that parses to 0 makes the popup wrap its content in both directions,
		// even if the other size is set.
		if(Utility.parseInt(itemWidth)==0 || Utility.parseInt(itemHeigth)==0){
			popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}else{
			popupWindow = new PopupWindow(itemWidth, itemHeigth);
		}
		Drawable backDrawable = null;
		// A missing background, or one not starting with "#", gives ColorDrawable(0), which is
		// fully transparent.
		if(Utility.stringIsEmpty(m_background) || (!m_background.startsWith("#")) ){
			backDrawable = new ColorDrawable(0);
		}else{
			int color = ViewCreaterHelper.parseColor(m_background);
			backDrawable = new ColorDrawable(color);
		}
		popupWindow.setBackgroundDrawable(backDrawable);
	}
	@Override
	protected void initChilds(Node node){
		if((popupWindow!=null) || (dialog!=null)){
			List<Node> childs = getValidChildNodes(node);
			//只取第一个子控件
			childViewCreater = ViewCreaterHelper.create(mContext, mViewCreaterContext, childs.get(0), null);
		}
	}
	/**
	 * Converts the stored gravity string on every call rather than caching the result.
	 */
	public Integer getM_gravity() {
		return ViewCreaterHelper.getGravity(m_gravity);
	}
	public Integer getX() {
		return x;
	}
	public Integer getY() {
		return y;
	}
	public ViewCreater getChildViewCreater() {
		return childViewCreater;
	}
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}
	public Dialog getDialog() {
		return dialog;
	}
	
	
	
}
