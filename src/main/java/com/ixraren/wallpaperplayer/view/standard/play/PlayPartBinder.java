package com.ixraren.wallpaperplayer.view.standard.play;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixraren.player.view.InlineBinder;
import com.ixraren.player.view.PlayInfoForUI;

/**
 * A part of the play frame bound into its container (by id): the container gets one line of
 * text, kept up to date from the play info on updates and on the player's time ticks.
 */
abstract class PlayPartBinder extends InlineBinder<PlayInfoForUI, TextView> {
	private TextView mText;
	private PlayInfoForUI mBigInfo;

	private final PlayInfoForUI.IListener mListener = new PlayInfoForUI.Listener() {
		@Override
		public void onTimeTick(long time) {
			refresh();
		}

		@Override
		public void onPlaySwitch(com.ixraren.player.core.PlayInfo info) {
			refresh();
		}
	};

	PlayPartBinder(int viewId) {
		super(viewId);
	}

	@Override
	protected void bindObject(PlayInfoForUI object) {
		mBigInfo = object;
		mBigInfo.addListener(mListener);
	}

	@Override
	protected TextView getHolder(View convertView) {
		mText = new TextView(convertView.getContext());
		mText.setTextColor(Color.WHITE);
		mText.setPadding(16, 4, 16, 4);
		((ViewGroup) convertView).addView(mText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return mText;
	}

	@Override
	protected void updateView(TextView holder, PlayInfoForUI object) {
		CharSequence text = getText(object);
		holder.setText(text);
		((View) holder.getParent()).setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	private void refresh() {
		if (mText != null && mBigInfo != null) {
			mText.post(new Runnable() {
				@Override
				public void run() {
					updateView(mText, mBigInfo);
				}
			});
		}
	}

	/** The part's text for the play, null when the part is not shown. */
	protected abstract CharSequence getText(PlayInfoForUI info);
}
