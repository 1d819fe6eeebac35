/*
 * Turns vCard text into ABContact objects in one pass. Folded lines are joined, each line is split
 * into a property name, a TYPE parameter and a value, and a contact is open between BEGIN and END.
 * read() dispatches on the upper-cased property name and stores values under ABContact's numeric
 * keys, and split() breaks structured values on unescaped semicolons.
 */
package com.message.vcard;

import android.util.Base64;

import com.message.util.tools.ABContact;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 解析 vCard 文本（VCardComposer 写出的格式）为 ABContact 列表
 */
public class VcardImporter {

	public List<ABContact> parse(String text) {
		List<ABContact> contacts = new ArrayList<ABContact>();
		ABContact contact = null;
		// 折行：以空格或制表符开头的行接在上一行后面
		for (String line : text.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
			// Lines without a colon are skipped; only the first colon splits the line, so colons
			// inside the value are kept.
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String[] head = line.substring(0, colon).split(";");
			String name = head[0].toUpperCase(Locale.US);
			String value = line.substring(colon + 1);
			String type = null;
			for (int i = 1; i < head.length; i++) {
				if (head[i].toUpperCase(Locale.US).startsWith("TYPE=")) {
					type = head[i].substring(5);
				}
			}
			if (name.equals("BEGIN")) {
				// A second BEGIN before END drops the partly read contact, an END with no open
				// contact adds nothing, and properties outside BEGIN/END are ignored.
				contact = new ABContact();
			} else if (name.equals("END")) {
				if (contact != null) {
					contacts.add(contact);
				}
				contact = null;
			} else if (contact != null) {
				read(contact, name, type, value);
			}
		}
		return contacts;
	}

	private void read(ABContact contact, String name, String type, String value) {
		String[] f = split(value);
		if (name.equals("FN")) {
			contact.setStringValueIfNotEmpty(21, f[0]);
		} else if (name.equals("N")) {
			// The i-th N component goes to the i-th key listed here; components beyond the fifth
			// are dropped.
			int[] properties = { 1, 0, 2, 3, 4 };
			for (int i = 0; i < f.length && i < properties.length; i++) {
				contact.setStringValueIfNotEmpty(properties[i], f[i]);
			}
		} else if (name.equals("NICKNAME")) {
			contact.setStringValueIfNotEmpty(5, f[0]);
		} else if (name.equals("ORG")) {
			contact.setStringValueIfNotEmpty(9, f[0]);
			contact.setStringValueIfNotEmpty(11, f.length > 1 ? f[1] : null);
		} else if (name.equals("TITLE")) {
			contact.setStringValueIfNotEmpty(10, f[0]);
		} else if (name.equals("TEL") || name.equals("EMAIL") || name.equals("URL")) {
			contact.addMultiStringValue(name.equals("TEL") ? 18 : name.equals("EMAIL") ? 12 : 20, f[0], type);
		} else if (name.equals("ADR")) {
			HashMap<String, String> address = new HashMap<String, String>();
			// The first two ADR components are skipped, and the rest are keyed in order by
			// VCardComposer.ADR_KEYS.
			for (int i = 2; i < f.length && i - 2 < VCardComposer.ADR_KEYS.length; i++) {
				address.put(VCardComposer.ADR_KEYS[i - 2], f[i]);
			}
			contact.addMultiDictionaryValue(17, address, type);
		} else if (name.equals("X-IM")) {
			HashMap<String, String> im = new HashMap<String, String>();
			im.put("SERVICE", f[0]);
			im.put("USERNAME", f.length > 1 ? f[1] : "");
			contact.addMultiDictionaryValue(19, im, type);
		} else if (name.equals("BDAY")) {
			try {
				// A date not in VCardComposer.DATE_FORMAT is logged and skipped, leaving the
				// contact without a birthday.
				contact.setDateValue(13, new SimpleDateFormat(VCardComposer.DATE_FORMAT, Locale.US).parse(f[0]));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (name.equals("PHOTO")) {
			try {
				// Decodes the whole unsplit value; invalid Base64 is logged and skipped.
				contact.setByteDataValue(22, Base64.decode(value, Base64.DEFAULT));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	// 按未转义的 ';' 分开，并还原转义
	private static String[] split(String value) {
		// The lookbehind skips escaped semicolons and the -1 limit keeps trailing empty fields, so
		// "Doe;John;;;" gives five fields, the last three empty.
		String[] fields = value.split("(?<!\\\\);", -1);
		for (int i = 0; i < fields.length; i++) {
			// Unescaping happens after the split, so "a\;b" stays one field and becomes "a;b".
			fields[i] = fields[i].replace("\\n", "\n").replace("\\;", ";").replace("\\\\", "\\");
		}
		return fields;
	}
}
