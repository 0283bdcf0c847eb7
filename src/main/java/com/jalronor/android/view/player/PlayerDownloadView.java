/*
 * A relative layout around a download button that, the first time it is attached, dims itself and
 * shows a help image until the user touches the layout or presses the button. Either dismissal
 * stores "1" under "config_firstdownload" in AppSettings, so later attachments skip the overlay.
 * Button presses reach the listener given to setClickListener only while no overlay is shown.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;

public class PlayerDownloadView extends RelativeLayout {
	
	boolean overlayShown = false;
	View helpImageView = null;
	private OnClickListener clickListener = null;
	
	public PlayerDownloadView(Context context) {
		super(context);
	}
	
	public PlayerDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerDownloadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Show the help overlay until the user has dismissed it once
		post(new Runnable() {
			@Override
			public void run() {
				int isFirstDownload = AppSettings.getConfigInt("config_firstdownload", 0);
				if (isFirstDownload == 0) {
					overlayShown = true;
					setBackgroundColor(Color.argb(128, 0, 0, 0));
					if (helpImageView != null) helpImageView.setVisibility(View.VISIBLE);
					// Any touch on the layout dismisses the overlay, then removes this listener;
					// returning true consumes the touch.
					setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							overlayShown = false;
							setBackgroundColor(Color.argb(0, 0, 0, 0));
							AppSettings.setConfig("config_firstdownload", "1");
							if (helpImageView != null) helpImageView.setVisibility(View.GONE);
							setOnTouchListener(null);
							return true;
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		// The listener is dropped on detach, so after reattaching, button presses are not
		// forwarded until setClickListener is called again.
		clickListener = null;
		super.onDetachedFromWindow();
	}	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
			
		// In the layout editor preview, the view lookups and button wiring are skipped.
		if (isInEditMode()) return;
		
		helpImageView = findViewById(R.id.DownloadHelpImageView);
		
		View downloadImageButton = findViewById(R.id.DownloadImageView);
		if (downloadImageButton != null) downloadImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A press while the overlay is up only dismisses it, with the same steps as the
				// touch listener, and is not forwarded.
				if (overlayShown) {
					overlayShown = false;
					setBackgroundColor(Color.argb(0, 0, 0, 0));
					AppSettings.setConfig("config_firstdownload", "1");
					if (helpImageView != null) helpImageView.setVisibility(View.GONE);
					setOnTouchListener(null);
				} else {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			}
		});
	}
	
	public final void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public final void show() {
		setVisibility(View.VISIBLE);
	}
	
	public final void hide() {
		setVisibility(View.GONE);
	}
}
