package com.ixraren.ottplayer.module.player.logiclayer;

/**
 * The key handling unit the app config gives each kind of play (UserAppConfig: liveUnit for live
 * plays; LoopLogicUnit for carousels, VodLogicUnit for on-demand plays), used when the app defines
 * its own key logic (useUserDefineKeyLogicUnit).
 */
public class LogicUnit {
}
