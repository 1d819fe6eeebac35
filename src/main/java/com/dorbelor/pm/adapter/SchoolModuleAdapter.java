/*
 * Builds each module row in code, an icon followed by a name, and loads the icon image with
 * Universal Image Loader.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.models.SchoolModuleInfo;

import java.util.List;

/**
 * 校外板块列表条目：图标和名称
 */
public class SchoolModuleAdapter extends GenericListAdapter<SchoolModuleInfo> {

	public SchoolModuleAdapter(Context context, List<SchoolModuleInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast to LinearLayout, so only rows built below may be passed back in.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// 48 dp in pixels, truncated: density 1.5 gives 72 and 2.0 gives 96.
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(20, 20, 20, 20);
			// getView later finds the icon at child 0 and the name at child 1, so this add order
			// must stay.
			row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
			TextView name = new TextView(context);
			name.setPadding(20, 0, 0, 0);
			// setTextSize without a unit uses sp, while the paddings are raw pixels.
			name.setTextSize(16);
			row.addView(name);
		}
		SchoolModuleInfo module = items.get(position);
		ImageLoader.getInstance().displayImage(module.getIcon(), (ImageView) row.getChildAt(0));
		((TextView) row.getChildAt(1)).setText(module.getName());
		return row;
	}
}
