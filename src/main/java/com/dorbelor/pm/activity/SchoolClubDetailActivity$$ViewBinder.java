/*
 * Connects six views of a SchoolClubDetailActivity to its fields: the top bar title and buttons,
 * two club buttons and a pull-to-refresh list. bind looks each one up by id in source and casts it
 * to the field's type, and unbind nulls all six.
 */
package com.dorbelor.pm.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class SchoolClubDetailActivity$$ViewBinder<T extends SchoolClubDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
    // The ids btn_club_tie and btn_club_ticket go to fields btnTie and btnTicket, so here the id
    // and field names differ.
    view = finder.findRequiredView(source, R.id.btn_club_tie, "field 'btnTie'");
    target.btnTie = finder.castView(view, R.id.btn_club_tie, "field 'btnTie'");
    view = finder.findRequiredView(source, R.id.btn_club_ticket, "field 'btnTicket'");
    target.btnTicket = finder.castView(view, R.id.btn_club_ticket, "field 'btnTicket'");
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'pullListView'");
    target.pullListView = finder.castView(view, R.id.pull_refresh_listview, "field 'pullListView'");
  }

  /**
   * Clears every field that bind set, so the target keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.topbarTitle = null;
    target.leftButton = null;
    target.rightButton = null;
    target.btnTie = null;
    target.btnTicket = null;
    target.pullListView = null;
  }
}
