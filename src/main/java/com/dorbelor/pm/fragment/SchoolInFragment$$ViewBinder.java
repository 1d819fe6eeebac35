/*
 * Finds three buttons and a pull-to-refresh list in a layout source by resource id, assigns them
 * to a SchoolInFragment's fields, and nulls those fields again in unbind.
 */
package com.dorbelor.pm.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

public class SchoolInFragment$$ViewBinder<T extends SchoolInFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field btnMenu is bound to the btn_club_publish id, so field name and id differ here; the
    // message string names the field.
    view = finder.findRequiredView(source, R.id.btn_club_publish, "field 'btnMenu'");
    target.btnMenu = finder.<Button>castView(view, R.id.btn_club_publish, "field 'btnMenu'");
    view = finder.findRequiredView(source, R.id.btn_club_tie, "field 'btnTie'");
    target.btnTie = finder.<Button>castView(view, R.id.btn_club_tie, "field 'btnTie'");
    view = finder.findRequiredView(source, R.id.btn_club_ticket, "field 'btnTicket'");
    target.btnTicket = finder.<Button>castView(view, R.id.btn_club_ticket, "field 'btnTicket'");
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'pullListView'");
    target.pullListView = finder.<PullToRefreshListView>castView(view, R.id.pull_refresh_listview, "field 'pullListView'");
  }

  /**
   * Clears all four fields set in bind, in the same order.
   */
  @Override public void unbind(T target) {
    target.btnMenu = null;
    target.btnTie = null;
    target.btnTicket = null;
    target.pullListView = null;
  }
}
