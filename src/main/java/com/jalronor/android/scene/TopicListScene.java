package com.jalronor.android.scene;

import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;

/**
 * The list of topics of a topic category (-89 or -83), as TopicListActivity shows it.
 * The native scene asks for its data through onDataReady: request 1 is the scene's own data,
 * request 2 one page of its list (the page number comes as the fifth argument).
 */
public final class TopicListScene extends BaseScene {
	private final int categoryId;

	public TopicListScene(Cocos2dRootActivity activity, int categoryId, String arg, boolean isRoot) {
		super(activity, "MoliTVUI/topiclist.json", 7, arg, isRoot);
		this.categoryId = categoryId;
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		TvAppContext.sendStatEvent(activity, "viewStatus", "topicListScene", new String[] {"id", "type"}, new Object[] {categoryId, sceneType});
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
			loadDataAsync(AppSettings.buildTvTopicNavUrl(categoryId, categoryId), dataId, itemId, subId, dataType);
			break;
		case 2:
			loadDataAsync(AppSettings.buildTopicUrl(extra, AppSettings.getSearchPageSize(), ""), dataId, itemId, subId, dataType);
			break;
		default:
			super.onDataReady(dataId, itemId, subId, dataType, extra, flags, imageUrl);
			break;
		}
	}
}
