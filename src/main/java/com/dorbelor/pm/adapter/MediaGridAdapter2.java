/*
 * Feeds a grid of media picked for a post, where each cell shows one selected item with a delete
 * button, followed by an add-button cell while the list holds fewer than six paths. In video mode
 * the grid has a single cell. Its thumbnail is generated from the video file and kept in a bitmap
 * cache shared through SharedCacheHolder. Otherwise paths starting with "http" load through
 * ImageLoader and other paths through Picasso. The path list is held by reference, so
 * addMediaFiles, the delete buttons and getMediaFiles all act on the same list.
 */
package com.dorbelor.pm.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.widget.mediachooser.BitmapLruCache;
import com.dorbelor.pm.widget.mediachooser.MediaChooserConfig;
import com.dorbelor.pm.widget.mediachooser.SharedCacheHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private BitmapLruCache memoryCache;
	private Context context;
	private List<String> mediaFiles;
	private boolean fromVideo;

	/**
	 * Leaves mediaFiles null and fromVideo false, so getCount reports the lone add cell until
	 * paths are added.
	 */
	public MediaGridAdapter2(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public MediaGridAdapter2(Context context, boolean fromVideo) {
		this(context);
		this.fromVideo = fromVideo;
		// The bitmap cache is only used for video thumbnails, so image grids never touch
		// SharedCacheHolder.
		if (fromVideo) {
			initMemoryCache();
		}
	}

	public MediaGridAdapter2(Context context,
			List<String> mediaFiles, boolean fromVideo) {
		this(context, fromVideo);
		// The given list is stored as is, so removals made by the delete buttons change the
		// caller's list too.
		this.mediaFiles = mediaFiles;
	}

	/**
	 * Appends in order onto the existing list and creates it on first use. A null argument is
	 * ignored and duplicate paths are kept.
	 */
	public void addMediaFiles(List<String> mediaFile) {
		if (mediaFile != null) {
			if (mediaFiles == null) {
				mediaFiles = new ArrayList<String>();
			}
			final int arraySize = mediaFile.size();
			for (int i = 0; i < arraySize; i++) {
				mediaFiles.add(mediaFile.get(i));
			}
		}
	}

	public List<String> getMediaFiles() {
		return mediaFiles;
	}

	private void initMemoryCache() {
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in megabytes, so this is one eighth of the app heap in bytes, e.g. 64
		// gives 1024*1024*64/8 = 8,388,608.
		int cacheSize = 1024 * 1024 * memClass / 8;
		SharedCacheHolder cache = SharedCacheHolder.getInstance();
		memoryCache = cache.memoryCache;
		// The first video adapter creates the cache and publishes it, and later ones reuse it, so
		// only the first adapter's cacheSize takes effect.
		if (memoryCache == null) {
			memoryCache = new BitmapLruCache(cacheSize, 180, 180);
			cache.memoryCache = memoryCache;
		}
	}

	// one extra cell for the add button, at most 6 cells in total
	@Override
	public int getCount() {
		// For example, three paths give min(6, 4) = 4 cells, with positions 0–2 as images and 3 as
		// the add cell. Six or more paths give 6 cells and no add cell, and video mode is always
		// one cell.
		return (fromVideo) ? 1 : (mediaFiles != null ? Math.min(6, mediaFiles.size() + 1) : 1);
	}

	@Override
	public Object getItem(int position) {
		// The add cell lies past the end of the list, so it maps to null.
		return (mediaFiles != null && position < mediaFiles.size()) ? mediaFiles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        com.lidroid.xutils.util.LogUtils.e("position : " + position);
		MediaItemHolder holder;
		if (convertView == null) {
			holder = new MediaItemHolder();
			convertView = this.inflater.inflate(R.layout.activity_post_media_grid_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
			holder.deleteButton = (Button) convertView.findViewById(R.id.item_grid_del);
			convertView.setTag(holder);
		} else {
			holder = (MediaItemHolder) convertView.getTag();
		}
		// A null or empty list binds only the add-button cell.
		if (mediaFiles != null && mediaFiles.size() > 0) {
			if (fromVideo) {
				// The path doubles as the cache key, so rebinding the cell reuses the thumbnail
				// instead of decoding the video again.
				String imageKey = mediaFiles.get(position);
				Bitmap bitmap = memoryCache.getBitmap(imageKey);
				if (bitmap == null) {
					bitmap = ThumbnailUtils.createVideoThumbnail(
							mediaFiles.get(position),
											MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
					memoryCache.putBitmap(imageKey, bitmap);
				}
				holder.imageView.setImageBitmap(bitmap);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Lowers the shared selected count by one for the removed path, then
						// redraws so getCount shrinks with the list.
						MediaChooserConfig.setSelectedCount(MediaChooserConfig.getSelectedCount()-1);
						mediaFiles.remove(position);
						notifyDataSetChanged();
					}
				});
			} else {
				if(position < mediaFiles.size()){
					if(mediaFiles.get(position).startsWith("http")){
						// For a remote image, the loaded bitmap ends up as the view's background
						// and the foreground image is cleared.
						ImageLoader.getInstance().displayImage(mediaFiles.get(position), holder.imageView, ImageOptions.layoutOptions(ActTypeFormatter.getDefaultImageRes(0)), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {

								 BitmapDrawable mBitmapDrawable=new BitmapDrawable(loadedImage);
								 ((ImageView)view).setBackgroundDrawable(mBitmapDrawable);
								 ((ImageView)view).setImageBitmap(null);
							}
						});
					}else{
						File mediaFile = new File(mediaFiles.get(position));
						// Local paths load only when the file exists, cropped to 180x180 with
						// ic_empty shown while loading.
						if(mediaFile.exists()) {
							Picasso.with(context)
									.load(mediaFile).resize(180, 180).centerCrop().placeholder(R.drawable.ic_empty).into(holder.imageView);

						}
					}
					holder.deleteButton.setVisibility(View.VISIBLE);
					final Button deleteButton = holder.deleteButton;
					holder.deleteButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MediaChooserConfig.setSelectedCount(MediaChooserConfig.getSelectedCount()-1);
							mediaFiles.remove(position);
							notifyDataSetChanged();
						}
					});
				}else{
					// Position equals the list size here, so this is the add cell and it has no
					// delete button.
					Picasso.with(context).load(R.drawable.btn_add_image_normal).into(holder.imageView);
					holder.deleteButton.setVisibility(View.GONE);
					if(position == 6){
						holder.imageView.setVisibility(View.GONE);
					}else{
						// Clears a background drawable that a recycled remote-image cell may still
						// carry.
						holder.imageView.setBackgroundDrawable(null);
					}
				}
			}

		} else {
			holder.deleteButton.setVisibility(View.GONE);
			// Resets the background a recycled cell may carry before showing the add image.
			holder.imageView.setBackgroundColor(Color.TRANSPARENT);
			Picasso.with(context).load(R.drawable.btn_add_image_normal).into(holder.imageView);
		}
		return convertView;
	}

	public class MediaItemHolder {
		public ImageView imageView;
		public Button deleteButton;
	}

}
