package com.belnovio.android.player;

/**
 * Marks a player as created on behalf of another component (a partner plug-in's player): while a
 * passer is attached, BasePlayer.sendEvent keeps the player's events off ObserverManager.
 */
public interface MessagePasser {
}
