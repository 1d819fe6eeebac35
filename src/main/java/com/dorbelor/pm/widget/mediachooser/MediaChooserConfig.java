/*
 * Holds chooser settings in static fields shared across the whole process: a selection limit
 * (default 6), the number already selected and a calling-source code. The values persist until
 * they are set again.
 */
package com.dorbelor.pm.widget.mediachooser;

/** 选图界面(MediaChooserActivity)的设置:最多可选几张、已选几张、从哪里打开 */
public class MediaChooserConfig {
    private static int selectionLimit = 6;
    private static int selectedCount;
    private static int callingFrom;

    public static void setSelectionLimit(int limit) {
        selectionLimit = limit;
    }

    public static int getSelectionLimit() {
        return selectionLimit;
    }

    public static void setSelectedCount(int count) {
        // Negative counts are stored as 0, e.g. -2 becomes 0.
        selectedCount = Math.max(0, count);
    }

    public static int getSelectedCount() {
        return selectedCount;
    }

    public static void setCallingFrom(int from) {
        callingFrom = from;
    }
}
