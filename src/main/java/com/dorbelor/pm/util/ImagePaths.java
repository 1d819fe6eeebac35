/*
 * Gathers up to six image paths into a list in argument order, dropping any that are null or
 * empty. The result is an empty list, not null, when none remain.
 */
package com.dorbelor.pm.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePaths {
    public static List<String> collectNonEmptyPaths(String imgPath1, String imgPath2, String imgPath3, String imgPath4, String imgPath5, String imgPath6) {
        List<String> imgPathList = new ArrayList<>();
        if (!TextUtils.isEmpty(imgPath1)) {
            imgPathList.add(imgPath1);
        }

        if (!TextUtils.isEmpty(imgPath2)) {
            imgPathList.add(imgPath2);
        }

        if (!TextUtils.isEmpty(imgPath3)) {
            imgPathList.add(imgPath3);
        }

        if (!TextUtils.isEmpty(imgPath4)) {
            imgPathList.add(imgPath4);
        }

        if (!TextUtils.isEmpty(imgPath5)) {
            imgPathList.add(imgPath5);
        }

        if (!TextUtils.isEmpty(imgPath6)) {
            imgPathList.add(imgPath6);
        }

        // The size ranges from 0 to 6. For example, "a", null and "b" with the rest empty give
        // ["a", "b"].
        return imgPathList;
    }
}
