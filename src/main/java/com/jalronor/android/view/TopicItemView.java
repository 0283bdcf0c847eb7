/*
 * Grid cell for a topic entry. setItem stores the TopicItem as the view's tag and fills its title
 * and badge, and a click reads that tag back to open the matching target. The item's
 * topicItemType, compared against TopicItemType ordinals, together with the runtime class of its
 * data field, chooses between starting playback through an ObserverManager message and opening a
 * screen through TileNavigator. Selection briefly scales the cell up.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.app.TvAppContext;

public class TopicItemView extends RelativeLayout implements View.OnClickListener{

	private TextView titleView;
	private ImageView thumbnailView;
	private ImageView videoTypeView;
	
	public TopicItemView(
			Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicItemView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (isInEditMode())
			return;

		titleView = (TextView)findViewById(R.id.topicitem_title);
		thumbnailView = (ImageView)findViewById(R.id.topicitem_thumbnail);
		videoTypeView = (ImageView) findViewById(R.id.topicitem_videotypeimg);
		// The view is its own click listener, so onClick receives this view and the tag that
		// setItem stored.
		this.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// After detaching, child references and children are gone, so setItem no longer updates
		// any child view.
		clearAnimation();

		titleView = null;
		thumbnailView = null;
		videoTypeView = null;
		removeAllViews();
		super.onDetachedFromWindow();
	}
	
	public final void setItem(TopicItem item){
		if(item != null){
			setTag(item);
			if (titleView != null) {
				if (Utility.stringIsEmpty(item.name)) {
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setVisibility(View.VISIBLE);
					titleView.setText(item.name);
				}
			}
			if(videoTypeView != null){
				// A new item shows the new badge in place of the definition badge; otherwise the
				// definition icon is shown only when getDefinitionIcon returns a positive resource
				// id, and the badge is hidden when it does not.
				if(item.isNew){
					videoTypeView.setVisibility(View.VISIBLE);	
					videoTypeView.setImageResource(R.drawable.icon_new);
				}else{
					int definitionIcon = AppHelper.getDefinitionIcon(item.videoDefinition);
					if (definitionIcon > 0){
						videoTypeView.setVisibility(View.VISIBLE);	
						videoTypeView.setImageResource(definitionIcon);
					}
					else
						videoTypeView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public final ImageView getThumbnail(){
		return thumbnailView;
	}
	
	public void setSelected(boolean value){
		super.setSelected(value);
		this.clearAnimation();
		// Any running animation is cleared first; selection scales to 112% over 30ms and
		// deselection scales back to 100%.
		ViewPropertyAnimator animator = this.animate();
		animator.setDuration(30);
		if (value){
			animator.scaleX(1.12f);
			animator.scaleY(1.12f);
		}else{
			animator.scaleX(1);
			animator.scaleY(1);
		}
		animator.start();
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(obj != null && obj instanceof TopicItem){
			TopicItem data = (TopicItem)obj;
			// Items without a payload are ignored before any stat event is sent.
			if(data.data == null)
				return;
			TvAppContext.getInstance();
			// The stat event is sent for every item with a payload, even when none of the branches
			// below matches.
			TvAppContext.sendStatEvent("click","clickTopicItem",new String[]{"id","name"},new Object[]{data.id,data.name});
			// Each branch needs both the type ordinal and the payload class to match; on a
			// mismatch, the click does nothing more.
			if(data.topicItemType == TopicItem.TopicItemType.TOPICPLAYITEM.ordinal() && data.data instanceof ParsePlayItem){
				ParsePlayItem playItem = (ParsePlayItem) data.data;
				ObserverManager.getInstance().notify("notify_playactivity_begin", null, playItem);
			}else if(data.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEOITEM.ordinal() && data.data instanceof WebVideoItem){
				WebVideoItem videoItem = (WebVideoItem) data.data;
				TileNavigator.open(getContext(), new TransferData(TileData.TileDataType.Episode.ordinal(), videoItem));
			}else if(data.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEO.ordinal() && data.data instanceof Integer){
				TileNavigator.open(getContext(), new TransferData(TileData.TileDataType.WebVideoInfo.ordinal(), data.data));
			}else if(data.topicItemType == TopicItem.TopicItemType.TOPICSTAR.ordinal() && data.data instanceof Integer){
				TileNavigator.open(getContext(), new TransferData(TileData.TileDataType.Star.ordinal(), data.data));
			}else if(data.topicItemType == TopicItem.TopicItemType.TOPICLIVECHANNEL.ordinal() && data.data instanceof String){
				// A live channel payload is a channel id; an unknown id stops here with no
				// playback message.
				LiveChannel item = LiveChannelManager.getInstance().getLiveChannel(String.valueOf(data.data));
				if(item == null)
					return;
				ObserverManager.getInstance().notify("notify_playactivity_begin", data.data, LiveChannelManager.getInstance().getPlayList(item));
			}else if(data.topicItemType == TopicItem.TopicItemType.TOPIC.ordinal() && data.data instanceof Integer){
				TileNavigator.open(getContext(), new TransferData(TileData.TileDataType.Topic.ordinal(), data.data));
			}else if(data.topicItemType == TopicItem.TopicItemType.MARKET.ordinal() && data.data instanceof AppItem){
				TileNavigator.open(getContext(), new TransferData(TileData.TileDataType.App.ordinal(), data.data));
			}
		}
	}
}
