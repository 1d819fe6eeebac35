package com.dorbelor.pm.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.v;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.d.a.b.a.d;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseActivity{

	private ViewPager pager;
    private c_2 imageOptions;
    private boolean showBigImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager_layout);

        Button leftButton = (Button)this.findViewById(R.id.leftButton);
        ((TextView)this.findViewById(R.id.topbar_title)).setVisibility(View.INVISIBLE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ImagePagerActivity.this.finish();
                MCRPStudentApplication.getInstance2().applyRightTransition(ImagePagerActivity.this);
            }
        });

		Bundle extra = getIntent().getExtras();

		if(extra != null){

            ArrayList imageUrls = extra.getParcelableArrayList("friendinfo_listImage");
            int pagerPosition = extra.getInt("friendinfo_listImage_Position", 0);
            showBigImage = extra.getBoolean("Show_Note_Big_Image",false);

            imageOptions = new c_2.a_2()
                    .b(R.drawable.image_common_default_pics_bg)
                    .c(R.drawable.image_common_default_pics_bg)
                    .a(true).c(true).a(d.EXACTLY)
                    .a(Bitmap.Config.RGB_565).d(true)
                    .a(new com.d.a.b.c.b_2(300)).a();

            pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(new ImagePagerAdapter(imageUrls));
			pager.setCurrentItem(pagerPosition);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
            MCRPStudentApplication.getInstance2().applyRightTransition(this);
			return true;
		}
		return false;
	}

	private class ImagePagerAdapter extends v {

		private ArrayList<String> imageUrls;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> images) {
			this.imageUrls = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void a(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int a() {
			return imageUrls.size();
		}

		@Override
		public Object a(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.activity_image_pager_item, view, false);
			final ImageView imageView = (ImageView)imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            if(showBigImage){

                d_2.a().a("file://" + imageUrls.get(position), imageView, imageOptions, new com.d.a.b.f.d() {
                    @Override
                    public void a(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void a(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });

            } else {

                d_2.a().a(imageUrls.get(position), imageView, imageOptions, new com.d.a.b.f.d() {
                    @Override
                    public void a(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void a(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });
            }

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean a(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void a(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable b() {
			return null;
		}

	}
}
