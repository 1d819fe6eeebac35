/*
 * Looks up the title text, back button and pull-to-refresh list in the given source and stores
 * them in the activity's fields. bind must run before those fields are used, and unbind clears
 * them.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

public class CampusNotificationActivity$$ViewBinder<T extends CampusNotificationActivity> implements ViewBinder<T> {
  @Override
  public void bind(Finder finder, final T target, Object source) {
    View view;
    // Throws when the source has no view with this ID, and uses the quoted text to name the field
    // in the error.
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.pull_refresh_listview, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the activity's references to views from the unbound layout.
    target.topbarTitle = null;
    target.leftButton = null;
    target.listView = null;
  }
}
