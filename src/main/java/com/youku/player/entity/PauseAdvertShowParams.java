package com.youku.player.entity;

/**
 * How the app wants the pause advert shown; handed to the pause advert view, which keeps it.
 */
public class PauseAdvertShowParams {
}
