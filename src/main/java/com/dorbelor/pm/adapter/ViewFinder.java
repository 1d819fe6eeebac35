/*
 * Since the tag holds the cache, a view whose tag is already set to something else fails the cast;
 * find and findView just call get.
 */
package com.dorbelor.pm.adapter;

import android.util.SparseArray;
import android.view.View;

/** 列表项的 ViewHolder:找过的子 View 存在 convertView 的 tag 里,复用时不再查找 */
public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            // A null lookup is cached as null, so it is searched again on the next call.
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }

    public static <T extends View> T find(View view, int id) {
        return get(view, id);
    }

    public static <T extends View> T findView(View view, int id) {
        return get(view, id);
    }
}
