/*
 * Shows an image file in a cropping view and, when confirmed, saves the cropped area as a JPEG to
 * a path the caller chooses. The paths come in as the intent extras "source" and "output".
 * onCreate loads the source image and crop writes the result at quality 80 and returns RESULT_OK.
 * The left button closes the activity without setting a result.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.CropImageView;

import java.io.FileOutputStream;

public class CropImageActivity extends Activity {
	@Bind(R.id.cropImageView)
	CropImageView mCropView;
	@Bind(R.id.topbar_title)
	TextView topbarTitle;
	@Bind(R.id.leftButton)
	Button leftButton;
	@Bind(R.id.rightButton)
	Button rightButton;

	String outputPath;
	String sourcePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		// This must come after setContentView so the bound ids exist in the inflated layout.
		ButterKnife.bind(this);

		topbarTitle.setText("图片裁剪");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setText("确定");

		sourcePath = getIntent().getStringExtra("source");
		outputPath = getIntent().getStringExtra("output");

		Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + sourcePath);
		mCropView.setImageBitmap(bitmap);
	}

	@OnClick(R.id.leftButton)
	public void exit(View v) {
		this.finish();
	}

	@OnClick(R.id.rightButton)
	public void crop(View v) {
		try {
			Bitmap cropped = mCropView.getCroppedBitmap();
			FileOutputStream fos = new FileOutputStream(outputPath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			cropped.recycle();
			System.gc();
			setResult(RESULT_OK);
			finish();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
