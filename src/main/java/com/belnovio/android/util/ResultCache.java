package com.belnovio.android.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory cache of results for a time: put() with a life time in milliseconds keeps the
 * value until then (without one, until it is pushed out), get() drops and misses a value whose
 * time is over. Beyond maxSize entries the least recently used one is dropped.
 */
public class ResultCache<K, V> {

	private static final class Entry<V> {
		final V value;
		final long expireTime;

		Entry(V value, long expireTime) {
			this.value = value;
			this.expireTime = expireTime;
		}
	}

	private final int maxSize;
	private final LinkedHashMap<K, Entry<V>> map;

	public ResultCache(int maxSize) {
		this.maxSize = maxSize;
		this.map = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, Entry<V>> eldest) {
				return size() > ResultCache.this.maxSize;
			}
		};
	}

	public synchronized V get(K key) {
		Entry<V> entry = map.get(key);
		if (entry == null)
			return null;
		if (entry.expireTime != 0 && entry.expireTime <= System.currentTimeMillis()) {
			map.remove(key);
			return null;
		}
		return entry.value;
	}

	public synchronized void put(K key, V value) {
		map.put(key, new Entry<V>(value, 0));
	}

	public synchronized void put(K key, V value, long lifeTime) {
		removeExpired();
		map.put(key, new Entry<V>(value, System.currentTimeMillis() + lifeTime));
	}

	public synchronized V remove(K key) {
		Entry<V> entry = map.remove(key);
		return entry == null ? null : entry.value;
	}

	public synchronized void clear() {
		map.clear();
	}

	private void removeExpired() {
		long now = System.currentTimeMillis();
		Iterator<Entry<V>> it = map.values().iterator();
		while (it.hasNext()) {
			Entry<V> entry = it.next();
			if (entry.expireTime != 0 && entry.expireTime <= now)
				it.remove();
		}
	}
}
