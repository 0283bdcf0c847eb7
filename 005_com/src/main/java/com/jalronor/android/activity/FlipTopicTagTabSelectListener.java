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
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        TvAppContext.getInstance();
        // The selected tag name can be null-guarded because tagTabs may be absent; an empty name
        // is sent then.
        TvAppContext.sendStatEvent(this.parent.activity, "viewStatus", "topicTagSelect", new String[]{"pos", "name"}, new Object[]{Integer.valueOf(i), this.parent.activity.tagTabView != null ? this.parent.activity.tagTabView.getSelectedName() : ""});
        // The selected position is forwarded to the activity's tab selection.
        this.parent.activity.slideToPosition(i);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
