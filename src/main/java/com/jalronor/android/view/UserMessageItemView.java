/*
 * Shows one UserMessage as a row with a title, a detail, a relative age and a divider line.
 * onFinishInflate finds the child views, and bind then fills them. bind has no null checks, so it
 * relies on inflation having run. The other setters skip any child that was not found.
 * setContentAlpha and setMarqueeEnabled let the list dim rows and switch between scrolling and
 * truncated text.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.view.widget.MRTextView;

public class UserMessageItemView extends RelativeLayout{

	public UserMessageItemView(Context context) {
		super(context);
	}

	public UserMessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserMessageItemView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private MRTextView titleView;
	private MRTextView detailView;
	private MRTextView timeView;
	private View lineView;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		titleView=(MRTextView)findViewById(R.id.UserMsgTitle);
		detailView=(MRTextView)findViewById(R.id.UserMsgDetail);
		timeView=(MRTextView)findViewById(R.id.UserMsgTime);
		lineView=findViewById(R.id.line);
	}
	public final void bind(UserMessage um,long nowTime){
		if(um == null){
			return;
		}
		titleView.setText(um.getTitle());
		// INVISIBLE keeps the detail's layout space, so rows without a description keep the same
		// height.
		if(Utility.stringIsEmpty(um.getDesc())){
			detailView.setVisibility(View.INVISIBLE);
		}else{
			detailView.setVisibility(View.VISIBLE);
			detailView.setText(um.getDesc());
		}
		MRTextView view = timeView;
		// A date later than nowTime gives a negative distance. Integer division truncates toward
		// zero, so every unit is then zero or less and the age shows the just-now text.
		long distance = nowTime - um.getDate();
		// a month is counted as 30 days
		long month = distance / (30L * DateUtils.DAY_IN_MILLIS);
		long day = distance / DateUtils.DAY_IN_MILLIS;
		// Each smaller unit subtracts the larger ones, which leaves a remainder. For a distance of
		// 90,061,000 ms, day is 1, hour is 25-24=1, min is 1501-1440-60=1 and sec is 1.
		long hour = distance / DateUtils.HOUR_IN_MILLIS - day * 24;
		long min = distance / DateUtils.MINUTE_IN_MILLIS - day * 24 * 60 - hour * 60;
		long sec = distance / DateUtils.SECOND_IN_MILLIS - day * 24 * 60 * 60 - hour * 60 * 60 - min *60;
		
		StringBuffer sb = new StringBuffer();
		// Only the largest non-zero unit is shown. In the 90,061,000 ms example the text is "1"
		// plus the day suffix, and 30 or more days switch to months.
		if(month > 0){
			sb.append(month + Utility.getContext().getString(R.string.user_message_month_before));
		}else if(day > 0){
			sb.append(day + Utility.getContext().getString(R.string.user_message_day_before));
		}else if(hour > 0){
			sb.append(hour + Utility.getContext().getString(R.string.user_message_hour_before));
		}else if(min > 0){
			sb.append(min + Utility.getContext().getString(R.string.user_message_minutes_before));
		}else if(sec > 0){
			sb.append(sec + Utility.getContext().getString(R.string.user_message_seconds_before));
		}else{
			sb.append(Utility.getContext().getString(R.string.user_message_justnow));
		}

		view.setText(sb.toString());
	}
	/**
	 * GONE removes the divider's space as well as hiding it.
	 */
	public final void setLineVisible(boolean visible){
		if(lineView != null){
			lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public final void setContentAlpha(float alpha){
		// From SDK 14 the views' own alpha is set. Older versions use a zero-duration
		// AlphaAnimation with fillAfter, so the alpha stays after the animation ends; one instance
		// is shared by all three views.
		if (Build.VERSION.SDK_INT >= 14) {
			if(titleView != null){
				titleView.setAlpha(alpha);
			}
			if(detailView != null){
				detailView.setAlpha(alpha);
			}
			if(timeView != null){
				timeView.setAlpha(alpha);
			}
		}else{
			AlphaAnimation aa = new AlphaAnimation(alpha, alpha);
			aa.setDuration(0);
			aa.setFillAfter(true);
			if(titleView != null){
				titleView.startAnimation(aa);
			}
			if(detailView != null){
				detailView.startAnimation(aa);
			}
			if(timeView != null){
				timeView.startAnimation(aa);
			}
		}
	}
	/**
	 * Nothing happens unless both title and detail exist. Turning the marquee off sets end
	 * ellipsis on both views.
	 */
	public final void setMarqueeEnabled(boolean enable){
		if (titleView != null && detailView != null) {
			if (enable) {
				titleView.startMarquee();
				detailView.startMarquee();
			}else{
				titleView.setEllipsizeMode(TextUtils.TruncateAt.END);
				detailView.setEllipsizeMode(TextUtils.TruncateAt.END);
			}
		}
	}
}
