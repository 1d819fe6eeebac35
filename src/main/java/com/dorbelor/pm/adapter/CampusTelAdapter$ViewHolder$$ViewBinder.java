/*
 * Wires a CampusTelAdapter row holder to its views: bind looks up the contact-name TextView and
 * the number LinearLayout by id in the row and stores them in the holder, and unbind sets both
 * references back to null.
 */
package com.dorbelor.pm.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class CampusTelAdapter$ViewHolder$$ViewBinder<T extends CampusTelAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tel_name, "field 'telName'");
    target.telName = finder.castView(view, R.id.tel_name, "field 'telName'");
    view = finder.findRequiredView(source, R.id.tel_num_list, "field 'telNumList'");
    target.telNumList = finder.castView(view, R.id.tel_num_list, "field 'telNumList'");
  }

  @Override public void unbind(T target) {
    target.telName = null;
    target.telNumList = null;
  }
}
