/*
 * Sizes an image grid by how many pictures it shows. The picture count picks one, two or three
 * columns, and the grid's layout width is set to fit that many image cells plus the gaps between
 * them. When resizing is requested, each width is cached by column count and shared across calls.
 */
package com.dorbelor.pm.util;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.MyGridView;

public final class GridImageLayout {
    /**
     * Maps a column count to its computed pixel width. A key that was never stored reads as 0,
     * which the code treats as not cached.
     */
    static SparseIntArray widthCache = new SparseIntArray();
    static SparseIntArray spacingCache = new SparseIntArray();

    public static void applyGridLayout(Context context, MyGridView gridView, int picNum, boolean isNeedResize) {
        int maxColumn;
        // Counts 2 and 4 get two columns and 1 gets one column. Every other count, including 0 and
        // 3, gets three.
        if (picNum == 1) {
            maxColumn = 1;
        } else if (picNum != 2 && picNum != 4) {
            maxColumn = 3;
        } else {
            maxColumn = 2;
        }

        int childCount = gridView.getAdapter().getCount();
        // With an empty adapter the grid is left unchanged.
        if (childCount > 0) {
            gridView.setNumColumns(maxColumn);
            int cachedWidth = 0;
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            if (isNeedResize) {
                cachedWidth = widthCache.get(maxColumn);
            }

            int width;
            if (cachedWidth != 0) {
                width = cachedWidth;
            } else if (maxColumn == 1) {
                width = (int) context.getResources().getDimension(R.dimen.gridview_image_width);
            } else if (maxColumn == 2) {
                width = (int) context.getResources().getDimension(R.dimen.gridview_image_width) * 2
                        + (int) context.getResources().getDimension(R.dimen.gridview_image_space2);
            } else {
                // Three cells and two gaps: 100 px cells with 5 px gaps give 310 px. Each
                // dimension is cut to an int before adding.
                width = (int) context.getResources().getDimension(R.dimen.gridview_image_width) * 3
                        + (int) context.getResources().getDimension(R.dimen.gridview_image_space) * 2;
            }

            params.width = width;
            gridView.setLayoutParams(params);
            // Only resizing grids fill the cache, once per column count.
            if (widthCache.get(maxColumn) == 0 && isNeedResize) {
                widthCache.append(maxColumn, width);
            }
        }
    }
}
