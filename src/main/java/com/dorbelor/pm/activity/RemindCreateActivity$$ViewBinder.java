/*
 * Connects the views of a remind-creation screen to fields of a RemindCreateActivity through
 * Butter Knife. bind finds each of eight views by resource id in the given source, casts it to its
 * field's type and stores it, and unbind sets those same eight fields back to null. bind must run
 * before the activity reads the fields.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

// Generated code from Butter Knife. Do not modify!
public class RemindCreateActivity$$ViewBinder<T extends com.dorbelor.pm.activity.RemindCreateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so if a view is missing from the layout, findRequiredView fails
   * instead of leaving the field null. The quoted text names the field in that failure's message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
    view = finder.findRequiredView(source, R.id.et_remind_content, "field 'remindContent'");
    target.remindContent = finder.castView(view, R.id.et_remind_content, "field 'remindContent'");
    view = finder.findRequiredView(source, R.id.tv_remind_time, "field 'remindTime'");
    target.remindTime = finder.castView(view, R.id.tv_remind_time, "field 'remindTime'");
    view = finder.findRequiredView(source, R.id.et_remind_where, "field 'remindWhere'");
    target.remindWhere = finder.castView(view, R.id.et_remind_where, "field 'remindWhere'");
    view = finder.findRequiredView(source, R.id.tv_remind_type, "field 'remindType'");
    target.remindType = finder.castView(view, R.id.tv_remind_type, "field 'remindType'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
  }

  /**
   * Clearing the fields drops the target's references to the views; the views themselves are left
   * as they are.
   */
  @Override public void unbind(T target) {
    target.topbarTitle = null;
    target.leftButton = null;
    target.rightButton = null;
    target.remindContent = null;
    target.remindTime = null;
    target.remindWhere = null;
    target.remindType = null;
    target.radioGroup = null;
  }
}
