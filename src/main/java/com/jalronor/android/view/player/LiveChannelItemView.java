/*
 * List item for a live channel that shows its number, its title, an EPG or ad subtitle line, and
 * optionally an ad image in place of the number. setChannel fills the texts. Without an ad
 * subtitle it fills the EPG line through its own notify handler. When ad_num is set it loads the
 * image on a background thread and applies it on the UI thread only if the channel has not changed
 * meanwhile. EPG-updated notifications from ObserverManager refresh the line for the matching
 * channel; registration happens on inflate and attach and is removed on detach.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.EpgItem;
import com.jalronor.android.model.EpgManager;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.view.FunctionItemBaseView;
import com.jalronor.android.view.widget.MRTextView;

import java.util.ArrayList;

public class LiveChannelItemView extends FunctionItemBaseView implements MRObserver {
	
	private MRTextView channelIdText;          // 直播用的序号
	private MRTextView channelTitleText;       // 直播用的标题
	private MRTextView channelEpgText;		   // 节目epg
	private View contentContainer;
	private ImageView adImage;
	private LiveChannel channel;
	
	public LiveChannelItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LiveChannelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveChannelItemView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		if (!isInEditMode()) {
			channelIdText = (MRTextView) findViewById(R.id.ChannelIdTextView);
			channelTitleText = (MRTextView) findViewById(R.id.ChannelTitleTextView);
			channelEpgText = (MRTextView) findViewById(R.id.ChannelEpgTextView);
			contentContainer = findViewById(R.id.channelContentContainer);
			adImage = (ImageView) findViewById(R.id.AdImageView);
			if (channelEpgText != null) {
				// Registration is repeated in onAttachedToWindow, so the item gets updates again
				// after a detach has removed it.
				ObserverManager.getInstance().addObserver("notify_epgupdated", this);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (channelEpgText != null) {
			ObserverManager.getInstance().addObserver("notify_epgupdated", this);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ObserverManager.getInstance().removeObserver(this);
	}
	
	public final void setChannel(LiveChannel channel) {
		this.channel = channel;
		if (this.channel != null) {
			if (channelIdText != null) {
				channelIdText.setText(String.valueOf(this.channel.num));
				channelIdText.setVisibility(View.VISIBLE);
			}
			if (channelTitleText != null) {
				channelTitleText.setText(this.channel.title);
			}
			// An empty ad subtitle hides the line, then notify is called with the channel id,
			// which shows the current EPG title if EpgManager has one.
			if (Utility.stringIsEmpty(this.channel.ad_subtitle)) {
				channelEpgText.setText("");
				channelEpgText.setVisibility(View.GONE);
				notify("notify_epgupdated", null, this.channel.channelId);
			}
			else {
				channelEpgText.setText(this.channel.ad_subtitle);
				channelEpgText.setVisibility(View.VISIBLE);
			}
			
			// Hidden first, so a reused item for a channel without an ad does not keep showing an
			// earlier image.
			if (adImage != null) {
				adImage.setVisibility(View.GONE);
			}
			
			if (!Utility.stringIsEmpty(this.channel.ad_num) && adImage != null) {
				if (channelIdText != null) {
					// INVISIBLE rather than GONE keeps the number's layout space.
					channelIdText.setVisibility(View.INVISIBLE);
				}
				adImage.setVisibility(View.VISIBLE);
				Utility.runInBackground(new Runnable() {
					@Override
					public void run() {
						// The channel is captured here so the UI step can tell whether setChannel
						// was called again while the image loaded.
						final LiveChannel current = LiveChannelItemView.this.channel;
						if (current != null && !Utility.stringIsEmpty(current.ad_num) && adImage != null) {
							final Bitmap adBitmap = ImageUtil.getBitmap(LiveChannelItemView.this.channel.ad_num, CacheManager.getCacheFile(LiveChannelItemView.this.channel.ad_num, CacheManager.CacheDataType.Image));
							if (adBitmap != null) {
								Utility.runInUIThread(new Runnable() {
									@Override
									public void run() {
										// Identity comparison: the bitmap is shown only for the
										// same channel object; otherwise it is recycled, since
										// nothing will display it.
										if (LiveChannelItemView.this.channel != null && LiveChannelItemView.this.channel == current && !Utility.stringIsEmpty(LiveChannelItemView.this.channel.ad_num) && adImage != null) {
											adImage.setImageBitmap(adBitmap);
										}
										else {
											adBitmap.recycle();
										}
									}
								});
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}
	
	/**
	 * Each child is enabled or disabled on its own; the item view's own enabled state is left
	 * unchanged.
	 */
	public final void setItemEnabled(boolean enabled) {
		if (channelIdText != null) {
			channelIdText.setEnabled(enabled);
		}
		if (channelTitleText != null) {
			channelTitleText.setEnabled(enabled);
		}
		if (channelEpgText != null) {
			channelEpgText.setEnabled(enabled);
		}
		if (contentContainer != null) {
			contentContainer.setEnabled(enabled);
		}
	}
	
	@Override
	public void notify(String notifyName, Object sender, final Object data) {
		if (notifyName.equals("notify_epgupdated")) {
			// Any non-null data is accepted; it is matched against the current channel id on the
			// UI thread.
			if (data != null) {
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						if (channel != null && data.equals(channel.channelId) && channelEpgText != null) {
							// The first entry's title is shown as the current programme; a null or
							// empty list hides the line.
							ArrayList<EpgItem> epgList = EpgManager.getInstance().getEpgItems(channel.channelId, true);
							if (epgList != null && epgList.size() > 0) {
								channelEpgText.setText(epgList.get(0).title);
								channelEpgText.setVisibility(VISIBLE);
							}
							else {
								channelEpgText.setText("");
								channelEpgText.setVisibility(GONE);
							}
						}
					}
				});
			}
		}
	}
}
