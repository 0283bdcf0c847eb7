package com.ixraren.wallpaperplayer.view;

import android.content.Context;
import android.media.TimedText;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixraren.player.core.PlayInfo;

/**
 * The display of a video view: a SurfaceView the media player draws into, an ImageView for
 * pictures (posters, audio covers) and a TextView for messages over it, and the play info shown
 * there. The media player pool and the TV manager take it through insertDisplay.
 */
public class SurfaceViewWrapper extends FrameLayout {
	private final SurfaceView mSurfaceView;
	private final ImageView mImageView;
	private final TextView mTextView;
	private PlayInfo mPlayInfo;

	public SurfaceViewWrapper(Context context) {
		this(context, null);
	}

	public SurfaceViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		mImageView = new ImageView(context);
		mTextView = new TextView(context);
		mImageView.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceView.getHolder();
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public TextView getTextView() {
		return mTextView;
	}

	/**
	 * Shows a subtitle over the video, or hides it when text is null or empty.
	 */
	public void drawText(final TimedText text) {
		post(new Runnable() {
			@Override
			public void run() {
				String s = text == null ? null : text.getText();
				if (s == null || s.length() == 0) {
					mTextView.setVisibility(View.GONE);
				} else {
					mTextView.setText(s);
					mTextView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public synchronized void setPlayInfo(PlayInfo info) {
		mPlayInfo = info;
	}

	public synchronized PlayInfo getPlayInfo() {
		return mPlayInfo;
	}

	/**
	 * Re-creates the surface (hide and show it again), so a player that drew through another path
	 * (e.g. a TV input) hands the screen back to the media player.
	 */
	public void refresh() {
		post(new Runnable() {
			@Override
			public void run() {
				mSurfaceView.setVisibility(View.GONE);
				mSurfaceView.setVisibility(View.VISIBLE);
			}
		});
	}

	/** Whether the view's parent fills the whole window. */
	public boolean isParentFullScreen() {
		ViewGroup parent = (ViewGroup) getParent();
		View root = getRootView();
		return parent != null && root != null && parent.getWidth() >= root.getWidth()
				&& parent.getHeight() >= root.getHeight();
	}
}
