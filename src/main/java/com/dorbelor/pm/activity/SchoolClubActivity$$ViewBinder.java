/*
 * Connects the title and the left and right buttons of a SchoolClubActivity to its fields. bind
 * finds each view by id in source and casts it, and unbind clears those same three fields.
 */
package com.dorbelor.pm.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class SchoolClubActivity$$ViewBinder<T extends SchoolClubActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout lacking one of these ids fails here, and the quoted
    // text names the field in that error.
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
  }

  @Override public void unbind(T target) {
    target.topbarTitle = null;
    target.leftButton = null;
    target.rightButton = null;
  }
}
