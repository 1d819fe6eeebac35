/*
 * Finds seven views in a layout source by resource id and stores them in fields of a
 * SchoolInAndOutFragment, then clears those fields in unbind. The fragment must not read the
 * fields before bind or after unbind. Each lookup uses findRequiredView, so a missing id stops the
 * bind with an exception instead of leaving a field null.
 */
package com.dorbelor.pm.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.RollViewPager;

public class SchoolInAndOutFragment$$ViewBinder<T extends SchoolInAndOutFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each id names the target field, so a failed lookup or cast reports
   * which field it was for.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    // castView narrows the found view to the field's type, so a layout view of another class fails
    // here rather than at first use.
    target.viewPager = finder.<RollViewPager>castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.point_group, "field 'pointGroup'");
    target.pointGroup = finder.<LinearLayout>castView(view, R.id.point_group, "field 'pointGroup'");
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.<TextView>castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.<Button>castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.rl_friend, "field 'rl_friend'");
    target.rl_friend = finder.<RelativeLayout>castView(view, R.id.rl_friend, "field 'rl_friend'");
    view = finder.findRequiredView(source, R.id.rl_union, "field 'rl_union'");
    target.rl_union = finder.<RelativeLayout>castView(view, R.id.rl_union, "field 'rl_union'");
    view = finder.findRequiredView(source, R.id.rl_act, "field 'rl_act'");
    target.rl_act = finder.<RelativeLayout>castView(view, R.id.rl_act, "field 'rl_act'");
  }

  /**
   * Drops the fragment's references to all seven views bound above, so no view is reached through
   * these fields after this call.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.pointGroup = null;
    target.topbarTitle = null;
    target.leftButton = null;
    target.rl_friend = null;
    target.rl_union = null;
    target.rl_act = null;
  }
}
