/*
 * Connects the phone-binding fragment's layout to its fields through ButterKnife, and sends clicks
 * on the two buttons to the fragment's sendCode and finish methods. bind finds each required view
 * under source by resource id, casts it to the field's type and stores it on target. unbind clears
 * the same five fields so the fragment stops holding the views.
 */
package com.dorbelor.pm.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;

public class BindPhoneFragment$$ViewBinder<T extends BindPhoneFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    target.et_phonenumber = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.et_phonenumber, "field 'et_phonenumber'"), R.id.et_phonenumber, "field 'et_phonenumber'"));
    target.et_code = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.et_code, "field 'et_code'"), R.id.et_code, "field 'et_code'"));
    // One lookup serves both the field and the click listener, and the description names both for
    // any error about this id.
    View view = (View)finder.findRequiredView(source, R.id.btn_send_msg, "field 'btn_send_msg' and method 'sendCode'");
    target.btn_send_msg = ((Button)finder.castView(view, R.id.btn_send_msg, "field 'btn_send_msg'"));
    // The debouncing listener hands the clicked view to sendCode through doClick.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.sendCode(clicked);
      }
    });
    target.tv_forget_tips = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_forget_tips, "field 'tv_forget_tips'"), R.id.tv_forget_tips, "field 'tv_forget_tips'"));
    // view is reused here for the finish button's lookup, field and listener.
    view = (View)finder.findRequiredView(source, R.id.btn_bind_finish, "field 'btn_bind_finish' and method 'finish'");
    target.btn_bind_finish = ((Button)finder.castView(view, R.id.btn_bind_finish, "field 'btn_bind_finish'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.finish(clicked);
      }
    });
  }
  
  @Override
  public void unbind(T target)
  {
    // Nulls every field that bind assigned; the click listeners stay on the views themselves.
    target.et_phonenumber = null;
    target.et_code = null;
    target.btn_send_msg = null;
    target.tv_forget_tips = null;
    target.btn_bind_finish = null;
  }
}
