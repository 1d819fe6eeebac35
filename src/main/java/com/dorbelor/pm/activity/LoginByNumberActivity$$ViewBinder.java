/*
 * Connects the number-login screen's layout to its activity. bind looks up each view by resource
 * id in source and stores seven of them in the target's fields. It routes clicks on four views to
 * the activity's login, chooseSchool, loginByPhone and forgetPwd handlers. unbind clears those
 * seven fields. bind needs a source whose layout already holds every id.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.ClearEditText;

public class LoginByNumberActivity$$ViewBinder<T extends LoginByNumberActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in order, and the first id missing from source throws an error naming the quoted
   * member, so every field after it stays unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    // castView converts the found View to the field's declared type; the quoted text is only used
    // in the error if that cast fails.
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'login'");
    target.btn_login = finder.castView(view, R.id.btn_login, "field 'btn_login'");
    // This must stay right after the btn_login lookup, because the shared view variable is
    // reassigned by the next lookup. DebouncingOnClickListener ignores taps that come before its
    // posted re-enable has run, so a quick double tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.login(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_accout_number, "field 'login_accout_number'");
    target.login_accout_number = finder.castView(view, R.id.login_accout_number, "field 'login_accout_number'");
    view = finder.findRequiredView(source, R.id.login_pwd, "field 'login_pwd'");
    target.login_pwd = finder.castView(view, R.id.login_pwd, "field 'login_pwd'");
    view = finder.findRequiredView(source, R.id.welcome, "field 'welcome'");
    target.welcome = finder.castView(view, R.id.welcome, "field 'welcome'");
    view = finder.findRequiredView(source, R.id.login_school, "field 'login_school' and method 'chooseSchool'");
    target.login_school = finder.castView(view, R.id.login_school, "field 'login_school'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseSchool(p0);
      }
    });
    // This view is looked up only to take a click handler and has no field, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.tv_login_byPhone, "method 'loginByPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginByPhone(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_forget_pwd, "method 'forgetPwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forgetPwd(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the seven fields assigned in bind are nulled; the click listeners stay attached to
    // their views.
    target.topbarTitle = null;
    target.leftButton = null;
    target.btn_login = null;
    target.login_accout_number = null;
    target.login_pwd = null;
    target.welcome = null;
    target.login_school = null;
  }
}
