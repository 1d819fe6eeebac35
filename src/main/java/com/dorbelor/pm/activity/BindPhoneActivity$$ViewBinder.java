/*
 * Binds BindPhoneActivity's title, left and right button fields to their views by id, failing with
 * the quoted field description if a view is missing. The left button's click calls target.back(),
 * and unbind clears the three fields.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;

public class BindPhoneActivity$$ViewBinder<T extends BindPhoneActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton' and method 'back'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    // Debouncing listener, so a burst of taps invokes back() once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View p0)
      {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
  }
  
  public void unbind(T target)
  {
    target.topbarTitle = null;
    target.leftButton = null;
    target.rightButton = null;
  }
}
