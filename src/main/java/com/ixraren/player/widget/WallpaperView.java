package com.ixraren.player.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.ixraren.player.WallpaperPlayerManager;

/**
 * The screen area of the wallpaper player: it takes focus and hands its key events to the player
 * service, so the player's own UI answers them; showVideoCtrls picks which control views the
 * player shows (a mask, passed on as layout state 16).
 */
public class WallpaperView extends FrameLayout {
	private static final int LAYOUT_VISIBLE_VIEWS = 16;

	public WallpaperView(Context context) {
		super(context);
		setFocusable(true);
	}

	public WallpaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		WallpaperPlayerManager manager = WallpaperPlayerManager.getInstance();
		if (manager != null && manager.dispatchInputEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void showVideoCtrls(int ctrls) {
		WallpaperPlayerManager manager = WallpaperPlayerManager.getInstance();
		if (manager != null) {
			manager.layout(LAYOUT_VISIBLE_VIEWS, new Rect(ctrls, 0, 0, 0));
		}
	}
}
