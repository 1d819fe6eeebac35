/*
 * A list adapter that also supplies section headers: getHeaderId gives each position's group and
 * getHeaderView builds that group's header view.
 */
package com.dorbelor.pm.widget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头的列表适配器：相邻条目 headerId 相同则同属一组，组头视图由 getHeaderView 提供
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
