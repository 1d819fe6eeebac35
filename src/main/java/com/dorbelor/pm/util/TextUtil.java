/*
 * Turns possibly multi-line text into one trimmed line, with null giving an empty string.
 */
package com.dorbelor.pm.util;

public class TextUtil {
    /** 去掉首尾空白并把换行合成一个空格,用于单行标题 */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        // Each run of line breaks, together with the spaces around it, becomes one space, so "a
        // \n\n b" gives "a b".
        return text.trim().replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }
}
