package com.belnovio.android.player;

/**
 * The order follows one play attempt: source resolution, player setup, errors, view states, and
 * then Closed.
 */
public enum PlayerStatus {
	//start play status
	None,
	Starting,
	Parsing,
	ParserComplete,
	SourceCompleted,
	Offline,
	PlayItemReady,
	PlayItemInvalid,
	
	//Player status
	PlayerCreated,
	Opening,
	SwitchingSW,
	SwitchingDecode,
	SwitchingSource,
	Reconnect,
	HWNotSupport,
	
	//Player status error
	ParseFailed,
	OpenHWFailed,
	OpenFailed,
	OpenRetry,
	PlayError,
	
	//playerview
	Ready,
	Playing,
	Paused,
	
	//End
	Closed
}
