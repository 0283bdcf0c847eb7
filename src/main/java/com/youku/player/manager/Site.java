/*
 * Site choices; getString gives YOUKU "1", TUDOU "-1".
 */
package com.youku.player.manager;

public enum Site {
    YOUKU, TUDOU;

    public final String getString() {
        return this == YOUKU ? "1" : this == TUDOU ? "-1" : "1";
    }
}
