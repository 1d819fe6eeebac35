/*
 * Wires five layout views into an ExamRemindActivity's fields and later clears them. bind finds
 * each required view by resource ID in source, casts it to the field's type and assigns it. unbind
 * nulls the same five fields, so bind must run before the fields are used.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.CircleButton;

public class ExamRemindActivity$$ViewBinder<T extends ExamRemindActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the error raised when this ID is absent from source or its
    // view has the wrong type.
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'listView'");
    // The explicit type argument sets the cast target for this list view and the button below.
    target.listView = finder.<PullToRefreshListView>castView(view, R.id.pull_refresh_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.exam_create, "field 'exam_create'");
    target.exam_create = finder.<CircleButton>castView(view, R.id.exam_create, "field 'exam_create'");
  }

  /**
   * After this the target no longer references these views, so its fields must not be read until
   * bind runs again.
   */
  @Override public void unbind(T target) {
    target.topbarTitle = null;
    target.leftButton = null;
    target.rightButton = null;
    target.listView = null;
    target.exam_create = null;
  }
}
