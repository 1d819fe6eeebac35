/*
 * Stores values under a pair of keys by keeping, for each first key, an inner concurrent map from
 * second key to value. put creates the inner map when the first key has none, and get returns null
 * when either level has no entry.
 */
package com.lidroid.xutils.util;

import java.util.concurrent.ConcurrentHashMap;

public class DoubleKeyValueMap<K1, K2, V> {

    private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> k1_k2V_map = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

    public void put(K1 key1, K2 key2, V value) {

        // ConcurrentHashMap rejects null keys and values, so an entry with any null part is
        // silently dropped instead of throwing.
        if (key1 == null || key2 == null || value == null) {
            return;
        }
        if (k1_k2V_map.containsKey(key1)) {
            ConcurrentHashMap<K2, V> k2V_map = k1_k2V_map.get(key1);
            if (k2V_map != null) {
                k2V_map.put(key2, value);
            } else {
                k2V_map = new ConcurrentHashMap<K2, V>();
                k2V_map.put(key2, value);
                k1_k2V_map.put(key1, k2V_map);
            }
        } else {
            ConcurrentHashMap<K2, V> k2V_map = new ConcurrentHashMap<K2, V>();
            k2V_map.put(key2, value);
            k1_k2V_map.put(key1, k2V_map);
        }
    }

    public V get(K1 key1,K2 key2) {

        // A null key1 makes ConcurrentHashMap.get throw NullPointerException, unlike put, which
        // ignores nulls.
        ConcurrentHashMap<K2, V> k2_v = k1_k2V_map.get(key1);
        if (k2_v == null) {
            return null;
        }
        return k2_v.get(key2);
    }

}
