package com.jalronor.android.scene;

import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;

/**
 * A star's page: the star's info and the pages of the star's videos, as StarInfoActivity shows them.
 * The native scene asks for its data through onDataReady: request 1 is the scene's own data,
 * request 2 one page of its list (the page number comes as the fifth argument).
 */
public final class StarInfoScene extends BaseScene {
	private final int starId;

	public StarInfoScene(Cocos2dRootActivity activity, int starId, String arg, boolean isRoot) {
		super(activity, "MoliTVUI/starinfo.json", 5, arg, isRoot);
		this.starId = starId;
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		TvAppContext.sendStatEvent(activity, "viewStatus", "starInfoScene", new String[] {"id", "type"}, new Object[] {starId, sceneType});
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
			loadDataAsync(AppSettings.buildStarInfoUrl(starId), dataId, itemId, subId, dataType);
			break;
		case 2:
			loadDataAsync(AppSettings.buildStarVideoUrl(extra, AppSettings.getPageSize(), starId), dataId, itemId, subId, dataType);
			break;
		default:
			super.onDataReady(dataId, itemId, subId, dataType, extra, flags, imageUrl);
			break;
		}
	}
}
