/*
 * Builds fixed-size StarView cells for Star items from the inherited item source and loads each
 * star's icon into its thumbnail through loadImage.
 */
package com.jalronor.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalronor.android.R;
import com.jalronor.android.model.Star;
import com.jalronor.android.view.StarView;

public final class StarAdapter extends ImageLoadController {
    public StarAdapter() {
        super(9);
    }
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        // An item that is null or not a Star returns convertView unchanged, which may be null.
        if(obj != null && obj instanceof Star) {
            Star star = (Star)obj;
            StarView starView = null;
            if(convertView == null) {
                Context context = parent.getContext();
                starView = (StarView) LinearLayout.inflate(context, R.layout.starview_layout, null);
                Resources resource = context.getResources();
                // A new cell gets its width and height from dimension resources, cut down to whole
                // pixels.
                starView.setLayoutParams(new AbsListView.LayoutParams((int)resource.getDimension(R.dimen.dp_207), (int)resource.getDimension(R.dimen.dp_311)));
                convertView = starView;
            } else {
                starView = (StarView)convertView;
            }
            starView.setStar(star);
            ImageView imageView = starView.getThumbnail();
            if (star != null && imageView != null) {
                // Uses a transparent placeholder, and the position becomes part of the image tag.
                loadImage(parent, star.icon, imageView, position, R.color.color_transparent, true);
            }
        }
        return convertView;
    }
}
