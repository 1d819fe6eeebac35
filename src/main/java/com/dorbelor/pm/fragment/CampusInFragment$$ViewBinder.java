/*
 * Binds six views of the campus fragment's layout to its fields through ButterKnife: a top bar
 * title, left and right buttons, an image, a frame container and a tab row. No click handlers are
 * attached here, so target does not need to be final. unbind later clears the same six fields.
 */
package com.dorbelor.pm.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class CampusInFragment$$ViewBinder<T extends CampusInFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    // Each view is required; findRequiredView locates it under source, castView converts it to the
    // field's type, and the quoted field name labels any error.
    target.topbarTitle = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'"), R.id.topbar_title, "field 'topbarTitle'"));
    target.leftButton = ((Button)finder.castView((View)finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'"), R.id.leftButton, "field 'leftButton'"));
    target.rightButton = ((Button)finder.castView((View)finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'"), R.id.rightButton, "field 'rightButton'"));
    target.rightImg = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.rightImg, "field 'rightImg'"), R.id.rightImg, "field 'rightImg'"));
    target.container = ((FrameLayout)finder.castView((View)finder.findRequiredView(source, R.id.container, "field 'container'"), R.id.container, "field 'container'"));
    target.tabGroup = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.tabGroup, "field 'tabGroup'"), R.id.tabGroup, "field 'tabGroup'"));
  }
  
  @Override
  public void unbind(T target)
  {
    // Clears exactly the fields set in bind, so the fragment no longer keeps references to the
    // views after unbinding.
    target.topbarTitle = null;
    target.leftButton = null;
    target.rightButton = null;
    target.rightImg = null;
    target.container = null;
    target.tabGroup = null;
  }
}
