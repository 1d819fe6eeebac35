/*
 * Keeps every property as an untyped value in one map, and each getter casts it to its own return
 * type. A property must be read with the getter matching how it was set, or a ClassCastException
 * follows. Multi-valued properties are lists of labelled values.
 */
package com.message.util.tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 通讯录联系人：按属性编号存放的值（AndroidContactHelper 中的编号，如 0 名、1 姓、18 电话、21 显示名、22 照片）
 */
public class ABContact {
	private final HashMap<Integer, Object> values = new HashMap<Integer, Object>();

	@SuppressWarnings("unchecked")
	private <T> T get(int property) {
		return (T) values.get(property);
	}

	private <T> ArrayList<T> list(int property) {
		// The first add stores a new empty list; before that the multi getters return null, not an
		// empty list.
		ArrayList<T> list = get(property);
		if (list == null) {
			list = new ArrayList<T>();
			values.put(property, list);
		}
		return list;
	}

	public String getStringValue(int property) {
		return get(property);
	}

	public void setStringValueIfNotEmpty(int property, String value) {
		// Null or empty values are ignored, so an earlier value stays.
		if (value != null && value.length() > 0) {
			values.put(property, value);
		}
	}

	public ArrayList<LabelStringValue> getMultiStringValue(int property) {
		return get(property);
	}

	public void addMultiStringValue(int property, String value, String label) {
		this.<LabelStringValue>list(property).add(new LabelStringValue(label, value));
	}

	public ArrayList<LabelDictionaryValue> getMultiDictionaryValue(int property) {
		return get(property);
	}

	public void addMultiDictionaryValue(int property, HashMap<String, String> value, String label) {
		this.<LabelDictionaryValue>list(property).add(new LabelDictionaryValue(label, value));
	}

	public Date getDateValue(int property) {
		return get(property);
	}

	public void setDateValue(int property, Date date) {
		values.put(property, date);
	}

	public byte[] getByteDataValue(int property) {
		return get(property);
	}

	public void setByteDataValue(int property, byte[] data) {
		values.put(property, data);
	}
}
