/*
 * Holds fixed command name strings, one each for page URL, video and live playback, video info,
 * settings, transfer and an API test.
 */
package com.jalronor.android.model;

public class WebClientCmd {
	public static final String Cmd_PageURL = "pageurl";
	public static final String Cmd_PlayVideoURL = "playvideourl";
	public static final String Cmd_PlayLiveURL = "playliveurl";
	public static final String Cmd_VideoInfo = "videoinfo";
	public static final String Cmd_Setting = "setting";
	public static final String Cmd_Transfer = "transfer";
	public static final String Cmd_TestServerInterface = "testapi";
}
