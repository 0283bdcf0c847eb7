package com.ixraren.ottplayer.module.player.exception;

/**
 * A play request that can't be played as given: no vid, no play url, no episode to start with.
 * Unchecked, so the logic layer's callers catch it only where they can tell the user.
 */
public class PlayParameterErrorException extends RuntimeException {

    public PlayParameterErrorException(String message) {
        super(message);
    }
}
