/*
 * Two kinds of video data: WebVideo for online video and VodPlayList.
 */
package com.jalronor.android.model;

public enum VideoDataType
{
	WebVideo, /* 在线视频 */
	VodPlayList
}
