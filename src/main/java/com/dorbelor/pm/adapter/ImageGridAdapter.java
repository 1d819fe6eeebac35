package com.dorbelor.pm.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.ImagePagerActivity;
import com.dorbelor.pm.util.ImageOptions;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

	private ArrayList<String> imagePaths;
	private Context context;

	public ImageGridAdapter(Context context,
			ArrayList<String> imgPathList) {
		this.context = context;
		this.imagePaths = imgPathList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return imagePaths != null ? imagePaths.get(position) : null;
	}

	@Override
	public int getCount() {
		return imagePaths != null ? imagePaths.size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ImageViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_item, parent, false);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.gridview_imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ImageViewHolder) convertView.getTag();
		}
		// An empty or null path skips the loader and sets the default background, so a recycled
		// cell does not keep the image it showed before.
		if (!TextUtils.isEmpty(imagePaths.get(position))) {
			ImageLoader.getInstance().displayImage(
					"file://" + imagePaths.get(position),
					viewHolder.imageView, ImageOptions.layoutOptions( R.drawable.image_common_default_pics_bg));
		} else {
			viewHolder.imageView.setImageResource(R.drawable.image_common_default_pics_bg);
		}
		viewHolder.imageView.setClickable(true);
		// The listener is replaced on every bind, so a recycled view opens the position it now
		// shows, not the one it first held.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				// The full list is sent along with the position, so the pager starts at the tapped
				// image but can also reach the others.
				intent.putStringArrayListExtra("friendinfo_listImage",
						imagePaths);
				intent.putExtra("friendinfo_listImage_Position", position);
				intent.putExtra("Show_Note_Big_Image", true);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ImageViewHolder {
		public ImageView imageView;
	}
}
