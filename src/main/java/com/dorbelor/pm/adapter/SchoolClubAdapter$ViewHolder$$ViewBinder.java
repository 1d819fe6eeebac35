/*
 * Ties a SchoolClubAdapter row holder to its five views: the title, two count labels, the icon and
 * the notice text. bind finds each required view by id and casts it into its field, and unbind
 * sets all five to null.
 */
package com.dorbelor.pm.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class SchoolClubAdapter$ViewHolder$$ViewBinder<T extends SchoolClubAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Field names use underscores and do not all mirror their ids; for example, tv_club_tienum
    // fills club_tie_num_tv. Both names must stay in step with the holder and the layout.
    view = finder.findRequiredView(source, R.id.tv_club_title, "field 'title_tv'");
    target.title_tv = finder.castView(view, R.id.tv_club_title, "field 'title_tv'");
    view = finder.findRequiredView(source, R.id.tv_club_num, "field 'club_num_tv'");
    target.club_num_tv = finder.castView(view, R.id.tv_club_num, "field 'club_num_tv'");
    view = finder.findRequiredView(source, R.id.tv_club_tienum, "field 'club_tie_num_tv'");
    target.club_tie_num_tv = finder.castView(view, R.id.tv_club_tienum, "field 'club_tie_num_tv'");
    view = finder.findRequiredView(source, R.id.iv_club_icon, "field 'icon_iv'");
    target.icon_iv = finder.castView(view, R.id.iv_club_icon, "field 'icon_iv'");
    view = finder.findRequiredView(source, R.id.tv_club_notice, "field 'tv_club_notice'");
    target.tv_club_notice = finder.castView(view, R.id.tv_club_notice, "field 'tv_club_notice'");
  }

  @Override public void unbind(T target) {
    target.title_tv = null;
    target.club_num_tv = null;
    target.club_tie_num_tv = null;
    target.icon_iv = null;
    target.tv_club_notice = null;
  }
}
