package com.ixraren.ottplayer.module.player.logiclayer.manager;

import com.ixraren.ottplayer.base.BaseLogicLayer;

/**
 * Makes the logic layer OttPlayerManager plays through.
 */
public class LogicLayerFactory {

    public static class Builder {
        public BaseLogicLayer build() {
            return new OttLogicLayer();
        }
    }
}
