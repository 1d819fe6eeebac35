/*
 * Fills five view fields of FreshManWizard2 using Butter Knife: bind looks up each id in source,
 * casts the found view to the field's declared type and stores it, and unbind nulls the same
 * fields. bind has to run before any of these fields are read, and unbind drops the view
 * references afterwards.
 */
package com.dorbelor.pm.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.pelnodor.mcrp_student.R;

public class FreshManWizard2$$ViewBinder<T extends FreshManWizard2> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from source, and the quoted text names the field
    // in that error, as does castView when the view's type does not fit.
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.info, "field 'infoTV'");
    target.infoTV = finder.castView(view, R.id.info, "field 'infoTV'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.next_tv, "field 'nextTV'");
    target.nextTV = finder.castView(view, R.id.next_tv, "field 'nextTV'");
  }

  /**
   * Clears exactly the five fields bind sets, so the target holds no views once unbound.
   */
  @Override public void unbind(T target) {
    target.topbarTitle = null;
    target.infoTV = null;
    target.leftButton = null;
    target.listView = null;
    target.nextTV = null;
  }
}
