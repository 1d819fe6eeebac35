package com.lidroid.xutils.e;

import java.util.concurrent.ConcurrentHashMap;

public class b_2<K1, K2, V> {

    private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> a = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

    public void a(K1 key1, K2 key2, V value) {

        if (key1 == null || key2 == null || value == null) {
            return;
        }
        if (a.containsKey(key1)) {
            ConcurrentHashMap<K2, V> k2V_map = a.get(key1);
            if (k2V_map != null) {
                k2V_map.put(key2, value);
            } else {
                k2V_map = new ConcurrentHashMap<K2, V>();
                k2V_map.put(key2, value);
                a.put(key1, k2V_map);
            }
        } else {
            ConcurrentHashMap<K2, V> k2V_map = new ConcurrentHashMap<K2, V>();
            k2V_map.put(key2, value);
            a.put(key1, k2V_map);
        }
    }

    public V a(K1 key1,K2 key2) {

        ConcurrentHashMap<K2, V> k2_v = a.get(key1);
        if (k2_v == null) {
            return null;
        }
        return k2_v.get(key2);
    }

}
