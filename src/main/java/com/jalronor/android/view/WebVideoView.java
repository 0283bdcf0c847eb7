/*
 * A tile for one web video, with a thumbnail, a title, a label, a new or definition badge and a
 * debug-only id. setVideo fills the child views found in onFinishInflate and passes the label to
 * setLabel, which also writes the label back onto the video. The selected state, rather than
 * focus, drives a scale animation that grows the tile by its outer-to-inner size ratio. A click
 * either notifies observers inside the video info activity or opens that screen for the video.
 * Detaching nulls every reference and removes the children, so after a detach the setters find
 * null views and skip them.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.activity.LocalRecordVideoListActivity;
import com.jalronor.android.activity.WebVideoInfoActivity;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.widget.MRTextView;

import java.util.Calendar;
import java.util.Date;

public class WebVideoView extends RelativeLayout implements View.OnClickListener{
	private ImageView thumbnail;
	private ImageView videoTypeImg;
	private MRTextView titleText;
	private MRTextView idText;
	private MRTextView messageText;
	private WebVideo video;
	/**
	 * Midnight bounds of the current day. They are computed on the first dated label in the local
	 * record activity and kept until detach, even if the day changes.
	 */
	private Date todayStart, todayEnd;
	private RelativeLayout innerLayout;
	/**
	 * Selection scale factors; 0 means not yet computed.
	 */
	private float scaleX = 0;
	private float scaleY = 0;
	public WebVideoView(Context context) {
		super(context);
	}
	
	public WebVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()){
			thumbnail = (ImageView)findViewById(R.id.webvideo_thumbnail);
			titleText = (MRTextView)findViewById(R.id.webvideo_title);
			idText = (MRTextView)findViewById(R.id.webvideo_id);
			messageText = (MRTextView)findViewById(R.id.webvideo_message);
			videoTypeImg = (ImageView)findViewById(R.id.webvideo_videotypeimg);
			innerLayout = (RelativeLayout)findViewById(R.id.webvideo_inner_layout);
			setOnClickListener(this);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Any running scale is stopped, and all references are dropped, before the superclass
		// detaches.
		clearAnimation();
		video = null;
		thumbnail = null;
		videoTypeImg = null;
		titleText = null;
		messageText = null;
		innerLayout = null;
		todayStart = null;
		todayEnd = null;
		idText = null;
		removeAllViews();
		super.onDetachedFromWindow();
	}
	
	public final ImageView getThumbnail(){
		return thumbnail;
	}
	
	public final WebVideo getVideo(){
		return video;
	}
	
	@SuppressWarnings("deprecation")
	public final void setLabel(String label, Date updateTime){
		// An empty label hides the message text; any other label shows it.
		if (messageText != null) {
			if (!Utility.stringIsEmpty(label)) {
				messageText.setVisibility(View.VISIBLE);
				messageText.setText(label);
				// The date matters only in the local record list activity. There a label updated
				// today sets enabled to false, and any other label sets it to true.
				if (this.getContext() instanceof LocalRecordVideoListActivity)
				{
					boolean updated = false;
					if (updateTime != null) {
						if (todayStart == null || todayEnd == null) {
							Calendar calendar = Calendar.getInstance();
							int year = calendar.get(Calendar.YEAR);
							int month = calendar.get(Calendar.MONTH);
							int day = calendar.get(Calendar.DAY_OF_MONTH);
							// Calendar's lenient set rolls day + 1 over, so on 31 January the end
							// is 1 February at midnight.
							calendar.set(year, month, day + 1, 0, 0, 0);
							long end = calendar.getTimeInMillis();
							calendar.set(year, month, day, 0, 0, 0);
							long start = calendar.getTimeInMillis();
							todayStart = new Date(start);
							todayEnd = new Date(end);
						}
						// Both comparisons are strict, so a time exactly at either bound does not
						// count as today.
						if (updateTime.before(todayEnd) && updateTime.after(todayStart))
							updated = true;
					}		
					messageText.setEnabled(!updated);
				}
				
			} else {
				messageText.setVisibility(View.GONE);
			}
			
		}
		
		// The label and time are written back to the video even when the message view is missing.
		if(video != null){
			video.label = label;
			video.updateTime = updateTime;
		}
	}
	
	public final void setVideo(WebVideo item){
		if (item == null)
			return;
		this.video = item;
		if (titleText != null) {
			// When key indexes exist, the title uses the video's spannable name; otherwise it uses
			// the plain name.
			if (video.keyIndex != null && video.keyIndex.length > 0)
				titleText.setText(video.getNameSpannableString(getContext()));
			else
				titleText.setText(video.name);
		}
		
		setLabel(video.label, video.updateTime);
		
		if (videoTypeImg != null) {
			// The new badge takes priority over the definition icon. A definition id of 0 or less
			// hides the badge.
			if (video.isNew){
				videoTypeImg.setVisibility(View.VISIBLE);
				videoTypeImg.setImageResource(R.drawable.icon_new);
			}else{
				int defId = AppHelper.getDefinitionIcon((video.videoDefinition));
				if (defId > 0) {
					videoTypeImg.setVisibility(View.VISIBLE);
					videoTypeImg.setImageResource(defId);
				} else {		
					videoTypeImg.setVisibility(View.GONE);
				}
			}
			
		}
		// The id is shown only when Utility.DEBUG is set, for example "vid: 42".
		if(Utility.DEBUG){
			if(idText != null){
				idText.setVisibility(View.VISIBLE);
				idText.setText(String.format("vid: %d", video.id));
			}
		}else if(idText != null){
			idText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (video == null)
			return;
		Context context = getContext();
		if (context == null)
			return;
		// Inside the info activity, the play button is deselected and the video is sent to
		// observers of notify_webvideoview_click. In any other context, the info tile is opened
		// with the video as payload.
		if (context instanceof WebVideoInfoActivity) {
			((WebVideoInfoActivity)context).setPlayButtonSelected(false);
			ObserverManager.getInstance().notify("notify_webvideoview_click", null, video);				
		} else {
			// The tile type is passed as its enum ordinal.
			TileNavigator.open(context, new TransferData(TileData.TileDataType.WebVideoInfo.ordinal(), video));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Selection, not focus, drives the zoom, and the factors are settled before
		// super.setSelected runs. For example, a 221-pixel tile around a 200-pixel inner layout
		// gives 1.105.
		final boolean hasFocus = selected;
		clearAnimation();
		
		if( (scaleX == 0 || scaleY == 0) && innerLayout != null){
			//set width & height
			float widthF = innerLayout.getWidth();
			float heightF = innerLayout.getHeight();
			if(widthF != 0)
				scaleX = getWidth()/widthF;
			if(heightF != 0)
				scaleY = getHeight()/heightF;
		}
		// The 1.106 fallback applies to any axis still at 0, such as one whose inner size is
		// unmeasured. It then sticks, because the ratio above is only computed while a factor is
		// 0.
		if(scaleX == 0)
			scaleX = 1.106f;
		if(scaleY == 0)
			scaleY = 1.106f;
		
		super.setSelected(selected);

		// The new path uses the property animator; the old path uses a centred ScaleAnimation with
		// fillAfter so the end scale stays.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ViewPropertyAnimator animator = animate();
			animator.setDuration(50);
			if (hasFocus) {
				animator.scaleX(scaleX);
				animator.scaleY(scaleY);
			} else {
				animator.scaleX(1);
				animator.scaleY(1);
			}
			animator.start();
		}else{
			ScaleAnimation animationScale;
			if (hasFocus) {
				animationScale = new ScaleAnimation(1f, scaleX, 1f, scaleY, Animation.RELATIVE_TO_SELF, 0.50f, Animation.RELATIVE_TO_SELF, 0.50f);
			} else {
				animationScale = new ScaleAnimation(scaleX, 1f, scaleY, 1f, Animation.RELATIVE_TO_SELF, 0.50f, Animation.RELATIVE_TO_SELF, 0.50f);
			}
			animationScale.setDuration(50);
			animationScale.setFillAfter(true);
			startAnimation(animationScale);
		}		
	}	

}
