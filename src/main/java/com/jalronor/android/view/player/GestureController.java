/*
 * Turns raw touch events on the player surface into player commands: vertical swipes on the left
 * or right half change brightness or volume, horizontal swipes on the position view seek, two
 * fingers zoom, one finger drags or steers the stereo view, and releases are sorted into single or
 * double taps. handleTouch takes every MotionEvent and keeps the gesture in fields between calls.
 * ACTION_DOWN resets them and picks Drag or VR up front; ACTION_MOVE settles a GestureState once
 * the finger has travelled far enough and then feeds it; ACTION_UP or ACTION_CANCEL finishes it.
 * Results go out through PlayerControl and ObserverManager notifications.
 */
package com.jalronor.android.view.player;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.MRBaseActivity;

import java.util.Date;

public final class GestureController {
    /**
     * Fraction of display width where the left (brightness) zone ends and the right (volume) zone
     * starts.
     */
    private final float halfWidthRatio = .5F;
    private final float halfHeightRatio = .5F;
    /**
     * Pixels a finger must travel from touchPoint on either axis, strictly more than this, before
     * a move counts; ACTION_UP also uses it to decide a single tap.
     */
    private final int moveThreshold = 10;
    /**
     * Number of ACTION_MOVE events needed before any move is acted on or pending tap timing is
     * cleared.
     */
    private final int minFlingCount = 5;
    private final int minProgressStep = 5;
    private final int minTapCount = 2;
    private final int progressStepDivisor = 12;
    private final int flingIntervalMs = 1000;
    /**
     * Percent of screen height a vertical swipe must exceed before volume changes.
     */
    private final int volumeStepLimit = 5;
    private final int brightnessStepLimit = 2;
    private int moveCount = 0;
    /**
     * Raised on each ACTION_DOWN and lowered by each long-press run, so it counts presses whose 1
     * s delay has not yet elapsed.
     */
    private int pressCount;
    private boolean released;
    private boolean hasMoved;
    private boolean progressChanged = false;
    /**
     * Bases are zeroed on each press; the applied values hold the step count already sent, so only
     * the difference goes to PlayerControl.
     */
    private int brightnessBase;
    private int volumeBase;
    private int brightnessApplied;
    private int volumeApplied;
    private GestureState gestureState;
    /**
     * Set when the first seek step is applied and not refreshed during the drag; moves within 500
     * ms of it are skipped, and a release within 200 ms of it drops the seek.
     */
    private Date lastProgressTime;
    private Runnable longPressRunnable;
    private Runnable seekRunnable = null;
    private Point touchPoint;
    private Point dragPoint;
    /**
     * downTime and upTime are the latest press and release, prevPrevTapTime and prevTapTime the
     * ones before; zero means there was no earlier tap.
     */
    private long downTime = 0;
    private long upTime = 0;
    private boolean doubleTapped = false;
    /**
     * progressDelta sums horizontal pixels dragged while seeking, progressBase is the position
     * when seeking began, and progressTarget is the clamped position last computed from them, in
     * getDuration units.
     */
    private int progressDelta = 0;
    private int progressTarget = 0;
    private int progressBase = 0;
    /**
     * Finger spans on each axis when the second pointer went down; the zoom scale is measured
     * against them.
     */
    private float zoomStartX = 0;
    private float zoomStartY = 0;
    private MRBaseActivity activity;
    private PlayerControl playerControl;
    private long prevPrevTapTime = 0;
    private long prevTapTime = 0;

