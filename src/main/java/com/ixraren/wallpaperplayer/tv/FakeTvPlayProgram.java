/*
 * Placeholder program that reports channel id -1 and whose EPG update never succeeds.
 */
package com.ixraren.wallpaperplayer.tv;

class FakeTvPlayProgram extends TvPlayProgram {
    @Override
    int getChannelId() {
        return -1;
    }

    @Override
    boolean updateEpg() {
        return false;
    }
}
