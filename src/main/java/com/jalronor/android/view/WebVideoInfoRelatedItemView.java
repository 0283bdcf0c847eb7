/*
 * Grid cell that shows a title for either a WebVideo or a TopicItem. onFinishInflate looks up the
 * thumbnail and title views, and setData can only fill the title after those lookups have run.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.widget.MoliGridItemView;

public class WebVideoInfoRelatedItemView extends MoliGridItemView {
    private ImageView thumbView;
    private TextView titleView;
    /**
     * Last object passed to setData. getData returns it, and setData compares against it so that
     * passing the same instance again does not redraw the title.
     */
    private Object data;
    public WebVideoInfoRelatedItemView(Context context)
    {
        super(context);
    }
    
    public WebVideoInfoRelatedItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public WebVideoInfoRelatedItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the lookups are skipped, so thumbView and titleView stay
        // null and setData never writes a title there.
        if (!isInEditMode()) {
            thumbView = (ImageView)findViewById(R.id.WebVideoThumbImageView);
            titleView = (TextView)findViewById(R.id.WebVideoTitleTextView);
        }
    }
    
    public final ImageView getThumbView() {
        return thumbView;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        // A null argument, or the very instance already held, is ignored. Objects of any type
        // other than WebVideo or TopicItem are stored but leave the title as it was.
        if (data != null && this.data != data) {
            this.data = data;
            if (titleView != null) {
                if (this.data instanceof WebVideo) {
                    WebVideo video = (WebVideo) this.data;
                    // When keyIndex has entries, the title uses the spannable form built by
                    // WebVideo; otherwise it shows the plain name.
                    if(video.keyIndex!=null && video.keyIndex.length>0){
                        titleView.setText(video.getNameSpannableString(getContext()));
                    } else{
                        titleView.setText(video.name);
                    }
                } else if (this.data instanceof TopicItem) {
                    titleView.setText(((TopicItem)this.data).name);
                }
            }
        }
    }
}
