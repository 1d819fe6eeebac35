/*
 * Stores each value as is or wrapped in a SoftReference or WeakReference, and unwraps it on every
 * read, so a collected value reads as null. size, containsKey and iteration come from AbstractMap
 * through entrySet, so they count only live values.
 */
package com.message.util.collections;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 值可以是软引用或弱引用的 Map（值被回收后该项视为不存在）。键总是强引用（调用处都是 HARD）
 */
public class ReferenceMap<K, V> extends AbstractMap<K, V> {
	public static final int HARD = 0;
	public static final int SOFT = 1;
	public static final int WEAK = 2;

	private final HashMap<K, Object> map = new HashMap<K, Object>();
	private final int valueType;

	public ReferenceMap(int keyType, int valueType) {
		this.valueType = valueType;
	}

	private Object wrap(V value) {
		if (valueType == SOFT) {
			return new SoftReference<V>(value);
		}
		return valueType == WEAK ? new WeakReference<V>(value) : value;
	}

	@SuppressWarnings("unchecked")
	private V unwrap(Object value) {
		return (V) (value instanceof Reference ? ((Reference<?>) value).get() : value);
	}

	@Override
	public V get(Object key) {
		return unwrap(map.get(key));
	}

	@Override
	public V put(K key, V value) {
		// Returns the previous value, or null if it was already collected.
		return unwrap(map.put(key, wrap(value)));
	}

	@Override
	public V remove(Object key) {
		return unwrap(map.remove(key));
	}

	@Override
	public void clear() {
		map.clear();
	}

	/** 当前仍然存在的项（快照） */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		// Cleared references stay in map until their key is removed or overwritten. The returned
		// set is a copy, so changes through it never reach this map.
		HashMap<K, V> live = new HashMap<K, V>();
		for (Map.Entry<K, Object> e : map.entrySet()) {
			V value = unwrap(e.getValue());
			if (value != null) {
				live.put(e.getKey(), value);
			}
		}
		return live.entrySet();
	}
}
