/*
 * Looks up the pull-to-refresh list in a SchoolOutFragment's layout and stores it in pullListView
 * on bind, then clears that field on unbind.
 */
package com.dorbelor.pm.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

public class SchoolOutFragment$$ViewBinder<T extends SchoolOutFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) { 
		View view;
		// A required lookup, so a layout lacking this id fails here rather than leaving the field
		// null.
		view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'pullListView'");
		target.pullListView = finder.castView(view, R.id.pull_refresh_listview, "field 'pullListView'"); 
	}

	@Override
	public void unbind(T target) { 
		target.pullListView = null; 
	}
}
