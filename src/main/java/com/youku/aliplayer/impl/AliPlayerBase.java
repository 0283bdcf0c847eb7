/*
 * Holds the listener plumbing shared by player implementations. Each setter wraps the caller's
 * listener in an AliPlayerCore listener and registers the wrapper on aliPlayerCore. Core events
 * then reach the client with this facade object as the source, not the core instance. A null
 * listener is still wrapped: its events only produce a debug log, and the callbacks that return a
 * boolean answer false. Subclasses must assign aliPlayerCore before any setter runs.
 */
package com.youku.aliplayer.impl;

import android.content.Context;

import com.youku.aliplayer.AliPlayer;
import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayer.utils.ApLog;
import com.youku.aliplayercore.AliPlayerCore;
import com.youku.aliplayercore.AliPlayerType;
import com.youku.aliplayercore.media.extend.TimedText;

public abstract class AliPlayerBase implements AliPlayer {
    private final String TAG = "Ap_Api_" + getClass().getSimpleName();
    /**
     * Left null here and assigned by the subclass constructor. Every setOn... method dereferences
     * it, so calling one earlier throws NullPointerException.
     */
    protected AliPlayerCore aliPlayerCore;
    /**
     * Stored exactly as given; AliPlayerImpl passes the application context.
     */
    protected Context context;

    protected AliPlayerBase(Context context) {
        this.context = context;
    }

    /**
     * The anonymous wrapper captures the listener as a final variable, so the null check runs on
     * each event rather than once at registration.
     */
    public void setOnPreparedListener(final OnPreparedListener onPreparedListener) {
        this.aliPlayerCore.setOnPreparedListener(new AliPlayerCore.OnPreparedListener() {
            public void onPrepared(AliPlayerCore mp) {
                if (onPreparedListener == null) {
                    ApLog.d(AliPlayerBase.this.TAG, "onPreparedListener is null");
                    return;
                }
                // Passes AliPlayerBase.this, not mp, so the client receives the same object it
                // registered on.
                onPreparedListener.onPrepared(AliPlayerBase.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener onBufferingUpdateListener) {
        this.aliPlayerCore.setOnBufferingUpdateListener(new AliPlayerCore.OnBufferingUpdateListener() {
            public void onBufferingUpdate(AliPlayerCore mp, int percent) {
                if (onBufferingUpdateListener == null) {
                    ApLog.d(AliPlayerBase.this.TAG, "onBufferingUpdateListener is null");
                } else {
                    // percent is forwarded unchanged from the core.
                    onBufferingUpdateListener.onBufferingUpdate(AliPlayerBase.this, percent);
                }
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener onCompletionListener) {
        this.aliPlayerCore.setOnCompletionListener(new AliPlayerCore.OnCompletionListener() {
            public void onCompletion(AliPlayerCore mp) {
                if (onCompletionListener == null) {
                    ApLog.d(AliPlayerBase.this.TAG, "onCompletionListener is null");
                    return;
                }
                // Completion and seek-complete events carry no arguments, so only the facade
                // object is forwarded.
                onCompletionListener.onCompletion(AliPlayerBase.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener onErrorListener) {
        this.aliPlayerCore.setOnErrorListener(new AliPlayerCore.OnErrorListener() {
            // With no listener set, the core gets false. Otherwise the client's boolean, computed
            // from the unchanged what and extra codes, is returned to the core for either player
            // type.
            public boolean onError(AliPlayerCore mp, int what, int extra) {
                if (onErrorListener == null) {
                    ApLog.d(AliPlayerBase.this.TAG, "onErrorListener is null");
                    return false;
                } else if (AliPlayerFactory.getAliPlayerType() == AliPlayerType.AliPlayerType_Android) {
                    return onErrorListener.onError(AliPlayerBase.this, what, extra);
                } else {
                    if (AliPlayerFactory.getAliPlayerType() == AliPlayerType.AliPlayerType_Core) {
                        return onErrorListener.onError(AliPlayerBase.this, what, extra);
                    }
                    return onErrorListener.onError(AliPlayerBase.this, what, extra);
                }
            }
        });
    }

    public void setOnInfoExtendListener(final OnInfoExtendListener onInfoExtendListener) {
        this.aliPlayerCore.setOnInfoExtendListener(new AliPlayerCore.OnInfoExtendListener() {
            // infoExtend is an untyped Object that is passed through without any cast or check.
            public boolean onInfoExtend(AliPlayerCore mp, int what, int extra, Object infoExtend) {
                if (onInfoExtendListener != null) {
                    return onInfoExtendListener.onInfoExtend(AliPlayerBase.this, what, extra, infoExtend);
                }
                ApLog.d(AliPlayerBase.this.TAG, "onInfoExtendListener is null");
                return false;
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener onSeekCompleteListener) {
        this.aliPlayerCore.setOnSeekCompleteListener(new AliPlayerCore.OnSeekCompleteListener() {
            public void onSeekComplete(AliPlayerCore mp) {
                if (onSeekCompleteListener == null) {
                    ApLog.d(AliPlayerBase.this.TAG, "onSeekCompleteListener is null");
                    return;
                }
                onSeekCompleteListener.onSeekComplete(AliPlayerBase.this);
            }
        });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.aliPlayerCore.setOnVideoSizeChangedListener(new AliPlayerCore.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(AliPlayerCore mp, int width, int height) {
                if (onVideoSizeChangedListener == null) {
                    ApLog.d(AliPlayerBase.this.TAG, "onVideoSizeChangedListener is null");
                } else {
                    // width and height are passed on exactly as the core reported them.
                    onVideoSizeChangedListener.onVideoSizeChanged(AliPlayerBase.this, width, height);
                }
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener onInfoListener) {
        this.aliPlayerCore.setOnInfoListener(new AliPlayerCore.OnInfoListener() {
            // Same contract as onError: false when no listener is set, otherwise the client's
            // answer.
            public boolean onInfo(AliPlayerCore mp, int what, int extra) {
                if (onInfoListener != null) {
                    return onInfoListener.onInfo(AliPlayerBase.this, what, extra);
                }
                ApLog.d(AliPlayerBase.this.TAG, "onInfoListener is null");
                return false;
            }
        });
    }

    public void setOnTimedTextListener(final OnTimedTextListener onTimedTextListener) {
        this.aliPlayerCore.setOnTimedTextListener(new AliPlayerCore.OnTimedTextListener() {
            public void onTimedText(AliPlayerCore mp, TimedText text) {
                if (onTimedTextListener == null) {
                    ApLog.d(AliPlayerBase.this.TAG, "onTimedTextListener is null");
                } else {
                    // The core's TimedText reference is handed straight to the client, and this
                    // wrapper keeps no copy of it.
                    onTimedTextListener.onTimedText(AliPlayerBase.this, text);
                }
            }
        });
    }
}
