/*
 * Toggles the shown play list in and out of the favorites. isFavorite, set when the play list is
 * shown, decides whether the stored favorite is deleted or inserted with the current time. The
 * button label and isFavorite are then flipped together, and notify_myfavorite_changed tells
 * observers.
 */
package com.jalronor.android.activity;

import android.view.View;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebVideoPlayList;

final class FlipTopicFavoriteClickListener implements View.OnClickListener {
    final FlipTopicActivity activity;

    FlipTopicFavoriteClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TvAppContext.getInstance();
        // The click is logged even when no play list is loaded, since the null check comes after
        // it.
        TvAppContext.sendStatEvent(this.activity, "click", "topicFavorite");
        if (this.activity.currentPlayList != null) {
            if (this.activity.isFavorite) {
                MyFavorite.deleteFavorite(this.activity.currentPlayList.getId(), VideoDataType.VodPlayList);
                WebVideoPlayList.checkVodPlayList(this.activity.currentPlayList.getId());
                this.activity.favoriteButton.setTitleRes(R.string.webvideoinfo_add_attention);
                this.activity.isFavorite = false;
            } else {
                StatHelper.countKeys("FavVodPlayList", new String[]{"playListId"}, new String[]{String.valueOf(this.activity.currentPlayList.getId())});
                MyFavorite.insertFavorite(this.activity.currentPlayList.getId(), System.currentTimeMillis(), VideoDataType.VodPlayList);
                // Besides the favorite record, the play list itself is also passed to
                // WebVideoPlayList.insert.
                WebVideoPlayList.insert(this.activity.currentPlayList);
                this.activity.favoriteButton.setTitleRes(R.string.webvideoinfo_cancel_attention);
                this.activity.isFavorite = true;
            }
            ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
        }
    }
}
