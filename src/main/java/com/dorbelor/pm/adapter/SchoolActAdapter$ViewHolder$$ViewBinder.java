/*
 * Binds a SchoolActAdapter row holder to nine views of its layout: bind finds each required view
 * by id and casts it into the matching holder field, and unbind sets all nine back to null so the
 * holder stops referencing the row.
 */
package com.dorbelor.pm.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class SchoolActAdapter$ViewHolder$$ViewBinder<T extends SchoolActAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  /**
   * Each lookup throws if the id is absent from the row, and the quoted field name only labels
   * that error; castView likewise fails when the view's type does not match the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_act_status, "field 'iv_act_status'");
    target.iv_act_status = finder.castView(view, R.id.iv_act_status, "field 'iv_act_status'");
    view = finder.findRequiredView(source, R.id.ll_brief_act_detail, "field 'llBriefActDetail'");
    target.llBriefActDetail = finder.castView(view, R.id.ll_brief_act_detail, "field 'llBriefActDetail'");
    view = finder.findRequiredView(source, R.id.act_pic, "field 'actPic'");
    target.actPic = finder.castView(view, R.id.act_pic, "field 'actPic'");
    // Several ids differ from their field names: act_title fills actName, act_launch_time fills
    // actStartTime and act_launch_place fills actPlace, so a rename on either side must be matched
    // on the other.
    view = finder.findRequiredView(source, R.id.act_title, "field 'actName'");
    target.actName = finder.castView(view, R.id.act_title, "field 'actName'");
    view = finder.findRequiredView(source, R.id.act_launch_time, "field 'actStartTime'");
    target.actStartTime = finder.castView(view, R.id.act_launch_time, "field 'actStartTime'");
    view = finder.findRequiredView(source, R.id.act_launch_place, "field 'actPlace'");
    target.actPlace = finder.castView(view, R.id.act_launch_place, "field 'actPlace'");
    view = finder.findRequiredView(source, R.id.act_status, "field 'actStatus'");
    target.actStatus = finder.castView(view, R.id.act_status, "field 'actStatus'");
    view = finder.findRequiredView(source, R.id.act_des, "field 'actDes'");
    target.actDes = finder.castView(view, R.id.act_des, "field 'actDes'");
    view = finder.findRequiredView(source, R.id.act_type, "field 'actType'");
    target.actType = finder.castView(view, R.id.act_type, "field 'actType'");
  }

  @Override public void unbind(T target) {
    target.iv_act_status = null;
    target.llBriefActDetail = null;
    target.actPic = null;
    target.actName = null;
    target.actStartTime = null;
    target.actPlace = null;
    target.actStatus = null;
    target.actDes = null;
    target.actType = null;
  }
}
