/*
 * Connects DailyBehaviorActivity's title text and left button to its fields and makes a tap on
 * that button call the activity's exit method. unbind clears both fields, so the activity no
 * longer holds these views.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;

public class DailyBehaviorActivity$$ViewBinder<T extends com.dorbelor.pm.activity.DailyBehaviorActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
		target.topbarTitle = (TextView) finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
		view = (View) finder.findRequiredView(source, R.id.leftButton, "field 'leftButton' and method 'exit'");
		target.leftButton = (Button) finder.castView(view, R.id.leftButton, "field 'leftButton'");
		// A debounced listener stops a double tap from calling exit twice. Here exit takes no view
		// argument.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.exit();
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.topbarTitle = null;
		target.leftButton = null;
	}
}
