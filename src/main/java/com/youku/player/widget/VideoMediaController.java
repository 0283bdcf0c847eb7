package com.youku.player.widget;

/**
 * Playback controls the app lays over a system video view; the view only keeps them.
 */
public interface VideoMediaController {
}
