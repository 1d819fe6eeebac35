/*
 * Wires a SchoolClubSearchActivity's view fields and its search click handler to views found by
 * resource id. bind looks up each view in source, casts it to the field's type and assigns it;
 * unbind nulls the same fields.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

public class SchoolClubSearchActivity$$ViewBinder<T extends SchoolClubSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required; the quoted text names the field in the error ButterKnife reports
    // when the id is missing from source.
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
    view = finder.findRequiredView(source, R.id.rightImg, "field 'rightImg'");
    target.rightImg = finder.castView(view, R.id.rightImg, "field 'rightImg'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.tv_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.pull_refresh_listview, "field 'listView'");
    // The search view is not stored in a field, so unbind has nothing to clear for it and its
    // listener stays attached.
    view = finder.findRequiredView(source, R.id.tv_search, "method 'goSearch'");
    // The debouncing listener ignores a click that follows too soon after one already taken, so a
    // rapid double tap calls goSearch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSearch(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the six fields bind assigned.
    target.topbarTitle = null;
    target.leftButton = null;
    target.rightButton = null;
    target.rightImg = null;
    target.titleTv = null;
    target.listView = null;
  }
}
