/*
 * Builds an ImageView from an XML node and sets its scale type and image source after the base
 * class's initView. An http or https src is kept as the view's tag and loaded 300 ms later, only
 * on the first initView, and loaded again each time scrolling stops, but only while the view is on
 * screen; otherwise the drawable is cleared. A src of the form local:name is looked up as a
 * drawable resource by name.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public class ImageViewCreater extends ViewCreater {
	
	private final static String TAG = "ImageViewCreater";
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Limits the delayed network load to the first initView call; later calls only store the new
	 * URL in the tag.
	 */
	private boolean mIsFirst = true;
    public ImageViewCreater(Context context, ViewCreaterContext viewCreaterContext, ViewCreater parentViewCreater){
    	super(context, viewCreaterContext, parentViewCreater);
    	this.screenHeight = BaseAppContext.getAppContext().getHeigth();
    	this.screenWidth = BaseAppContext.getAppContext().getWidth();
    }
    
	@Override
	protected void initView(Node node){
		if(mContext == null
				||(node == null)) {
			return ;
		}
		if(mView == null){
			mView = new ImageView(mContext);
		}
		super.initView(node);
		
		String scaleType = Utility.getAttribute(node, "android:scaleType");
		if(mView!=null && !Utility.stringIsEmpty(scaleType)){
			((ImageView)mView).setScaleType(ViewCreaterHelper.geScaleType(scaleType));
		}
		
		String src = Utility.getAttribute(node, "android:src");
		if(mView!=null){
			if(!Utility.stringIsEmpty(src)&&(src.startsWith("http")||src.startsWith("https:"))){
				mView.setTag(src);
				if(mIsFirst){
					Utility.postInUIThread(new Runnable() {
						
						@Override
						public void run() {
							onLoadImg(mContext,mView);
						}
					}, 300);
					mIsFirst = false;
				}
			}else if(!Utility.stringIsEmpty(src)&&(src.startsWith("local:"))){
				String name = null;
				// Example: "local:icon" splits into ["local", "icon"] and gives name "icon";
				// "local:" splits into ["local"], leaves name null and returns before the log
				// line.
				String[] str = src.split(":");
				if(str!=null&&str.length>1){
					name=str[1];
				}
				if(Utility.stringIsEmpty(name))
					return ;
				// getIdentifier returns 0 when no drawable has that name, and the image is then
				// left unchanged.
				int resId = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
				if(resId!=0){
					((ImageView)mView).setImageResource(resId);
				}
			}
		}
		Utility.LogE(TAG + "_imageView", ((ImageView)mView).toString()+"isOK");
	}
	/**
	 * 判断当前的view是否在可视化的区域内
	 */
	public boolean checkIsVisible(Context context,View view){
		Rect rect = new Rect(0,0,screenWidth,screenHeight);
		int location[] = new int[2];
		view.getLocationInWindow(location);
		return view.getLocalVisibleRect(rect);
	}
	/**
	 * 加载图片
	 */
	protected void onLoadImg(Context context,
			View view){
		if(context == null || view==null){
			return;
		}
		boolean isVisible =  checkIsVisible(mContext,view);
		if(isVisible){
			loadNetImage(view.getClass().getSimpleName(),(String)view.getTag(), view, view.hashCode());
		}else{
			((ImageView)view).setImageDrawable(null);
		}
	}
	@Override
	public void onScrollStateChanged(int l,int t,int oldl,int oldt,int scrollState) {
		super.onScrollStateChanged(l, t, oldl, oldt,scrollState);
		switch(scrollState){
		case 1: // 停止滚动
			onLoadImg(mContext, mView);
			break;
		}
	}
}