    public GestureController(MRBaseActivity activity, PlayerControl playerControl) {
        this.activity = activity;
        this.playerControl = playerControl;

        longPressRunnable = new Runnable() {
            @Override
            public final void run() {
                pressCount --;
                if (pressCount > 0 || released || hasMoved) {
                    PlayerControl control = GestureController.this.playerControl;
                }
                Utility.LogD("event", "long press");
            }
        };

        // Commits a pending seek with the same formula as ACTION_MOVE, clamps it to 0..duration,
        // announces it and seeks, then clears the seek fields so a second run does nothing.
        // Example: base 60000, delta 120 px, getPxPerSecond giving 4 -> 60000 + 120000 / 4 =
        // 90000.
        seekRunnable = new Runnable() {
            @Override
            public final void run() {
                if (GestureController.this.playerControl != null && progressChanged) {
                    lastProgressTime = null;
                    int duration = GestureController.this.playerControl.getDuration();
                    int i = progressBase
                            + (progressDelta * 1000 / Utility.getPxPerSecond((duration / 1000)));
                    if (i < 0)
                        i = 0;
                    else if (i > duration)
                        i = duration;
                    ObserverManager.getInstance().notify("notify_player_gesturecontroll_progress_changed", null, Integer.valueOf(i));
                    GestureController.this.playerControl.seekTo(i);
                    progressDelta = 0;
                    progressBase = 0;
                    progressChanged = false;
                }
            }
        };
    }

    /**
     * Strict test: a value equal to the threshold does not count.
     */
    private static boolean isOverThreshold(int value, int threshold) {
        return Math.abs(value) > threshold;
    }

    // Turns a percentage of screen height into a step count, ignoring the first 5 percent.
    private static int computeStep(int value, int base) {
        // Example: -29 percent (finger moved up) becomes -24, floor(-24/12) = -2, giving base + 2;
        // +17 becomes 12, ceil(12/12) = 1, giving base - 1. Callers pass only magnitudes above 5,
        // so the shifted value keeps its sign and gives at least one step.
        if (value > 0) value -= 5;
        else value += 5;
        return value > 0 ? base - (int) Math.ceil(value / 12D) : base - (int) Math.floor(value / 12D);
    }

    /**
     * Always returns false. The display is split into left and right halves at full height on
     * every call.
     */
    public final boolean handleTouch(View view, MotionEvent event) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect leftZone = new Rect(0, 0, (int) (dm.widthPixels * halfWidthRatio), dm.heightPixels);
        Rect rightZone = new Rect((int) (dm.widthPixels * halfWidthRatio), 0, dm.widthPixels, dm.heightPixels);

        int currentX = (int) event.getX();
        int currentY = (int) event.getY();

        // getAction is not masked, so the pointer index stays in the value; a second finger at
        // index 1 arrives as ACTION_POINTER_2_DOWN.
        int action = event.getAction();
        Utility.LogD("Debug", String.valueOf(action));

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // touchPoint is the reference for thresholds and seek deltas; dragPoint follows
                // the finger so that drag offsets are incremental.
                touchPoint = new Point(currentX, currentY);
                dragPoint = new Point(currentX, currentY);
                Utility.LogD("Debug", String.format("x=%d, y=%d", currentX, currentY));
                brightnessBase = 0;
                volumeBase = 0;
                brightnessApplied = 0;
                volumeApplied = 0;
                gestureState = GestureState.None;
                progressChanged = false;
                moveCount = 0;

