/*
 * Binds a fragment's two phone-number EditText fields and its finish button to views found in
 * source, and sends debounced taps on the button to target.finish. unbind clears only the two
 * fields and leaves the click listener, which still holds target, on the button.
 */
package com.dorbelor.pm.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;

public class ForgetPwdFragment$$ViewBinder<T extends ForgetPwdFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so the layout under
    // source must contain all three ids.
    view = finder.findRequiredView(source, R.id.et_phonenumber, "field 'et_phonenumber'");
    target.et_phonenumber = finder.castView(view, R.id.et_phonenumber, "field 'et_phonenumber'");
    view = finder.findRequiredView(source, R.id.et_phonenumber_again, "field 'et_phonenumber_again'");
    target.et_phonenumber_again = finder.castView(view, R.id.et_phonenumber_again, "field 'et_phonenumber_again'");
    view = finder.findRequiredView(source, R.id.btn_bind_finish, "method 'finish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.finish(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.et_phonenumber = null;
    target.et_phonenumber_again = null;
  }
}
