/*
 * Binds the daily behaviour screen's views to the fragment: a radio group with three radio buttons
 * used as a tab bar, a text view for the total score and a pull-to-refresh expandable list. Each
 * view is looked up by id in the source, cast to the field's type and stored on the target. Every
 * lookup is required, so binding fails if the layout lacks any of these ids. Unbinding sets all
 * six fields back to null.
 */
package com.dorbelor.pm.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.mcrp_student.R;

public class DailyBehaviorFragment$$ViewBinder<T extends com.dorbelor.pm.fragment.DailyBehaviorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field and appears in the error raised when the view is
    // missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.tabbar_radiogroup, "field 'tabbar_radiogroup'");
    target.tabbar_radiogroup = finder.castView(view, R.id.tabbar_radiogroup, "field 'tabbar_radiogroup'");
    view = finder.findRequiredView(source, R.id.tabbar_first, "field 'tabbar_first'");
    target.tabbar_first = finder.castView(view, R.id.tabbar_first, "field 'tabbar_first'");
    view = finder.findRequiredView(source, R.id.tabbar_second, "field 'tabbar_second'");
    target.tabbar_second = finder.castView(view, R.id.tabbar_second, "field 'tabbar_second'");
    view = finder.findRequiredView(source, R.id.tabbar_third, "field 'tabbar_third'");
    target.tabbar_third = finder.castView(view, R.id.tabbar_third, "field 'tabbar_third'");
    view = finder.findRequiredView(source, R.id.tv_total_score, "field 'tv_total_score'");
    target.tv_total_score = finder.castView(view, R.id.tv_total_score, "field 'tv_total_score'");
    // This is cast to the pull-to-refresh wrapper type, so the layout must use that wrapper under
    // this id and not a bare expandable list.
    view = finder.findRequiredView(source, R.id.expandable_listview, "field 'expandable_listview'");
    target.expandable_listview = finder.castView(view, R.id.expandable_listview, "field 'expandable_listview'");
  }

  /**
   * Clearing the fields lets the destroyed view hierarchy be collected while the fragment instance
   * itself lives on.
   */
  @Override public void unbind(T target) {
    target.tabbar_radiogroup = null;
    target.tabbar_first = null;
    target.tabbar_second = null;
    target.tabbar_third = null;
    target.tv_total_score = null;
    target.expandable_listview = null;
  }
}
