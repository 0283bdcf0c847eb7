package com.ixraren.ottplayer.ad.listener;

/**
 * Stand-in for the ad service's player side: the ad controller tells it whether the program has a
 * paster ad.
 */
public interface IAdPlayController {
    void isAdExist(boolean exist);
}
