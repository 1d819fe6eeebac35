/*
 * Connects the title text, search input, cancel button and list of a SchoolClubNewSearchActivity
 * to its fields. bind finds each required view by id and casts it, and unbind nulls the four
 * fields.
 */
package com.dorbelor.pm.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class SchoolClubNewSearchActivity$$ViewBinder<T extends SchoolClubNewSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.tv_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.et_search, "field 'searchEd'");
    target.searchEd = finder.castView(view, R.id.et_search, "field 'searchEd'");
    view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
    // The pull_refresh_listview id is stored in the field listView. A missing or wrongly typed
    // view stops bind at this point.
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.pull_refresh_listview, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.searchEd = null;
    target.cancelButton = null;
    target.listView = null;
  }
}
