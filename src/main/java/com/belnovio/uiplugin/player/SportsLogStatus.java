package com.belnovio.uiplugin.player;

/**
 * Steps of an exercise offer as SportsLog records them: whether the playing video may get one
 * (VideoReady or the Refuse reasons), how it starts, plays and ends, and the quit dialog.
 */
public enum SportsLogStatus {
	VideoReady,
	RefuseSDK,
	RefuseSW,
	RefuseDataNotReady,
	RefuseHasShown,
	RefuseWorking,
	RefuseCancel,
	RefuseDislike,
	RefuseShown,
	WillShowSports,
	CancelWillShowSports,
	StartSports_Auto,
	StartSports_Manual,
	CreatePlayer,
	StartSportsPlaying,
	DoneSports_Auto,
	DoneSports_Manual,
	FinishSports_Manual,
	FinishSports_BackPressed,
	FinishSports_Destory,
	QuitPlayerDialog,
	QuitPlayerDialog_OK,
	QuitPlayerDialog_Cancel,
	ToStartSportsAgain
}
