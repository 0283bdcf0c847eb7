package com.db.android.api;

import android.content.Context;

import com.db.android.api.entity.InfoEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's ad store: the stored ads by id, kept in memory.
 */
final class AdDbManager {
	private static AdDbManager instance;
	private final Map<String, InfoEntity> ads = new HashMap<String, InfoEntity>();

	private AdDbManager() {
	}

	static synchronized void init(Context context) {
		instance = new AdDbManager();
	}

	static synchronized AdDbManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdDbManager();
		}
		return instance;
	}

	synchronized InfoEntity findById(String id) {
		return ads.get(id);
	}

	synchronized void save(InfoEntity entity) {
		ads.put(entity.getAdId(), entity);
	}
}
