package com.ixraren.ottplayer.module.player.logiclayer;

/**
 * The key handling unit of on-demand plays.
 */
public class VodLogicUnit extends LogicUnit {
}
