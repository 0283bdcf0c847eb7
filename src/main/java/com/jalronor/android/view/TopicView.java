/*
 * Cell for a topic: setTopic stores the Topic as the view's tag and fills the title and new badge,
 * and a click opens TopicContentListActivity for that topic. Selection briefly scales the cell up.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.TopicContentListActivity;
import com.jalronor.android.model.Topic;

public class TopicView extends RelativeLayout implements View.OnClickListener{

	private ImageView thumbnailView;
	private TextView titleView;
	private ImageView newBadgeView;
	
	public TopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (isInEditMode())
			return;

		titleView = (TextView) findViewById(R.id.topicview_title);
		thumbnailView = (ImageView)findViewById(R.id.topic_thumbnail);
		newBadgeView = (ImageView) findViewById(R.id.topic_isnew);
		this.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAnimation();
		
		thumbnailView = null;
		titleView = null;
		newBadgeView = null;
		// After detaching, child references and children are gone, so setTopic no longer updates
		// any child view.
		removeAllViews();
		super.onDetachedFromWindow();
	}
	
	public final ImageView getImageView() {
		return thumbnailView;
	}

	public final void setTopic(Topic topic){
		if(topic != null){
			setTag(topic);
			if(titleView != null){
				titleView.setText(Utility.checkNullString(topic.title));
			}
			if(newBadgeView != null){
				// The new badge is shown for new topics and collapsed otherwise.
				newBadgeView.setVisibility(topic.isNew?View.VISIBLE:View.GONE);
			}
		}
	}
	
	public final ImageView getThumbnail(){
		return thumbnailView;
	}
	
	public void setSelected(boolean value){
		super.setSelected(value);
		this.clearAnimation();
		ViewPropertyAnimator animator = this.animate();
		animator.setDuration(50);
		// Selection scales to 108% over 50ms and deselection back to 100%, after any running
		// animation is cleared.
		if (value){
			animator.scaleX(1.08f);
			animator.scaleY(1.08f);
		}else{
			animator.scaleX(1);
			animator.scaleY(1);
		}
		animator.start();
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(obj != null && obj instanceof Topic){
			Topic data = (Topic)obj;
			// Passes the topic's id, background and poster image as the extras topicId, topicBg
			// and topicPosterImg; a cell that setTopic never bound has no Topic tag and does
			// nothing on click.
			final Intent intent = new Intent(getContext(), TopicContentListActivity.class);
			intent.putExtra("topicId", data.id);
			intent.putExtra("topicBg", data.topicBg);
			intent.putExtra("topicPosterImg", data.topicPosterImg);
			getContext().startActivity(intent);
		}
	}
}
