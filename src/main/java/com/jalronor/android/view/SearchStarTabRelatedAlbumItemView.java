/*
 * Renders one related-album row: the name, author and description of a TopicItem, plus a cover
 * image handed to the shared image loader or cleared to transparent when there is no URL. The
 * child views are looked up once in onFinishInflate, so bindData and setLineVisible rely on
 * inflation having finished. For a TOPIC item with no icon, bindData builds an icon URL from the
 * numeric topic id and stores it back on the item, so later binds of that item reuse it.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.TopicItem;

public class SearchStarTabRelatedAlbumItemView extends RelativeLayout{

    public SearchStarTabRelatedAlbumItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchStarTabRelatedAlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchStarTabRelatedAlbumItemView(Context context) {
        super(context);
    }

    private ImageView coverImage = null;
    private TextView titleView = null;

    private TextView authorView = null;
    private TextView descView= null;

    private View dividerView = null;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped, so every child field stays null there.
        if(!isInEditMode())
        {
            coverImage = (ImageView)findViewById(R.id.DetailItemImg);
            titleView = (TextView)findViewById(R.id.DetailItemTitle);
            authorView = (TextView)findViewById(R.id.DetailItemAuthor);
            descView = (TextView)findViewById(R.id.DetailItemDesc);
            dividerView = findViewById(R.id.line);
        }
    }

    /**
     * Null or non-TopicItem input changes nothing, so the row keeps whatever it showed before.
     */
    public final void bindData(Object item, int dataIndex) {
        if(item != null && item instanceof TopicItem)
        {
            TopicItem topicItem = (TopicItem)item;
            titleView.setText(topicItem.name);
            authorView.setText(topicItem.author);
            descView.setText(topicItem.desc);
            // Topic items without an icon get one built from their topic id
            if(Utility.stringIsEmpty(topicItem.icon) && topicItem.topicItemType == TopicItem.TopicItemType.TOPIC.ordinal())
            {
                int topicId = Utility.parseInt(topicItem.data);
                // Only a positive parsed id builds a URL; otherwise the icon stays empty and the
                // row takes the transparent branch below.
                if(topicId > 0)
                {
                    topicItem.icon = AppSettings.buildImageUrl(topicId);
                }
            }
            String imageUrl = topicItem.icon;
            if(!Utility.stringIsEmpty(imageUrl))
            {
                // The tag joins URL and row index, e.g. URL "u" at index 3 gives "u3", so a
                // recycled row bound to another position carries a different tag.
                Object tag = imageUrl + dataIndex;
                coverImage.setTag(tag);
                MRImageLoader.getImageLoader().setImage(this, coverImage, imageUrl, CacheManager.getCacheFile(imageUrl, CacheManager.CacheDataType.Image), dataIndex, android.R.color.transparent, false);
            }
            else
            {
                // With no image, the tag is the index alone, e.g. "3", and any earlier cover is
                // replaced by a transparent fill.
                coverImage.setTag(String.valueOf(dataIndex));
                coverImage.setImageResource(android.R.color.transparent);
            }
        }
    }

    public final void setLineVisible(boolean lineVisible) {        
        // The divider is null if the layout has no R.id.line or the view was inflated in edit
        // mode.
        if(dividerView != null)
        {
            dividerView.setVisibility(lineVisible ? VISIBLE : GONE); 
        }
    }
}
