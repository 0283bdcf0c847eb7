/*
 * Completes a media download started with a caller-supplied callback: success marks the ad entity
 * saved and no longer downloading, stores it through AdDbManager, and then forwards the file.
 * Either result reaches the wrapped callback only after the entity's flags are stored.
 */
package com.db.android.api;

import android.content.Context;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.callback.BaseCallback;
import com.db.android.api.entity.InfoEntity;

import java.io.File;

/**
 * A failure here resets isDownloading to 0, so later downloads of this ad can proceed.
 */
final class MediaDownloadCallback extends BaseCallback {
	MediaDownloadCallback(AdDataManager adManager, InfoEntity entity,
			Context context, BaseCallback callback) {
		super();
		this.entity = entity;
		this.context = context;
		this.callback = callback;
	}

	private AdDataManager adManager;
	private InfoEntity entity;
	private Context context;
	private BaseCallback callback;

	@Override
	public void onDownloadSuccess(String url, File result) {
		// The wrapped callback hears of a success only when an entity was given, so a null entity
		// makes success a no-op.
		if (entity != null) {
			LogUtil.log("download video or gif onSuccess: id:" + entity.getAdId());
			entity.setIsSave(1);
			entity.setIsDownloading(0);
			AdDbManager.getInstance(context).save(entity);
			if (callback != null) {
				callback.onDownloadSuccess(url, result);
			}
		}

	}

	@Override
	public void onFail(int code, String url) {
		super.onFail(code, url);
		if (entity != null) {
			entity.setIsDownloading(0);
			AdDbManager.getInstance(context).save(entity);
		}
		// Unlike success, a failure reaches the wrapped callback even when the entity is null.
		if (callback != null) {
			callback.onFail(code, url);
		}
	}
}
