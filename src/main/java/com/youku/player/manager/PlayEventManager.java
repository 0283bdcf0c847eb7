package com.youku.player.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the player controller's events to the registered listeners: messages and state changes
 * (onMessage: PlayEvent.PE_MSG_* with its argument), errors (onError: PlayEvent.ERROR_TYPE_*
 * with two details), decoder changes, buffering and buffered size.
 */
public class PlayEventManager {
    private static PlayEventManager instance;
    private final List<PlayEvent.PlayerStateListener> listeners = new ArrayList<PlayEvent.PlayerStateListener>();

    private PlayEventManager() {
    }

    public static synchronized PlayEventManager getInstance() {
        if (instance == null) {
            instance = new PlayEventManager();
        }
        return instance;
    }

    public void addListener(PlayEvent.PlayerStateListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(PlayEvent.PlayerStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<PlayEvent.PlayerStateListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<PlayEvent.PlayerStateListener>(listeners);
        }
    }

    public void notifyMessage(int event, int arg) {
        for (PlayEvent.PlayerStateListener listener : snapshot()) {
            listener.onMessage(event, arg);
        }
    }

    public void notifyError(int type, int arg1, int arg2) {
        for (PlayEvent.PlayerStateListener listener : snapshot()) {
            listener.onError(type, arg1, arg2);
        }
    }

    public void notifyDecodeChanged(boolean isSystemDecode, int decodeType, int needUpdate) {
        for (PlayEvent.PlayerStateListener listener : snapshot()) {
            listener.onDecodeChanged(isSystemDecode, decodeType, needUpdate);
        }
    }

    public void notifyBuffering(int percent, boolean needUpdate, int bufferCount) {
        for (PlayEvent.PlayerStateListener listener : snapshot()) {
            listener.onBuffering(percent, needUpdate, bufferCount);
        }
    }

    public void notifyBufferingSize(int size) {
        for (PlayEvent.PlayerStateListener listener : snapshot()) {
            listener.onBufferingSize(size);
        }
    }
}
