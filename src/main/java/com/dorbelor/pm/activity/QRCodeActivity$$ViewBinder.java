/*
 * Wires QRCodeActivity's views from a source. bind looks up the title, left button and QR image by
 * id, casts each into the target's field, and routes left-button clicks to exit(). unbind clears
 * the same three fields. If a required view is missing, findRequiredView fails with the given text
 * naming the field.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;

public class QRCodeActivity$$ViewBinder<T extends QRCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
    target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton' and method 'exit'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    // The debouncing listener suppresses rapid repeated taps, so exit() is not run twice from a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.exit();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_qr, "field 'qr_view'");
    target.qr_view = finder.castView(view, R.id.iv_qr, "field 'qr_view'");
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the button view.
   */
  @Override public void unbind(T target) {
    target.topbarTitle = null;
    target.leftButton = null;
    target.qr_view = null;
  }
}
