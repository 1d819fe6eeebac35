/*
 * Fills five view fields of the notification detail activity: the top bar title, the back button,
 * and the text views for title, time and content. Each field is found by resource ID and then cast
 * to the field's declared type. unbind sets the same five fields back to null, so bind must come
 * first.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.pelnodor.mcrp_student.R;

public class CampusNotificationDetailActivity$$ViewBinder<T extends CampusNotificationDetailActivity> implements ViewBinder<T> {
  @Override
  public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    // castView infers the target type from the field being assigned. A view whose type does not
    // fit that field fails here, with the quoted field name in the error.
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the five fields set in bind, so the activity holds no views after unbinding.
    target.topbarTitle = null;
    target.leftButton = null;
    target.tvTitle = null;
    target.tvTime = null;
    target.tvContent = null;
  }
}
