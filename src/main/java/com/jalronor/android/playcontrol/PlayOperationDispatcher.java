/*
 * Turns a map of remote playback parameters into player actions. It reads an integer type, checks
 * that the player manager is live and that its status listener is a full-screen PlayerControl,
 * then posts the matching command to the UI thread with no delay. Seek, frame, decode, definition
 * and site requests also read a numeric value and drop values out of range before posting. The
 * nested PlayOperation enum supplies the type numbers through its ordinals. Exceptions while
 * checking or posting are printed and swallowed, but those thrown inside posted runnables happen
 * later on the UI thread, outside this catch.
 */
package com.jalronor.android.playcontrol;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerControl;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

import java.util.Map;

/**
 * Turns a remote play request into a player command posted to the UI thread; it always returns
 * null.
 */
public final class PlayOperationDispatcher implements PlayOperationHandler {
    /**
     * The work runs later on the UI thread, so the return value never shows whether a command was
     * applied.
     */
    @Override
    public final Object handle(Map<String, Object> params) {
        try {
            // Null or empty maps, a non-positive type, a missing or released player, or an
            // unprepared control are all ignored.
            if(params != null && !params.isEmpty()) {
                // For example, a type of 3 matches PLAYOPERATION_SEEK and a type of 9 matches
                // PLAYOPERATION_CHANGESITENAME.
                int type = Utility.parseInt(params.get("type"));
                if(type > 0 && PlayerManager.getInstance() != null && !PlayerManager.getInstance().isReleased()) {
                    // The status listener doubles as the control, and a listener of any other kind
                    // is ignored.
                    PlayerHost host = PlayerManager.getInstance().getStatusListener();
                    if(host != null && host instanceof PlayerControl) {
                        // Declared final so the posted runnables can capture it. They act on this
                        // control even if the player changes before they run.
                        final PlayerControl control = (PlayerControl)host;
                        // Requests take effect only in full screen; in windowed playback every
                        // type is ignored.
                        if(control != null && control.isFullScreen()) {
                            // The type is compared with the enum ordinal, so NONE is 0 and is
                            // rejected by the type > 0 check; reordering the enum changes the wire
                            // values.
                            if(type == PlayOperationDispatcher.PlayOperation.PLAYOPERATION_PLAY.ordinal()) {
                                // Play and pause each send a fixed command code with no argument.
                                Utility.postInUIThread(new Runnable() {
                                    public final void run() {
                                        control.sendCommand(1000, null);
                                    }
                                }, 0L);
                            } else if(type == PlayOperationDispatcher.PlayOperation.PLAYOPERATION_PAUSE.ordinal()) {
                                Utility.postInUIThread(new Runnable() {
                                    public final void run() {
                                        control.sendCommand(1001, null);
                                    }
                                }, 0L);
                            } else if(type == PlayOperationDispatcher.PlayOperation.PLAYOPERATION_PREV.ordinal()) {
                                Utility.postInUIThread(new Runnable() {
                                    public final void run() {
                                        // The check on the control's class runs on the UI thread,
                                        // when the runnable executes rather than when it is
                                        // posted.
                                        if(control instanceof PlayerController) {
                                            PlayerController playerController = (PlayerController)control;
                                            // 2 is passed for previous and 1 for next; other
                                            // control types receive nothing.
                                            playerController.retryPlay(2);
                                        } else if(control instanceof OverlayPlayerController) {
                                            OverlayPlayerController overlayController = (OverlayPlayerController)control;
                                            overlayController.isSourceValid(2);
                                        }

                                    }
                                }, 0L);
                            } else if(type == PlayOperationDispatcher.PlayOperation.PLAYOPERATION_NEXT.ordinal()) {
                                Utility.postInUIThread(new Runnable() {
                                    public final void run() {
                                        if(control instanceof PlayerController) {
                                            PlayerController playerController = (PlayerController)control;
                                            playerController.retryPlay(1);
                                        } else if(control instanceof OverlayPlayerController) {
                                            OverlayPlayerController overlayController = (OverlayPlayerController)control;
                                            overlayController.isSourceValid(1);
                                        }

                                    }
                                }, 0L);
                            } else if(type == PlayOperationDispatcher.PlayOperation.PLAYOPERATION_SEEK.ordinal()) {
                                // secpos is in seconds and is scaled to milliseconds, so 12
                                // becomes 12000; a missing value gives -1000 and is dropped.
                                final int position = Utility.parseInt(params.get("secpos"), -1) * 1000;
                                if(position >= 0) {
                                    Utility.postInUIThread(new Runnable() {
                                        public final void run() {
                                            // never seek closer than 10 seconds to the end
                                            int seekPosition = control.getDuration() - 10000;
                                            if(position < seekPosition) {
                                                seekPosition = position;
                                            }

                                            control.seekTo(seekPosition);
                                            // togglePlayPause flips the current state after the
                                            // seek rather than forcing playback.
                                            control.togglePlayPause();
                                            // Observers receive the position actually used, not
                                            // the requested one.
                                            ObserverManager.getInstance().notify("notify_player_setprogress", null, Integer.valueOf(seekPosition));
                                        }
                                    }, 0L);
                                }
                            } else if(type == PlayOperationDispatcher.PlayOperation.PLAYOPERATION_CHANGEFRAME.ordinal()) {
                                // For example, a value of 2 is sent with the frame command, while
                                // 0 or 4 is dropped.
                                final int frame = Utility.parseInt(params.get("value"), -1);
                                // Only frame values 1 to 3 are forwarded.
                                if(frame > 0 && frame <= 3) {
                                    Utility.postInUIThread(new Runnable() {
                                        public final void run() {
                                            control.sendCommand(1009, Integer.valueOf(frame));
                                        }
                                    }, 0L);
                                }
                            } else if(type == PlayOperationDispatcher.PlayOperation.PLAYOPERATION_CHANGEDECODE.ordinal()) {
                                // For example, a value of 1 is forwarded, while 2 or -1 is
                                // dropped.
                                final int decodeType = Utility.parseInt(params.get("value"), -1);
                                // Only decode values 0 and 1 are forwarded.
                                if(decodeType >= 0 && decodeType <= 1) {
                                    Utility.postInUIThread(new Runnable() {
                                        public final void run() {
                                            control.sendCommand(1015, Integer.valueOf(decodeType));
                                        }
                                    }, 0L);
                                }
                            } else if(type == PlayOperationDispatcher.PlayOperation.PLAYOPERATION_CHANGEVIDEODEFINITION.ordinal()) {
                                final int definitionValue = Utility.parseInt(params.get("value"), -1);
                                // Only negative values are rejected here; turning the int into a
                                // VideoDefinition happens on the UI thread.
                                if(definitionValue >= 0) {
                                    Utility.postInUIThread(new Runnable() {
                                        public final void run() {
                                            VideoDefinition definition = VideoDefinition.valueOfInt(definitionValue);
                                            control.sendCommand(1038, definition);
                                        }
                                    }, 0L);
                                }
                            } else if(type == PlayOperationDispatcher.PlayOperation.PLAYOPERATION_CHANGESITENAME.ordinal()) {
                                // The index is checked only against negatives here, because the
                                // site list is read later on the UI thread.
                                final int siteIndex = Utility.parseInt(params.get("value"), -1);
                                if(siteIndex >= 0) {
                                    Utility.postInUIThread(new Runnable() {
                                        public final void run() {
                                            PlayItem item = control.getPlayItem();
                                            // Only web video and parse items carry site names;
                                            // other items ignore the request.
                                            if(item != null && (item instanceof WebVideoPlayItem || item instanceof ParsePlayItem)) {
                                                // Both item types give a collection that is copied
                                                // into a String array before indexing.
                                                String[] siteNames = (item instanceof WebVideoPlayItem
                                                        ? ((WebVideoPlayItem)item).getSiteNameArray()
                                                        : ((ParsePlayItem)item).getSiteNameArray())
                                                        .toArray(new String[0]);
                                                // out-of-range indexes fall back to the first site
                                                if(siteNames.length > 0) {
                                                    // For example, with three sites, index 1 picks the
                                                    // second site and index 5 picks the first.
                                                    String siteName = siteNames[siteIndex < siteNames.length ? siteIndex : 0];
                                                    control.sendCommand(1039, siteName);
                                                }
                                            }

                                        }
                                    }, 0L);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches Exception only, so errors such as OutOfMemoryError still propagate to the
            // caller.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Declaration order sets the numeric type values that callers send.
     */
    public static enum PlayOperation {
        NONE,
        PLAYOPERATION_PLAY,
        PLAYOPERATION_PAUSE,
        /**
         * SEEK is 3 while PREV is 4 and NEXT is 5; the handler tests PREV and NEXT before SEEK,
         * but it matches by value, so the order of the tests has no effect.
         */
        PLAYOPERATION_SEEK,
        PLAYOPERATION_PREV,
        PLAYOPERATION_NEXT,
        PLAYOPERATION_CHANGEFRAME,
        PLAYOPERATION_CHANGEDECODE,
        PLAYOPERATION_CHANGEVIDEODEFINITION,
        /**
         * The last ordinal is 9, so types above 9 match no branch and are ignored.
         */
        PLAYOPERATION_CHANGESITENAME
    }
}
