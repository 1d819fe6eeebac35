/*
 * Connects the phone-login screen's layout to its activity. bind looks up views by id and stores
 * five of them in the target's fields. It wires clicks on four views to the activity's login,
 * loginByNum, forgetPwd and bindPhone handlers. unbind clears those five fields.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.ClearEditText;

public class LoginByPhoneActivity$$ViewBinder<T extends LoginByPhoneActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The first id absent from source throws an error naming the quoted member, so later fields and
   * listeners are never set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'login'");
    target.btn_login = finder.castView(view, R.id.btn_login, "field 'btn_login'");
    // This is placed straight after btn_login's lookup, since the reused view variable changes
    // with each lookup. The debouncing listener drops taps that arrive before its posted re-enable
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.login(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_accout_phone, "field 'login_accout_phone'");
    target.login_accout_phone = finder.castView(view, R.id.login_accout_phone, "field 'login_accout_phone'");
    view = finder.findRequiredView(source, R.id.login_pwd, "field 'login_pwd'");
    target.login_pwd = finder.castView(view, R.id.login_pwd, "field 'login_pwd'");
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    // tv_login_byNum, tv_forget_pwd and tv_bind_phone get click handlers only, with no field on
    // the target.
    view = finder.findRequiredView(source, R.id.tv_login_byNum, "method 'loginByNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginByNum(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_forget_pwd, "method 'forgetPwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forgetPwd(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_bind_phone, "method 'bindPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bindPhone(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Clears just the five fields bind assigned; the listeners remain on their views.
    target.btn_login = null;
    target.login_accout_phone = null;
    target.login_pwd = null;
    target.topbarTitle = null;
    target.leftButton = null;
  }
}
