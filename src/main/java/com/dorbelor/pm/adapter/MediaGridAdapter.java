/*
 * Shows a grid of at most six cells for picked media, with one image cell per path and a trailing
 * add-image cell while fewer than six paths exist. Paths that start with "http" load through
 * Universal Image Loader, and the bitmap is then moved into the cell's background. Other paths are
 * read as local files through Picasso, resized to 180 by 180 and centre-cropped. The path list is
 * kept by reference and returned by getFilePaths, so changes the caller makes to it appear on the
 * next refresh.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnodor.mcrp_student.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.ImageOptions;

import java.io.File;
import java.util.List;

public class MediaGridAdapter extends BaseAdapter {
	private List<String> filePaths;
	private Context context;
	private LayoutInflater inflater;

	public MediaGridAdapter(Context Context, List<String> FilePathList) {
		this.context = Context;
		this.filePaths = FilePathList;
		inflater = LayoutInflater.from(Context);
	}

	public List<String> getFilePaths() {
		return filePaths;
	}

	// One extra cell for the add button, at most 6 cells
	@Override
	public int getCount() {
		// For example, 3 paths give 4 cells (3 images and the add cell), 6 or more paths give
		// exactly 6 image cells with no add cell, and a null list gives just the add cell.
		int count = 1;
		if (filePaths != null) {
			if (filePaths.size() < 6) {
				count = filePaths.size() + 1;
			} else {
				count = 6;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The add cell's position is past the list's end, so it yields null.
		return filePaths != null
				&& position < filePaths.size() ? filePaths.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		com.lidroid.xutils.util.LogUtils.e("position : " + position);
		// Recycled views are assumed to carry a GridHolder tag, since this adapter inflates only
		// one layout.
		if (convertView == null) {
			holder = new GridHolder();
			convertView = inflater.inflate(
					R.layout.activity_post_media_grid_item, parent, false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_grid_image);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.item_grid_del);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();

		}
		if (filePaths != null && filePaths.size() > 0) {
			if (position < filePaths.size()) {
				// The prefix test also matches "https" addresses.
				if (filePaths.get(position).startsWith("http")) {
					ImageLoader.getInstance().displayImage(filePaths.get(position), holder.imageView, ImageOptions.layoutOptions(ActTypeFormatter.getDefaultImageRes(0)), new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String Uri, View v, Bitmap loadedImage) {
							// The loaded bitmap becomes the background and the foreground is
							// cleared, so the image fills the view's bounds instead of following
							// its scale type.
							BitmapDrawable bp = new BitmapDrawable(loadedImage);
							((ImageView) v).setBackgroundDrawable(bp);
							((ImageView) v).setImageBitmap(null);
						}

					});
				} else {
					File f = new File(filePaths.get(position));
					// A local path with no file behind it skips loading, leaving whatever image
					// the recycled view already had.
					if (f.exists()) {
						Picasso.with(context).load(f).resize(180, 180).centerCrop()
								.placeholder(R.drawable.ic_empty)
								.into(holder.imageView);
					}
				}
			} else {
				// The cell after the last path is the add button, so its delete button is hidden.
				Picasso.with(context)
						.load(R.drawable.btn_add_image_normal)
						.into(holder.imageView);
				holder.deleteButton.setVisibility(View.GONE);
				if (position == 6) {
					holder.imageView.setVisibility(View.GONE);
				} else {
					holder.imageView.setBackgroundDrawable(null);
				}
			}
		} else {
			// An empty or null list leaves only the add cell, with its background cleared and no
			// delete button.
			holder.deleteButton.setVisibility(View.GONE);
			holder.imageView.setBackground(null);
			Picasso.with(context).load(R.drawable.btn_add_image_normal)
					.into(holder.imageView);
		}
		return convertView;
	}

	public class GridHolder {

		public ImageView imageView;
		public Button deleteButton;
	}
}
