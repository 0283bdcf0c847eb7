package com.jalronor.android.view.widget;

/**滚动状监听口
 */
public interface ScrollStateListener {
	/** scrollState: 0 开始滚动，1 停止滚动 */
	void onScrollStateChanged(int l,int t,int oldl, int oldt,int scrollState);
}
