package com.youku.player.base.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A map that can also be read from value to key; each key and each value appears once.
 */
public class BidiMap<K, V> {
    private final Map<K, V> keyToValue = new HashMap<K, V>();
    private final Map<V, K> valueToKey = new HashMap<V, K>();

    public void put(K key, V value) {
        V old = keyToValue.put(key, value);
        if (old != null) {
            valueToKey.remove(old);
        }
        valueToKey.put(value, key);
    }

    public V getValue(K key) {
        return keyToValue.get(key);
    }

    public K getKey(V value) {
        return valueToKey.get(value);
    }
}
