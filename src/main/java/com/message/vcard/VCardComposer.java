/*
 * Writes a vCard 3.0 text from an ABContact by reading fixed property numbers. Each present value
 * becomes one CRLF-ended line through line(), which escapes values and skips lines whose fields
 * are all empty. sb is a field reset on each call, so one instance must not compose two cards at
 * once.
 */
package com.message.vcard;

import android.util.Base64;

import com.message.util.tools.ABContact;
import com.message.util.tools.LabelDictionaryValue;
import com.message.util.tools.LabelStringValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 把 ABContact 写成 vCard 3.0 文本（名片消息的内容）
 */
public class VCardComposer {
	static final String[] ADR_KEYS = { "STREET", "ADDRESS", "STATE", "ZIP", "COUNTRY" };
	static final String DATE_FORMAT = "yyyy-MM-dd";

	private final StringBuilder sb = new StringBuilder();

	public String generateVCardStringWithContact(ABContact contact) {
		sb.setLength(0);
		sb.append("BEGIN:VCARD\r\nVERSION:3.0\r\n");
		line("FN", null, contact.getStringValue(21));
		// Empty components keep their ';' separators: with only properties 1 and 0 set, the line
		// is "N:A;B;;;".
		line("N", null, contact.getStringValue(1), contact.getStringValue(0), contact.getStringValue(2),
				contact.getStringValue(3), contact.getStringValue(4));
		line("NICKNAME", null, contact.getStringValue(5));
		line("ORG", null, contact.getStringValue(9), contact.getStringValue(11));
		line("TITLE", null, contact.getStringValue(10));
		multi("TEL", contact.getMultiStringValue(18));
		multi("EMAIL", contact.getMultiStringValue(12));
		multi("URL", contact.getMultiStringValue(20));
		if (contact.getMultiDictionaryValue(17) != null) {
			for (LabelDictionaryValue v : contact.getMultiDictionaryValue(17)) {
				// The two leading ADR components stay empty and the five keys fill the rest in
				// ADR_KEYS order; the label becomes TYPE.
				line("ADR", v.label, "", "", v.value.get(ADR_KEYS[0]), v.value.get(ADR_KEYS[1]), v.value.get(ADR_KEYS[2]),
						v.value.get(ADR_KEYS[3]), v.value.get(ADR_KEYS[4]));
			}
		}
		if (contact.getMultiDictionaryValue(19) != null) {
			for (LabelDictionaryValue v : contact.getMultiDictionaryValue(19)) {
				line("X-IM", v.label, v.value.get("SERVICE"), v.value.get("USERNAME"));
			}
		}
		if (contact.getDateValue(13) != null) {
			// Locale.US keeps the digits ASCII whatever the device locale.
			line("BDAY", null, new SimpleDateFormat(DATE_FORMAT, Locale.US).format(contact.getDateValue(13)));
		}
		if (contact.getByteDataValue(22) != null) {
			// The photo bypasses line(): Base64 on one unbroken line, unescaped.
			sb.append("PHOTO;ENCODING=b:").append(Base64.encodeToString(contact.getByteDataValue(22), Base64.NO_WRAP)).append("\r\n");
		}
		sb.append("END:VCARD\r\n");
		return sb.toString();
	}

	private void multi(String name, ArrayList<LabelStringValue> values) {
		if (values != null) {
			for (LabelStringValue v : values) {
				line(name, v.label, v.value);
			}
		}
	}

	// 写一行：各字段以 ';' 分隔，值中的 '\'、';'、换行要转义；全空时不写
	private void line(String name, String type, String... fields) {
		StringBuilder value = new StringBuilder();
		boolean empty = true;
		for (int i = 0; i < fields.length; i++) {
			String f = fields[i] == null ? "" : fields[i];
			empty &= f.length() == 0;
			// Backslashes are escaped first so the ones added for ';' and newlines are not
			// doubled: fields "A;B" and null give A\;B; as the value.
			value.append(i > 0 ? ";" : "").append(f.replace("\\", "\\\\").replace(";", "\\;").replace("\n", "\\n"));
		}
		if (!empty) {
			sb.append(name).append(type != null ? ";TYPE=" + type : "").append(':').append(value).append("\r\n");
		}
	}
}
