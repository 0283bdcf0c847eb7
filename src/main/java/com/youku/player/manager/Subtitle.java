package com.youku.player.manager;

/**
 * Subtitle appearance the app can choose; the settings store the ordinals.
 */
public class Subtitle {
    public enum Size {
        SMALL, MIDDLE, LARGE
    }

    public enum Color {
        WHITE, YELLOW, BLUE
    }
}
