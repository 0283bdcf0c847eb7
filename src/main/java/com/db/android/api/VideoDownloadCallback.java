/*
 * Records the result of a media download for one stored ad. Success sets isSave to 1 and failure
 * sets it to 0. Both clear isDownloading and save the entity, so the public downloadMedia can run
 * again for an ad that failed.
 */
package com.db.android.api;

import android.content.Context;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.callback.BaseCallback;
import com.db.android.api.entity.InfoEntity;

import java.io.File;

final class VideoDownloadCallback extends BaseCallback {
	VideoDownloadCallback(AdDataManager adManager, InfoEntity entity,
			Context context) {
		super();
		this.entity = entity;
		this.context = context;
	}

	private AdDataManager adManager;
	private InfoEntity entity;
	private Context context;

	@Override
	public void onDownloadSuccess(String url, File result) {
		if (entity != null) {
			LogUtil.log("download video or gif onSuccess: id:" + entity.getAdId());
			entity.setIsSave(1);
			entity.setIsDownloading(0);
			AdDbManager.getInstance(context).save(entity);
		}

	}

	@Override
	public void onFail(int code, String url) {
		if (entity != null) {
			LogUtil.log("download video or gif fail: id:" + entity.getAdId());
			entity.setIsSave(0);
			entity.setIsDownloading(0);
			AdDbManager.getInstance(context).save(entity);
		}
		// The base class onFail still runs after the database update.
		super.onFail(code, url);
	}
}
