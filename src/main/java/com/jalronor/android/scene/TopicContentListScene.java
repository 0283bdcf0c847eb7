package com.jalronor.android.scene;

import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;

/**
 * The items of one topic, with the topic's navigation, as TopicContentListActivity shows them.
 * The native scene asks for its data through onDataReady: request 1 is the scene's own data,
 * request 2 one page of its list (the page number comes as the fifth argument).
 */
public final class TopicContentListScene extends BaseScene {
	private final int topicId;

	public TopicContentListScene(Cocos2dRootActivity activity, int topicId, String arg, boolean isRoot) {
		super(activity, "MoliTVUI/topiccontentlist.json", 6, arg, isRoot);
		this.topicId = topicId;
	}

	public final int getTopicId() {
		return topicId;
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		TvAppContext.sendStatEvent(activity, "viewStatus", "topicContentListScene", new String[] {"id", "type"}, new Object[] {topicId, sceneType});
	}

	@Override
	public void onDataReady(long dataId, int itemId, int subId, int dataType, int extra, int flags, String imageUrl) {
		if (isActivityGone()) {
			return;
		}
		if (!loadedImageIds.contains(itemId)) {
			loadedImageIds.add(itemId);
		}
		switch (dataType) {
		case 1:
			loadDataAsync(AppSettings.buildTvTopicNavUrl(topicId, 0), dataId, itemId, subId, dataType);
			break;
		case 2:
			loadDataAsync(AppSettings.buildTopicVideoUrl(topicId), dataId, itemId, subId, dataType);
			break;
		default:
			super.onDataReady(dataId, itemId, subId, dataType, extra, flags, imageUrl);
			break;
		}
	}
}
