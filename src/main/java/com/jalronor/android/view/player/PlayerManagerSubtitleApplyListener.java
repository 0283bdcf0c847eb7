/*
 * Confirms the subtitle picked in a dialog: it takes the entry at manager.subtitleIndex, maps the
 * entry equal to the subtitle-title string to an empty subtitle, marks the current item's
 * subtitles ready and plays it again.
 */
package com.jalronor.android.view.player;

import android.view.View;

import com.jalronor.android.R;

final class PlayerManagerSubtitleApplyListener implements View.OnClickListener {
    final PlayerManager  manager;
    final String[]       subtitles;

    PlayerManagerSubtitleApplyListener(final PlayerManager manager, final String[] subtitles) {
        super();
        this.manager = manager;
        this.subtitles = subtitles;
    }

    @Override
    public final void onClick(View view) {
        // subtitleIndex must lie within the array.
        String subtitle = subtitles[manager.subtitleIndex];
        if (subtitle.equals(manager.context.getResources().getString(R.string.setting_subtitle_title))) {
            subtitle = "";
        }
        manager.currentItem.subTitle = subtitle;
        manager.currentItem.isSubTitleReady = true;
        manager.playPlayItem();
    }
}
