/*
 * A title bar that shows a title line and an optional resolution label. Its layout comes either
 * from a name lookup through RUtil or from R, chosen by AppConfig.config.useReflectResource.
 * Callers fill it with setTitleTextInfo and show or hide it with showTitle.
 */
package com.ixraren.ottplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixraren.ottplayer.R;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.util.RUtil;
import com.ixraren.ottplayer.util.SizeUtil;
import com.ixraren.ottplayer.widget.DTextView;

public class StandardPlayerTitleBar extends RelativeLayout {

	private DTextView tilteTV;
	private DTextView resolutionTextView;

	public StandardPlayerTitleBar(Context context) {
		this(context, null);
	}

	public StandardPlayerTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StandardPlayerTitleBar(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates the layout into this view and turns off focus, so remote-control focus skips the
	 * bar.
	 */
	private void init() {
		/*************************************
		 * for widget resource use
		 *************************************/

		if(AppConfig.config.useReflectResource) {
			LayoutInflater.from(getContext()).inflate(RUtil.getLayoutId("ottplayer_standard_titlebar"), this, true);
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.ottplayer_standard_titlebar, this, true);
		}
		setFocusable(false);
		setFocusableInTouchMode(false);
		initView();
	}

	/**
	 * The ids are looked up the same way as the layout, so the two lookup paths must stay in step.
	 */
	private void initView() {
		/*************************************
		 * for widget resource use
		 *************************************/

		if(AppConfig.config.useReflectResource) {
			tilteTV = (DTextView) findViewById(RUtil.getId("player_title"));
			resolutionTextView = (DTextView) findViewById(RUtil.getId("player_resolution"));
		}else{
			tilteTV = (DTextView) findViewById(R.id.player_title);
			resolutionTextView = (DTextView) findViewById(R.id.player_resolution);
		}

		// getMaxWidth exists only from API 16 on. The title's maximum width is scaled by the
		// screen-width factor, so a factor of 1.5 turns a 400 px limit into 600 px.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			tilteTV.setMaxWidth((int) (tilteTV.getMaxWidth() * SizeUtil.screenWidthScale));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * The title is hidden only when both parts are empty. A null part becomes an empty string, and
	 * the two parts are joined by two spaces, so ("Movie", null) shows "Movie  ". INVISIBLE keeps
	 * the space the hidden view takes in the layout.
	 */
	public void setTitleTextInfo(String mainTitle, String subTitle, String resolution) {
		if (TextUtils.isEmpty(mainTitle) && TextUtils.isEmpty(subTitle)) {
			tilteTV.setVisibility(View.INVISIBLE);
		} else {
			tilteTV.setText((mainTitle == null ? "" : mainTitle) + "  " + (subTitle == null ? "" : subTitle));
			tilteTV.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(resolution)) {
			resolutionTextView.setVisibility(View.VISIBLE);
			resolutionTextView.setText(resolution);
		} else {
			resolutionTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The title's selected state follows the visibility. hasAnim picks the black_85transparent
	 * colour resource as the background, and without it the background is transparent.
	 */
	public void showTitle(boolean isShow, boolean hasAnim) {
		setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		tilteTV.setSelected(isShow);
		if (hasAnim) {
			if(AppConfig.config.useReflectResource) {
				setBackgroundResource(RUtil.getColorId("black_85transparent"));
			}else {
				setBackgroundResource(R.color.black_85transparent);
			}
		} else {
			setBackgroundResource(android.R.color.transparent);
		}
	}
}
