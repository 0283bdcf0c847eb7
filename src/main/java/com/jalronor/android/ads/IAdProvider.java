package com.jalronor.android.ads;

/**
 * An ad source that a video parser asks for the ads of a video (Letv pre-roll, VAST): it is set
 * up once through init before its request urls are built.
 */
public interface IAdProvider {
	void init();
}
