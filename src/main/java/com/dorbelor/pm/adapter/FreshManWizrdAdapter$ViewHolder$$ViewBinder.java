/*
 * Connects a FreshManWizrdAdapter row holder to its title TextView and CheckBox: bind finds each
 * required view by id and casts it into the holder field, and unbind sets both fields back to
 * null.
 */
package com.dorbelor.pm.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class FreshManWizrdAdapter$ViewHolder$$ViewBinder<T extends FreshManWizrdAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.ckbox, "field 'ckBox'");
    target.ckBox = finder.castView(view, R.id.ckbox, "field 'ckBox'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.ckBox = null;
  }
}
