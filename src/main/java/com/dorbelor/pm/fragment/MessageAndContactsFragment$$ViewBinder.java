/*
 * Binds a fragment's unread indicator, tab bar group, right tab bar button and frame container to
 * views found in source, and routes debounced taps on the right button to target.menu. bind must
 * run before these fields are read; unbind nulls all four fields but leaves the listener attached.
 */
package com.dorbelor.pm.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;

public class MessageAndContactsFragment$$ViewBinder<T extends MessageAndContactsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.msg_unread, "field 'msgUnread'");
    target.msgUnread = finder.castView(view, R.id.msg_unread, "field 'msgUnread'");
    view = finder.findRequiredView(source, R.id.tabbar_group, "field 'tabbarGroup'");
    target.tabbarGroup = finder.castView(view, R.id.tabbar_group, "field 'tabbarGroup'");
    // One lookup serves both the field and the click handler, so the listener below goes on the
    // same view stored in tabbarRightButton.
    view = finder.findRequiredView(source, R.id.tabbar_rightButton, "field 'tabbarRightButton' and method 'menu'");
    target.tabbarRightButton = finder.castView(view, R.id.tabbar_rightButton, "field 'tabbarRightButton'");
    // DebouncingOnClickListener drops clicks arriving in quick succession, so a double tap calls
    // menu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.menu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.frame_layout, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.frame_layout, "field 'frameLayout'");
  }

  @Override public void unbind(T target) {
    target.msgUnread = null;
    target.tabbarGroup = null;
    target.tabbarRightButton = null;
    target.frameLayout = null;
  }
}
