// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: only the members this app calls.
package com.lidroid.xutils.util;

public class OtherUtils {
    /** The frame that called the method that called this one (the log tag's source). */
    public static StackTraceElement getCallerStackTraceElement() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length - 2; i++) {
            if (stack[i].getClassName().equals(OtherUtils.class.getName())) {
                return stack[i + 2];
            }
        }
        return stack[stack.length - 1];
    }
}
