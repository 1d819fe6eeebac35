/*
 * Binds a SchoolClubSearchFragment's list view by id and sends clicks on the search view to
 * goSearch; unbind clears only listView, because no field holds the search view.
 */
package com.dorbelor.pm.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;

public class SchoolClubSearchFragment$$ViewBinder<T extends SchoolClubSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.pull_refresh_listview, "field 'listView'");
    // This view is looked up only to attach the click listener, so no field is assigned; each
    // debounced click calls goSearch with the clicked view.
    view = finder.findRequiredView(source, R.id.tv_search, "method 'goSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.goSearch(p0
        );
      }
    });
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
