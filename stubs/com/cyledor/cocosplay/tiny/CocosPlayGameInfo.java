package com.cyledor.cocosplay.tiny;

/**
 * Stand-in for the CocosPlay game SDK's game description, one entry of the game list the SDK's
 * server answers.
 */
public class CocosPlayGameInfo
{
	public String mGameKey;
	public String mGameName;
	public int mOrientation;
	public CocosPlayGameModeEnum mGameMode = CocosPlayGameModeEnum.UNKNOWN;
}
