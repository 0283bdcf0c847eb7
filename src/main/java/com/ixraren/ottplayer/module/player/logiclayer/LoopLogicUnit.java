package com.ixraren.ottplayer.module.player.logiclayer;

/**
 * The key handling unit of carousel plays.
 */
public class LoopLogicUnit extends LogicUnit {
}
