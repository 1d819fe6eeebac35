/*
 * Binds three views of FreshmanGuideActivity (title, left button and a list) to its fields with
 * Butter Knife, and unbind sets them back to null; bind must run before those fields are used.
 */
package com.dorbelor.pm.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.pelnodor.mcrp_student.R;

public class FreshmanGuideActivity$$ViewBinder<T extends FreshmanGuideActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    // The listView field is taken from listview_school_culture, so the layout must carry that id
    // rather than a plain listview id.
    view = finder.findRequiredView(source, R.id.listview_school_culture, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview_school_culture, "field 'listView'");
  }

  /**
   * Nulls the same three fields bind filled, so no view stays referenced.
   */
  @Override public void unbind(T target) {
    target.topbarTitle = null;
    target.leftButton = null;
    target.listView = null;
  }
}
