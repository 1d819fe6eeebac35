package com.dorbelor.pm.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseActivity{

	private ViewPager pager;
    /**
     * Built once in onCreate and used by every page. It sets a placeholder for empty or failed
     * URIs, clears the view before each load and caches on disk. It also scales images exactly,
     * uses RGB_565 bitmaps (2 bytes per pixel instead of 4), applies EXIF orientation and fades
     * images in over 300 ms.
     */
    private DisplayImageOptions imageOptions;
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
                MCRPStudentApplication.getInstance().applyRightTransition(ImagePagerActivity.this);
            }
        });

		Bundle extra = getIntent().getExtras();

		// Without extras no adapter is set, so the pager stays empty.
		if(extra != null){

            // The list is read as parcelable and handed to the adapter as a list of strings. The
            // start position defaults to the first page.
            ArrayList imageUrls = extra.getParcelableArrayList("friendinfo_listImage");
            int pagerPosition = extra.getInt("friendinfo_listImage_Position", 0);
            showBigImage = extra.getBoolean("Show_Note_Big_Image",false);

            imageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.image_common_default_pics_bg)
                    .showImageOnFail(R.drawable.image_common_default_pics_bg)
                    .resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

            pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(new ImagePagerAdapter(imageUrls));
			// setCurrentItem comes after setAdapter because the pager can only move to a page that
			// its adapter reports.
			pager.setCurrentItem(pagerPosition);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
			return true;
		}
		return false;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> imageUrls;
		private LayoutInflater inflater;

		/**
		 * The given list is kept as the adapter's data; getCount returns its size.
		 */
		ImagePagerAdapter(ArrayList<String> images) {
			this.imageUrls = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view itself is the key object returned by instantiateItem, so removing it
			// from the container is enough.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The layout is not attached here, so that it can be added below and then returned as
			// the page's key.
			View imageLayout = inflater.inflate(R.layout.activity_image_pager_item, view, false);
			final ImageView imageView = (ImageView)imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            if(showBigImage){

                ImageLoader.getInstance().displayImage("file://" + imageUrls.get(position), imageView, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });

            } else {

                // Same spinner handling as the branch above, with the entry used as the URI
                // unchanged.
                ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });
            }

			// The page is added to the container and also returned as the key object that
			// isViewFromObject compares against.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// True only for the view that instantiateItem returned for that page.
			return view.equals(object);
		}

		/**
		 * No pager state is kept, so a recreated screen starts again from the position in the
		 * extras.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}
}
