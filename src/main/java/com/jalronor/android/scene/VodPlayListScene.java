package com.jalronor.android.scene;

import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;

/**
 * One vod play list and its entries.
 * The native scene asks for its data through onDataReady: request 1 is the scene's own data,
 * request 2 one page of its list (the page number comes as the fifth argument).
 */
public final class VodPlayListScene extends BaseScene {
	private final int playlistId;

	public VodPlayListScene(Cocos2dRootActivity activity, int playlistId, String arg, boolean isRoot) {
		super(activity, "MoliTVUI/vodplaylist.json", 8, arg, isRoot);
		this.playlistId = playlistId;
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		TvAppContext.sendStatEvent(activity, "viewStatus", "vodPlayListScene", new String[] {"id", "type"}, new Object[] {playlistId, sceneType});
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
			loadDataAsync(AppSettings.buildPlaylistIdsUrl(new Integer[] {playlistId}), dataId, itemId, subId, dataType);
			break;
		case 2:
			loadDataAsync(AppSettings.buildPlaylistMoreUrl(playlistId), dataId, itemId, subId, dataType);
			break;
		default:
			super.onDataReady(dataId, itemId, subId, dataType, extra, flags, imageUrl);
			break;
		}
	}
}
