/*
 * Turns the stream of scroll callbacks from a ScrollView or HorizontalScrollView into two events,
 * start (0) and stop (1). The first onScroll reports start, then a Runnable is posted every 50 ms
 * that compares the current scroll offset with the one saved when it was posted: a changed offset
 * reposts it, and an equal one reports stop and clears isScrolling. While isScrolling is true
 * further onScroll calls are ignored, so polling alone decides when scrolling ends.
 */
package com.jalronor.android.view.widget;

import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.belnovio.android.util.Utility;

/**滚动状态 监听 
 */
public final class ScrollStateDetector {
	/**每次检测的时间间隔（单位ms）*/
	private int checkDelay  = 50;
	/**用来记录上次滚动到的位置*/
	private int lastScrollPositon;
	
	/**是否正在滚动*/
	private boolean isScrolling = false;
	
	/**是否监听水平方向的滚动*/
	private boolean isHorizontal = false;
	
	/**检测滚动状态的Runnable*/
	private Runnable scrollChecker;
	
	/**监听垂直方向*/
	private ScrollView scrollView = null;
	/**监听水平方向*/
	private HorizontalScrollView horizontalScrollView = null;
	
	
	/**滚动状态变化的监听事件*/
	private ScrollStateListener listener = null;
	
	/**
	 * The container is cast to the type chosen by isHorizontal, so a container of the other type
	 * throws ClassCastException here.
	 */
	public ScrollStateDetector(boolean isHorizontal,FrameLayout container,ScrollStateListener listener){
		this.isHorizontal = isHorizontal;
		
		if(this.listener == null){
			this.listener = listener;
		}
    	if(this.isHorizontal){
    		if(this.horizontalScrollView == null){
    			this.horizontalScrollView = (HorizontalScrollView)container;
    		}
    	}else{
    		if(this.scrollView == null){
    			this.scrollView = (ScrollView)container;
    		}
    		
    	}
	}
	/**监听滚动*/
	public void onScroll(int l, int t, int oldl, int oldt){
		if(isScrolling || listener == null){
			return;
		}
		startScrollCheck(l, t, oldl, oldt);
		
	}
	private void startScrollCheck(final int l, final int t, final int oldl, final int oldt){
		if(!isScrolling){
			// 0: 开始滚动
			listener.onScrollStateChanged(l, t, oldl, oldt, 0);
			Utility.LogD("ScrollView_State", "scroll start");
		}
		isScrolling = true;
		// The Runnable is built once and reused for every poll; its l, t, oldl and oldt are the
		// values from the call that created it.
		if(scrollChecker == null){
			scrollChecker = new Runnable() {
				public void run() {
					int newPosition = 0;
					if(isHorizontal){
						newPosition = horizontalScrollView.getScrollX();
					}else{
						newPosition = scrollView.getScrollY();
					}
					
					// Example: offset 120 when posted and 150 when run means still moving, so
					// polling goes on; 120 and 120 reports stop.
					if(lastScrollPositon - newPosition != 0){
						startScrollCheck(l,t, oldl, oldt);
					}else{
						if(listener != null){
							isScrolling = false;
							// 1: 停止滚动
							listener.onScrollStateChanged(l, t, oldl, oldt, 1);
							Utility.LogD("ScrollView_State", "scroll stop");
						}
						
						
					}
				}
			};
		}
		
		if(this.isHorizontal){
			// The offset is saved right before posting so the check compares positions 50 ms
			// apart.
			lastScrollPositon = horizontalScrollView.getScrollX();
			horizontalScrollView.postDelayed(scrollChecker, checkDelay);
		}else{
			lastScrollPositon = scrollView.getScrollY();
			scrollView.postDelayed(scrollChecker, checkDelay);
		}
	}
	
	/**
	 * Removes any pending check and drops the scroll view and checker, so onScroll must not be
	 * called after this.
	 */
	public void release(){
		if(this.isHorizontal){
			this.horizontalScrollView.removeCallbacks(this.scrollChecker);
			this.horizontalScrollView = null;
		}else{
			this.scrollView.removeCallbacks(this.scrollChecker);
			this.scrollView = null;
		}
		this.scrollChecker = null;
	}
}
