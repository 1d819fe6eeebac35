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
  public void bind(ButterKnife.Finder paramFinder, final T paramT, Object paramObject)
  {
    View localView = (View)paramFinder.findRequiredView(paramObject, R.id.topbar_title, "field 'topbarTitle'");
    paramT.topbarTitle = ((TextView)paramFinder.castView(localView, R.id.topbar_title, "field 'topbarTitle'"));
    localView = (View)paramFinder.findRequiredView(paramObject, R.id.leftButton, "field 'leftButton' and method 'back'");
    paramT.leftButton = ((Button)paramFinder.castView(localView, R.id.leftButton, "field 'leftButton'"));
    localView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View paramAnonymousView)
      {
        paramT.back();
      }
    });
    localView = (View)paramFinder.findRequiredView(paramObject, R.id.rightButton, "field 'rightButton'");
    paramT.rightButton = ((Button)paramFinder.castView(localView, R.id.rightButton, "field 'rightButton'"));
  }
  
  public void unbind(T paramT)
  {
    paramT.topbarTitle = null;
    paramT.leftButton = null;
    paramT.rightButton = null;
  }
}