                pressCount++;
                released = false;
                hasMoved = false;
                doubleTapped = false;
                if (activity != null && activity.handler != null) {
                    activity.handler.postDelayed(longPressRunnable, 1000);
                }
                ObserverManager.getInstance().notify("notify_playerpanelview_canceldismiss", null, null);
                // Drag is chosen at press time; the VR check below takes precedence over it.
                if (playerControl != null && playerControl.isDragAllowed()) {
                    gestureState = GestureState.Drag;
                }
                Utility.LogD("event", "ACTION_DOWN");
                // Shift the previous press time back before recording the new one.
                prevPrevTapTime = downTime;
                downTime = System.currentTimeMillis();
                if (StereoController.getInstance().isVrReady() && StereoController.getInstance().isStereoEnabled()) {
                    StereoController.getInstance().setSize(currentX, currentY);
                    gestureState = GestureState.VR;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                ObserverManager.getInstance().notify("notify_playerpanelview_canceldismiss", null, null);
                moveCount++;
                // Nothing happens while touch is locked or before a press has set touchPoint.
                if (touchPoint != null && playerControl != null && !playerControl.isTouchLocked()) {
                    // A moving finger cancels any pending multi-tap detection.
                    if (moveCount >= minFlingCount) {
                        prevPrevTapTime = 0;
                        prevTapTime = 0;
                        downTime = 0;
                        upTime = 0;
                        doubleTapped = false;
                    }
                    if ((moveCount >= minFlingCount)
                            && (isOverThreshold(currentX - touchPoint.x, moveThreshold)
                            || isOverThreshold(currentY - touchPoint.y, moveThreshold))) {
                        Utility.LogD("event", String.format("ACTION_MOVE(x=%1$s,y=%2$s,sx=%3$s,sy=%4$s,count=%5$s)", currentX, currentY, touchPoint.x, touchPoint.y, moveCount));
                        if ((Math.abs(touchPoint.x - currentX) > moveThreshold) || (Math.abs(touchPoint.y - currentY) > moveThreshold)) {
                            hasMoved = true;
                        }
                        // In VR mode, movement only steers the stereo view and no other gesture is
                        // considered.
                        if (hasMoved && gestureState == GestureState.VR) {
                            StereoController.getInstance().setOffset(currentX, currentY);
                            break;
                        }
                        // The gesture is picked once, while still None. A move more than five
                        // times wider than tall on the position view, or any move once a seek has
                        // changed, starts seeking. Otherwise a move more than twice as tall as
                        // wide picks brightness on the left or volume on the right, and anything
                        // else stays None. Example: dx 60, dy 10 on the position view -> 60 > 50
                        // -> seek.
                        if ((gestureState == GestureState.None) && !playerControl.isDragAllowed()) {
                            if (!progressChanged && (Math.abs(currentX - touchPoint.x) <= Math.abs(currentY - touchPoint.y) * 5 || view == null || view.getId() != R.id.GestureControllPlayPosView)) {
                                if (Math.abs(currentY - touchPoint.y) > Math.abs(currentX - touchPoint.x) * 2) {
                                    if (leftZone.contains(currentX, currentY)) {
                                        gestureState = GestureState.Brightness;
                                    } else if (rightZone.contains(currentX, currentY)) {
                                        gestureState = GestureState.Volume;
                                    }
                                }
                            } else {
                                gestureState = GestureState.ProgressBar;
                                playerControl.sendCommand(PlayerConst.TAG_GESTURE_STARTSEEK, null);
                                progressTarget = playerControl.getCurrentPosition();
                                // The base is taken only while it is zero; seekRunnable,
                                // ACTION_CANCEL and the quick-release path of ACTION_UP reset it.
                                if (progressBase == 0)
                                    progressBase = progressTarget;
                            }
                        }
                        // Zoom is still gated by the five-move and threshold checks above, which
                        // use the first pointer. The axis whose span changed more sets the scale;
                        // for example, a start span of 200 px that is now 300 px gives 1.5.
                        if (gestureState == GestureState.Zoom && event.getPointerCount() == 2) {
                            float x0 = Math.abs(event.getX(0) - event.getX(1));
                            float y0 = Math.abs(event.getY(0) - event.getY(1));
                            float zoomScale;
                            if (Math.abs(x0 - zoomStartX) > Math.abs(y0 - zoomStartY)) {
                                zoomScale = x0 / zoomStartX;
                            } else {
                                zoomScale = y0 / zoomStartY;
                            }
                            Utility.LogD("Debug", "zoomScale: " + String.valueOf(zoomScale));
                            playerControl.sendCommand(PlayerConst.TAG_ZOOM, zoomScale);
                        } else if (gestureState == GestureState.Drag && dragPoint != null) {
                            // A step is sent only when both axes changed; otherwise dragPoint
                            // stays where it is and the offset carries into the next move.
                            if (currentX - dragPoint.x != 0 && currentY - dragPoint.y != 0) {
                                Point drag = new Point(currentX - dragPoint.x, currentY - dragPoint.y);
                                playerControl.sendCommand(PlayerConst.TAG_DRAG, drag);
                                dragPoint.x = currentX;
                                dragPoint.y = currentY;
                            }
                        } else if (gestureState == GestureState.ProgressBar) {
                            Utility.LogD("event", "Flying Progress");
                            if (lastProgressTime != null && (new Date().getTime() - lastProgressTime.getTime()) < 500) {
                                break;
                            }
                            // touchPoint moves to the current point below, so moveX is the change
                            // since the last handled move and progressDelta accumulates these
                            // changes.
                            int moveX = currentX - touchPoint.x;
                            if (lastProgressTime == null)
                                lastProgressTime = new Date();
                            if (isOverThreshold(moveX, 2)) {
                                progressChanged = true;
                                progressDelta += moveX;
                                int duration = playerControl.getDuration();
                                int i = progressBase
                                        + (progressDelta * 1000 / Utility.getPxPerSecond((duration / 1000)));
                                if (i < 0)
                                    i = 0;
                                else if (i > duration)
                                    i = duration;
                                progressTarget = i;
                                // The player gets the raw pixel step; the absolute target is
                                // applied by seekRunnable on release.
                                playerControl.sendCommand(PlayerConst.TAG_GESTURE_SEEK, moveX);
                            }
                            touchPoint = new Point(currentX, currentY);
                        } else if (gestureState == GestureState.Brightness) {
                            lastProgressTime = null;
                            Utility.LogD("event", "Flying left");
                            // Vertical travel in whole percent of screen height, negative when
                            // moving up; for example, 290 px on a 1000 px screen gives 29.
                            int move = (currentY - touchPoint.y) * 100 / (dm.heightPixels);
                            if (!isOverThreshold(move, 5))
                                break;
                            int brightnessValue = computeStep(move, brightnessBase);
                            // Only the change since the last applied step is sent; steps 2 then 3
                            // send +2 then +1.
                            playerControl.setBrightness(brightnessValue - brightnessApplied);
                            brightnessApplied = brightnessValue;
                        } else if (gestureState == GestureState.Volume) {
                            lastProgressTime = null;
                            Utility.LogD("event", "Flying right");
                            int move = (currentY - touchPoint.y) * 100 / (dm.heightPixels);
                            if (!isOverThreshold(move, volumeStepLimit))
                                break;

                            int volumeValue = computeStep(move, volumeBase);
                            playerControl.setVolume(volumeValue - volumeApplied);
                            volumeApplied = volumeValue;
                        }
                    }
                }
                break;

            // Any extra finger cancels double-tap timing.
            case MotionEvent.ACTION_POINTER_DOWN:
                prevPrevTapTime = 0;
                prevTapTime = 0;
                downTime = 0;
                upTime = 0;
                doubleTapped = false;
                break;

            case MotionEvent.ACTION_POINTER_2_DOWN:
                prevPrevTapTime = 0;
                prevTapTime = 0;
                downTime = 0;
                upTime = 0;
                doubleTapped = false;
                // Zoom starts only with exactly two pointers, whose current spans become the
                // reference.
                if (event.getPointerCount() == 2) {
                    zoomStartX = Math.abs(event.getX(0) - event.getX(1));
                    zoomStartY = Math.abs(event.getY(0) - event.getY(1));
                    gestureState = GestureState.Zoom;
                    playerControl.sendCommand(PlayerConst.TAG_ZOOM_START, null);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                // Returns the state to None and sends ZOOM_END whether or not a zoom had started.
                gestureState = GestureState.None;
                playerControl.sendCommand(PlayerConst.TAG_ZOOM_END, null);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel discards any seek without applying it, resets the stereo view, and clears
                // touchPoint so a later ACTION_UP skips tap handling.
                if (gestureState == GestureState.VR) {
                    StereoController.getInstance().resetView();
                } else if (gestureState == GestureState.ProgressBar) {
                    progressDelta = 0;
                    progressTarget = 0;
                    progressBase = 0;
                    lastProgressTime = null;
                    progressChanged = false;
                    playerControl.sendCommand(PlayerConst.TAG_GESTURE_ENDSEEK, null);
                }
                released = true;
                doubleTapped = false;
                touchPoint = null;
                dragPoint = null;
                break;
            case MotionEvent.ACTION_UP:
                released = true;
                dragPoint = null;
                ObserverManager.getInstance().notify("notify_playerpanelview_resetdismiss", null, null);
                // After ACTION_CANCEL there is no press reference, so release handling stops here.
                if (touchPoint == null)
                    break;
                doubleTapped = false;
                prevTapTime = upTime;
                upTime = System.currentTimeMillis();
                Utility.LogD("Debug", String.valueOf(upTime - downTime) + ", " + String.valueOf(downTime - prevTapTime) + ", " + String.valueOf(prevTapTime - prevPrevTapTime));
                // Two quick taps in a row (down, up, down, up) within the time limits.
                if (upTime > downTime && downTime > prevTapTime && prevTapTime > prevPrevTapTime
                        && prevPrevTapTime > 0 && upTime - downTime < 500
                        && downTime - prevTapTime < 600 && prevTapTime - prevPrevTapTime < 500) {
                    // Example: down 1000, up 1200, down 1500, up 1700 -> press 200 < 500, gap 300
                    // < 600, previous press 200 < 500, so this is a double tap.
                    doubleTapped = true;
                    playerControl.sendCommand(PlayerConst.TAG_DOUBLETAP, null);
                }
                // A release after fewer than five moves always counts as a single tap, even after
                // a double tap. Otherwise a tap needs travel within 10 px and no seek or double
                // tap.
                if ((moveCount >= minFlingCount) && (Math.abs(currentX - touchPoint.x) > moveThreshold
                        || Math.abs(currentY - touchPoint.y) > moveThreshold
                        || progressChanged || doubleTapped)) {
                    Utility.LogD("event", "ACTION_UP");
                } else {
                    playerControl.onSingleTap(touchPoint);
                }

                if (gestureState == GestureState.VR) {
                    StereoController.getInstance().resetView();
                } else if (gestureState == GestureState.ProgressBar) {
                    // A release within 200 ms of the first applied seek step drops the seek and
                    // clears its fields. Otherwise a changed seek is committed at once by running
                    // seekRunnable directly.
                    if (lastProgressTime != null
                            && (new Date().getTime() - lastProgressTime.getTime()) < 200) {
                        lastProgressTime = new Date();
                        touchPoint = null;
                        progressDelta = 0;
                        progressTarget = 0;
                        progressBase = 0;
                    } else {
                        if (progressChanged && activity != null) {
                            if (activity.handler != null) {
                                seekRunnable.run();
                                touchPoint = null;
                            }
                        }
                    }
                    // The player is told the seek gesture ended in both cases.
                    playerControl.sendCommand(PlayerConst.TAG_GESTURE_ENDSEEK, null);
                }
                progressChanged = false;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Removes pending long-press callbacks and drops every reference; handleTouch reads activity
     * first, so it must not be called afterwards.
     */
    public final void release() {
        if (activity != null && activity.handler != null) {
            activity.handler.removeCallbacks(longPressRunnable);
        }
        longPressRunnable = null;
        seekRunnable = null;
        activity = null;
        playerControl = null;
    }

    /**
     * None until a gesture is chosen: Drag or VR on press, Zoom on the second finger, the rest on
     * move.
     */
    public enum GestureState {
        None, Volume, Brightness, ProgressBar, Drag, Zoom, VR
    }
}
