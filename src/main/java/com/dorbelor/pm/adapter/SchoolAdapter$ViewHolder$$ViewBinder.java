/*
 * Connects a SchoolAdapter row holder to its single school-name TextView, found by id on bind and
 * cleared to null on unbind.
 */
package com.dorbelor.pm.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class SchoolAdapter$ViewHolder$$ViewBinder<T extends SchoolAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The id is spelled tv_shool_name and must match the layout exactly as written.
    view = finder.findRequiredView(source, R.id.tv_shool_name, "field 'schoolName'");
    target.schoolName = finder.castView(view, R.id.tv_shool_name, "field 'schoolName'");
  }

  @Override public void unbind(T target) {
    target.schoolName = null;
  }
}
