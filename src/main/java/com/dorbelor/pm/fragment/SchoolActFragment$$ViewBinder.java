/*
 * Connects a SchoolActFragment's view fields to the views found by id in the given source, and
 * sends clicks on the select button to its btn_select method. bind has to run before the fragment
 * uses searchIv, mPullRefreshListview or tv_select, and unbind sets those same three fields back
 * to null.
 */
package com.dorbelor.pm.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;

public class SchoolActFragment$$ViewBinder<T extends SchoolActFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search, "field 'searchIv'");
    target.searchIv = finder.castView(view, R.id.search, "field 'searchIv'");
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'mPullRefreshListview'");
    target.mPullRefreshListview = finder.castView(view, R.id.pull_refresh_listview, "field 'mPullRefreshListview'");
    // The btn_select view is used twice: it is stored in tv_select and it also gets the click
    // listener below.
    view = finder.findRequiredView(source, R.id.btn_select, "field 'tv_select' and method 'btn_select'");
    target.tv_select = finder.castView(view, R.id.btn_select, "field 'tv_select'");
    // The debouncing listener drops clicks that come too soon after one another, and doClick
    // passes the clicked view on to btn_select.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btn_select(p0
        );
      }
    });
  }

  @Override public void unbind(T target) {
    target.searchIv = null;
    target.mPullRefreshListview = null;
    target.tv_select = null;
  }
}
