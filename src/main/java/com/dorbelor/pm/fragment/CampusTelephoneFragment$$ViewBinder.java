/*
 * Binds the required list view in the inflated layout to the fragment's field and, on unbind, sets
 * that field back to null so the fragment holds no view reference after its view is destroyed.
 */
package com.dorbelor.pm.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class CampusTelephoneFragment$$ViewBinder<T extends com.dorbelor.pm.fragment.CampusTelephoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
  }

  @Override public void unbind(T target) {
    target.listview = null;
  }
}
