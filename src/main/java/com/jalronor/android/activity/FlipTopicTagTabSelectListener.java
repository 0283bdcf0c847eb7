/*
 * Reacts to a new selection in the tag tab bar, which the show-play-list task fills from
 * playListKeys: it logs the position and the selected name, then slides the view to that position.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.app.TvAppContext;

final class FlipTopicTagTabSelectListener implements AdapterView.OnItemSelectedListener {
    final FlipTopicShowPlayListTask parent;

    FlipTopicTagTabSelectListener(FlipTopicShowPlayListTask showPlayListTask) {
        this.parent = showPlayListTask;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
        TvAppContext.getInstance();
        // The selected tag name can be null-guarded because tagTabView may be absent; an empty name
        // is sent then.
        TvAppContext.sendStatEvent(this.parent.activity, "viewStatus", "topicTagSelect", new String[]{"pos", "name"}, new Object[]{Integer.valueOf(position), this.parent.activity.tagTabView != null ? this.parent.activity.tagTabView.getSelectedName() : ""});
        // position is an index into playListKeys as filtered by the show-play-list task.
        this.parent.activity.slideToPosition(position);
    }

    /**
     * A cleared selection is ignored.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
