/*
 * True only when regexp matches the whole of source, not just a part of it.
 */
package com.dorbelor.pm.util;

import java.util.regex.Pattern;

public final class RegexUtils {
    public static boolean matchesRegex(String source, String regexp) {
        return Pattern.matches(regexp, source);
    }
}
