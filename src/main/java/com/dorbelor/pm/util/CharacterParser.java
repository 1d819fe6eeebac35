/*
 * Converts Chinese text to lowercase, toneless pinyin with pinyin4j, one character at a time,
 * through a single formatter held by a lazily created singleton.
 */
package com.dorbelor.pm.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/** 汉字转拼音,用于按拼音过滤联系人 */
public class CharacterParser {
    private static CharacterParser instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * Output format: lowercase letters, no tone marks, and ü written as v, so 女 becomes "nv".
     */
    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Synchronized so two threads cannot each create their own instance.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /** 整句的拼音(小写,无声调);非汉字原样保留 */
    public String getSpelling(String chs) {
        StringBuilder sb = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                // A character with several readings returns all of them and only the first is used
                // below. Non-Chinese characters give null and are kept lowercased, so "张A" becomes
                // "zhanga".
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sb.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c).toLowerCase());
        }
        return sb.toString();
    }
}
