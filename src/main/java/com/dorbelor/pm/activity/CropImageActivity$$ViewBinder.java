/*
 * Connects a CropImageActivity's views to its fields and sends taps on its two buttons to its exit
 * and crop methods. bind finds each view by id inside source, casts it to the field's type and
 * stores it on the target. unbind clears the same four fields. bind has to run before the target
 * reads these fields.
 */
package com.dorbelor.pm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.CropImageView;

public class CropImageActivity$$ViewBinder<T extends com.dorbelor.pm.activity.CropImageActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView throws an error that names the field from its last argument when the id
		// is missing, so the field is never silently left null.
		view = (View) finder.findRequiredView(source, R.id.cropImageView, "field 'mCropView'");
		target.mCropView = (CropImageView) finder.castView(view, R.id.cropImageView, "field 'mCropView'");
		view = (View) finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
		target.topbarTitle = (TextView) finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
		view = (View) finder.findRequiredView(source, R.id.leftButton, "field 'leftButton' and method 'exit'");
		target.leftButton = (Button) finder.castView(view, R.id.leftButton, "field 'leftButton'");
		// A debouncing listener keeps a rapid double tap from calling exit twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.exit(view);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.rightButton, "field 'rightButton' and method 'crop'");
		target.rightButton = (Button) finder.castView(view, R.id.rightButton, "field 'rightButton'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.crop(view);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Clearing every bound field keeps the activity from holding on to its views after
		// unbinding.
		target.mCropView = null;
		target.topbarTitle = null;
		target.leftButton = null;
		target.rightButton = null;
	}
}
