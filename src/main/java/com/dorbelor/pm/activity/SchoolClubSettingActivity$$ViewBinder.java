/*
 * Fills the view fields of SchoolClubSettingActivity from its inflated layout through
 * ButterKnife's Finder, and clears them again. bind looks up each id with findRequiredView, then
 * castView converts the result to the field's declared type before it is assigned. unbind nulls
 * the same thirteen fields, so both methods must be kept in step when a field is added or removed.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

/**
 * The bound of T lets subclasses of the activity use this binder with their own type.
 */
public class SchoolClubSettingActivity$$ViewBinder<T extends SchoolClubSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Source is the object views are searched in, usually the activity or its root view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises when the id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
    view = finder.findRequiredView(source, R.id.tv_club_status, "field 'tv_club_status'");
    target.tv_club_status = finder.castView(view, R.id.tv_club_status, "field 'tv_club_status'");
    view = finder.findRequiredView(source, R.id.iv_club_status, "field 'iv_club_status'");
    target.iv_club_status = finder.castView(view, R.id.iv_club_status, "field 'iv_club_status'");
    view = finder.findRequiredView(source, R.id.club_notice, "field 'club_notice'");
    target.club_notice = finder.castView(view, R.id.club_notice, "field 'club_notice'");
    view = finder.findRequiredView(source, R.id.ll_club_pic, "field 'll_club_pic'");
    target.ll_club_pic = finder.castView(view, R.id.ll_club_pic, "field 'll_club_pic'");
    view = finder.findRequiredView(source, R.id.club_name, "field 'club_name'");
    target.club_name = finder.castView(view, R.id.club_name, "field 'club_name'");
    view = finder.findRequiredView(source, R.id.club_teacher, "field 'club_teacher'");
    target.club_teacher = finder.castView(view, R.id.club_teacher, "field 'club_teacher'");
    view = finder.findRequiredView(source, R.id.ll_club_barcode, "field 'll_club_barcode'");
    target.ll_club_barcode = finder.castView(view, R.id.ll_club_barcode, "field 'll_club_barcode'");
    view = finder.findRequiredView(source, R.id.ll_club_status, "field 'll_club_status'");
    target.ll_club_status = finder.castView(view, R.id.ll_club_status, "field 'll_club_status'");
    // The id club_icon and the field clubIcon differ in name, so the description uses the field
    // name, not the id.
    view = finder.findRequiredView(source, R.id.club_icon, "field 'clubIcon'");
    target.clubIcon = finder.castView(view, R.id.club_icon, "field 'clubIcon'");
    view = finder.findRequiredView(source, R.id.club_owner, "field 'club_owner'");
    target.club_owner = finder.castView(view, R.id.club_owner, "field 'club_owner'");
  }

  /**
   * Drops every view reference set in bind so the activity no longer holds its views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.topbarTitle = null;
    target.leftButton = null;
    target.rightButton = null;
    target.tv_club_status = null;
    target.iv_club_status = null;
    target.club_notice = null;
    target.ll_club_pic = null;
    target.club_name = null;
    target.club_teacher = null;
    target.ll_club_barcode = null;
    target.ll_club_status = null;
    target.clubIcon = null;
    target.club_owner = null;
  }
}
