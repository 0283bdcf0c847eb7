/*
 * Static helpers that place, scale and query Android views. setViewScale compares the parent's
 * size with the root view's size and then calls setPosition, which turns a rectangle into margins
 * relative to the parent and installs them as FrameLayout parameters. The position helpers share
 * static buffers, so they require the main thread. runOnUiThread lets other threads post work to
 * that thread.
 */
package com.ixraren.wallpaperplayer.util;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.ixraren.player.debug.Log;

public final class ViewUtils {
    private static final String TAG = "ViewUtils";

    private static Handler sUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Buffers shared by every call that uses them; the main-thread check keeps that sharing on one
     * thread.
     */
    private static int[] sPosition = new int[]{0, 0};
    private static Rect sRect = new Rect();

    public static boolean setPosition(View view, Rect destVideoRect) {
        Log.d(TAG, "setPosition rect=" + destVideoRect);
        checkUiThread();
        View parent = (View) view.getParent();
        sRect.set(0, 0, parent.getWidth(), parent.getHeight());
        Rect rectFull = sRect;
        Log.d(TAG, "setPosition rectFull=" + rectFull);
        Rect finalRect = destVideoRect == null ? rectFull : destVideoRect;

        Log.d(TAG, "setPosition rect=" + finalRect);

        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        // The margins are measured from the parent's bounds: a 1080x1920 parent with rect
        // (100,200,980,1720) gives margins 100,200,100,200. A null rect gives all-zero margins, so
        // the view fills the parent.
        margin.setMargins(finalRect.left, finalRect.top,
                rectFull.right - finalRect.right, rectFull.bottom - finalRect.bottom);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);

        view.requestLayout();

        return true;
    }

    /**
     * Throws on any thread whose looper is not the main one, including a thread with no looper.
     */
    private static void checkUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Updating ui on non-ui thread");
        }
    }

    public static void runOnUiThread(Runnable run) {
        // Runs the task inline on the main thread; from any other thread it posts the task to the
        // main looper and returns at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            run.run();
        } else {
            sUiHandler.post(run);
        }
    }

    public static boolean setViewScale(View view, boolean isCrop) {
        Log.d(TAG, "setScale full=" + isCrop);
        checkUiThread();
        View parent = (View) view.getParent();
        if (parent == null) {
            return false;
        }
        View rootView = parent.getRootView();
        if (rootView == null) {
            return false;
        }

        Rect rectView = new Rect(0, 0, parent.getWidth(), parent.getHeight());
        Rect rectFull = new Rect(0, 0, rootView.getWidth(), rootView.getHeight());

        Log.d(TAG, "rectView=" + rectView + " rectFull=" + rectFull);

        // Crop resets scaling and fills the parent.
        if (isCrop) {
            view.setScaleX(1);
            view.setScaleY(1);
            setPosition(view, null);
        } else {
            // For a 540x960 parent inside a 1080x1920 root, both scales are 0.5. The view is then
            // laid out at root size: its right margin becomes 540-1080 = -540. With the pivot at
            // its top-left corner, it shrinks back to the parent's size.
            float scaleX = rectView.width() * 1.0f / rectFull.width();
            view.setScaleX(scaleX);
            float scaleY = rectView.height() * 1.0f / rectFull.height();
            view.setScaleY(scaleY);

            view.setPivotX(view.getLeft());
            view.setPivotY(view.getTop());


            setPosition(view, rectFull);
        }

        return true;
    }

    public static Rect getPositionOnScreen(View view, Rect rect) {
        checkUiThread();
        view.getLocationOnScreen(sPosition);
        rect.set(sPosition[0], sPosition[1], sPosition[0] + view.getWidth(), sPosition[1] + view.getHeight());
        return rect;
    }

    public static Rect getPositionOnScreen(View view) {
        Rect rect = new Rect();
        getPositionOnScreen(view, rect);
        return rect;
    }

    public static boolean isFullScreen(View view) {
        checkUiThread();
        View rootView = view.getRootView();
        view.getLocationOnScreen(sPosition);
        // True only at screen origin with exactly the root's size.
        boolean isFull = sPosition[0] == 0 && sPosition[1] == 0 && view.getWidth() == rootView.getWidth()
                && view.getHeight() == rootView.getHeight();
        return isFull;
    }

    public static boolean isViewVisible(View view) {
        boolean isVisible = true;

        // Returns true only if the view and every View ancestor are VISIBLE. It stops at the first
        // parent that is not a View, and a null view returns true.
        while (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                isVisible = false;
                break;
            }

            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
            } else {
                break;
            }
        }

        return isVisible;
    }

    public static void visable(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void gone(View view) {
        view.setVisibility(View.GONE);
    }

    public static void inVisable(View view) {
        view.setVisibility(View.INVISIBLE);
    }
}
