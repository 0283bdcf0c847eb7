package com.belnovio.uiplugin.player;

/**
 * Error kinds of the exercise plug-in; UIPluginLog.logError sends the ordinal as ecode.
 */
public enum SportsErrorCode {
	InitFailed,
	InvalidData,
	InvalidView,
	WrongViewState,
	ParseFailed,
	PlayError,
	Exception
}
