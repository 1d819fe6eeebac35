/*
 * Connects a SchoolActActivity's layout views to its fields and click handlers, and later releases
 * those fields. bind looks up each required view by resource id through the Finder, casts it to
 * the field's declared type and assigns it. The any_time and any_type views are not stored; they
 * only get debounced click listeners that forward to anyTime and anyType. bind must run before the
 * target reads these fields, and unbind sets the nine fields back to null.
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

public class SchoolActActivity$$ViewBinder<T extends SchoolActActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source, and the quoted description names the
    // field in that failure message.
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    // castView converts the found view to the field's type, inferred from the assignment.
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
    view = finder.findRequiredView(source, R.id.search, "field 'searchIv'");
    target.searchIv = finder.castView(view, R.id.search, "field 'searchIv'");
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'mPullRefreshListview'");
    target.mPullRefreshListview = finder.castView(view, R.id.pull_refresh_listview, "field 'mPullRefreshListview'");
    view = finder.findRequiredView(source, R.id.type, "field 'mType'");
    target.mType = finder.castView(view, R.id.type, "field 'mType'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.type_icon, "field 'mTypeIcon'");
    target.mTypeIcon = finder.castView(view, R.id.type_icon, "field 'mTypeIcon'");
    view = finder.findRequiredView(source, R.id.time_icon, "field 'mTimeIcon'");
    target.mTimeIcon = finder.castView(view, R.id.time_icon, "field 'mTimeIcon'");
    view = finder.findRequiredView(source, R.id.any_time, "method 'anyTime'");
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, so a double tap calls anyTime once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.anyTime(view);
      }
    });
    view = finder.findRequiredView(source, R.id.any_type, "method 'anyType'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.anyType(view);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only field references are cleared here, so the click listeners set in bind stay attached to
    // their views.
    target.topbarTitle = null;
    target.leftButton = null;
    target.rightButton = null;
    target.searchIv = null;
    target.mPullRefreshListview = null;
    target.mType = null;
    target.mTime = null;
    target.mTypeIcon = null;
    target.mTimeIcon = null;
  }
}
