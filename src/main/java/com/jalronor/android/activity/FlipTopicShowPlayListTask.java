/*
 * Fills the topic detail screen from one WebVideoPlayList, and must run on the UI thread since it
 * changes views. It shows the title and description and splits the author and tag strings into tab
 * lists. It then reads favorite state and play history, groups the play lists under the tab tags
 * they carry, builds the tag tab bar from the tags that got a group, and passes play list and
 * history to the topic list. authorNames, tagNames, currentPlayList, isFavorite and playListKeys,
 * written here, are what the tab, favorite and selection listeners later read.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayList;

import java.util.ArrayList;
import java.util.Iterator;

final class FlipTopicShowPlayListTask implements Runnable {
    final FlipTopicActivity activity;
    final WebVideoPlayList webPlayList;

    FlipTopicShowPlayListTask(FlipTopicActivity activity, WebVideoPlayList webVideoPlayList) {
        this.activity = activity;
        this.webPlayList = webVideoPlayList;
    }

    @Override
    public final void run() {
        RelativeLayout.LayoutParams layoutParams;
        // If any of these views or the play list is null, nothing is updated; the other views used
        // below, such as btnShadowView, favoriteButton, tagTabView and listContainer, are not
        // checked and must already exist.
        if (this.activity.topicListView != null && this.activity.authorListView != null && this.activity.descriptionView != null && this.activity.tagsListView != null && this.activity.leftRectLayout != null && this.activity.titleView != null && this.webPlayList != null) {
            this.activity.leftRectLayout.setVisibility(View.VISIBLE);
            this.activity.topicListView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.activity.btnShadowView.getLayoutParams();
            // Centers the shadow under the play-now button: left 100, width 200 and shadow width
            // 80 give 100 + 100 - 40 = 160. Before layout, these sizes read as 0.
            layoutParams2.leftMargin = (this.activity.playNowButton.getLeft() + (this.activity.playNowButton.getWidth() / 2)) - (this.activity.btnShadowView.getWidth() / 2);
            this.activity.btnShadowView.setLayoutParams(layoutParams2);
            this.activity.episodeListView.reset();
            String title = this.webPlayList.getTitle();
            this.activity.titleView.setText(title);
            String desc = this.webPlayList.getDesc();
            this.activity.descriptionView.setText(desc);
            String trim = this.webPlayList.getAuthor().trim();
            // The author tab click listener indexes into this list, so it must match what setTabs
            // receives.
            this.activity.authorNames = new ArrayList();
            if (!Utility.stringIsEmpty(trim)) {
                // split takes a regex, and "/" is literal: "A/B" gives [A, B], "A//B" gives an
                // empty middle tab, a trailing "/" adds nothing, and pieces are not trimmed, so "A
                // / B" gives "A " and " B".
                for (String add : trim.split("/")) {
                    this.activity.authorNames.add(add);
                }
            }
            this.activity.authorListView.setTabs(this.activity.authorNames);
            this.activity.authorListView.setVisibility(this.activity.authorNames.size() > 0 ? View.VISIBLE : View.GONE);
            String trim2 = this.webPlayList.getTags().trim();
            this.activity.tagNames = new ArrayList();
            if (!Utility.stringIsEmpty(trim2)) {
                for (String add2 : trim2.split("/")) {
                    this.activity.tagNames.add(add2);
                }
            }
            this.activity.tagsListView.setTabs(this.activity.tagNames);
            this.activity.tagsListView.setVisibility(this.activity.tagNames.size() > 0 ? View.VISIBLE : View.GONE);
            if (this.webPlayList != null) {
                // currentPlayList is set before the favorite lookup below, which reads its id.
                this.activity.currentPlayList = webPlayList;
            }
            // isFavorite and the label set here are the starting state the favorite click listener
            // toggles.
            if (MyFavorite.getFavoriteByWebVideoId(this.activity.currentPlayList.getId(), VideoDataType.VodPlayList) != null) {
                this.activity.favoriteButton.setTitleRes(R.string.webvideoinfo_cancel_attention);
                this.activity.isFavorite = true;
            } else {
                this.activity.favoriteButton.setTitleRes(R.string.webvideoinfo_add_attention);
                this.activity.isFavorite = false;
            }
            this.activity.historyList = VodPlayListHistory.getHistoryList(this.webPlayList.getId());
            if (this.activity.historyList == null) {
                // A missing history becomes an empty list, so setPlayListData gets a list.
                this.activity.historyList = new ArrayList();
            }
            this.activity.playListKeys = this.webPlayList.getTabTags();
            // title is reused for the localized all-tag label; if that label is a tab tag, the
            // whole play list is mapped under it.
            title = this.activity.getString(R.string.fliptopic_alltag);
            if (this.activity.playListKeys.contains(title)) {
                this.activity.playListMap.put(title, this.webPlayList);
            }
            // group the play lists under each tab tag they carry
            for (int i = 0; i < this.webPlayList.getPlayListCount(); i++) {
                PlayList playList = this.webPlayList.getPlayList(i);
                ArrayList tags = playList.tags;
                if (tags.size() > 0) {
                    Iterator it = tags.iterator();
                    while (it.hasNext()) {
                        trim = (String) it.next();
                        if (this.activity.playListKeys.contains(trim)) {
                            // The first play list carrying a tag creates that group, with the
                            // current id and a title such as Part1-Show; a play list carrying two
                            // listed tags joins both groups.
                            if (this.activity.playListMap.containsKey(trim)) {
                                this.activity.playListMap.get(trim).addPlayList(playList);
                            } else {
                                WebVideoPlayList webVideoPlayList = new WebVideoPlayList();
                                webVideoPlayList.setId(this.activity.currentPlayList.getId());
                                webVideoPlayList.setTitle(trim + "-" + this.webPlayList.getTitle());
                                webVideoPlayList.addPlayList(playList);
                                this.activity.playListMap.put(trim, webVideoPlayList);
                            }
                        }
                    }
                }
            }
            // Keeps, in their order, only keys that got a group: [all, X, Y] with groups for all
            // and X becomes [all, X]. playListKeys is then refilled in place.
            ArrayList arrayList = new ArrayList();
            Iterator it2 = this.activity.playListKeys.iterator();
            while (it2.hasNext()) {
                String key = (String) it2.next();
                if (this.activity.playListMap.containsKey(key)) {
                    arrayList.add(key);
                }
            }
            this.activity.playListKeys.clear();
            this.activity.playListKeys.addAll(arrayList);
            // With keys the tab bar shows above the list at a dp_12 top margin; without them it is
            // hidden and the list sits at dp_70.
            if (this.activity.playListKeys.size() > 0) {
                this.activity.tagTabView.setVisibility(View.VISIBLE);
                this.activity.tagTabView.setTabs(this.activity.playListKeys);
                layoutParams = (RelativeLayout.LayoutParams) this.activity.listContainer.getLayoutParams();
                layoutParams.topMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.dp_12);
                this.activity.listContainer.setLayoutParams(layoutParams);
                // Tab positions reported to this listener index playListKeys as filtered above.
                this.activity.tagTabView.setOnItemSelectedListener(new FlipTopicTagTabSelectListener(this));
                // post defers the first-tab selection to a later turn of the UI thread, after the
                // tab view has taken the new tabs.
                this.activity.tagTabView.post(new FlipTopicSelectFirstTabTask(this));
            } else {
                this.activity.tagTabView.setTabs((ArrayList) null);
                this.activity.tagTabView.setVisibility(View.GONE);
                layoutParams = (RelativeLayout.LayoutParams) this.activity.listContainer.getLayoutParams();
                layoutParams.topMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.dp_70);
                this.activity.listContainer.setLayoutParams(layoutParams);
            }
            this.activity.topicListView.setPlayListData(this.webPlayList, this.activity.historyList);
            this.activity.currentPlayList = this.webPlayList;
            this.activity.loadImage(this.webPlayList.getThumbnail(), this.activity.thumbnailView);
            this.activity.refreshSelection();
            // With overlay playback enabled, showing a play list also starts it.
            if (this.activity.overlayEnabled) {
                this.activity.startPlayback();
            }
        }
    }
}
