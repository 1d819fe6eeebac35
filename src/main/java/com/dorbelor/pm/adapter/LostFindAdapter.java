/*
 * Binds a list of LostFind records to list rows. Each row shows a type icon and a status label
 * chosen by the item's status, the title, content cut to two lines, the poster's name, the date
 * and time, and up to six thumbnails. Rows are recycled through a view holder kept in the view's
 * tag, so each bind overwrites the views of whatever item the row showed before. Thumbnails load
 * asynchronously through ImageLoader, and tapping one opens ImagePagerActivity with the item's
 * whole path list and the tapped index.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.ImagePagerActivity;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.ImagePaths;
import com.dorbelor.pm.util.TextUtil;
import com.dorbelor.pm.models.LostFind;

import java.util.ArrayList;
import java.util.List;

public class LostFindAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater; 
	private ArrayList<LostFind> lostFinds;
	private String searchKey;
	/**
	 * When false, getView hides the name row; in the shown code it stays true.
	 */
	private boolean showNameLayout = true;
	private List<ImageView> imageViewList = new ArrayList<>();
	
	public LostFindAdapter(Context mContext,
			ArrayList<LostFind> mLostFindList) {
		this.mContext = mContext;
		this.lostFinds = mLostFindList;
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setSearchKey(String mSearchKey) {
		this.searchKey = mSearchKey;
	}
	
	@Override
	public int getCount() { 
		// A null or empty list gives a count of 0, so getView is never asked for a row.
		if (this.lostFinds != null && this.lostFinds.size() > 0) {
			return this.lostFinds.size();
		} else { return 0; }
	}

	@Override
	public Object getItem(int position) { 
		return getLostFind(position);
	}
	
	public LostFind getLostFind(int position) {
		// Returns null for a null list or a position past the end, so getItem can return null.
		if (this.lostFinds != null && position < this.lostFinds.size()) {
			return this.lostFinds.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it is not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LostFindViewHolder holder = null;

		// Inflates and looks up the child views only for a new row; a recycled row reuses the
		// holder cached in its tag.
		if (view == null) { 
			view = inflater.inflate(R.layout.activity_lost_notice_listview_item, parent, false);

			holder = new LostFindViewHolder();
			holder.typeIcon=(ImageView)view.findViewById(R.id.iv_type);
			holder.titleView = (TextView)view.findViewById(R.id.tv_title);
			holder.statusView=(TextView)view.findViewById(R.id.tv_status);
			holder.contentView = (TextView)view.findViewById(R.id.tv_content);
			
			holder.imageGrid=(GridLayout)view.findViewById(R.id.gridlayout);
			
			holder.image1 = (ImageView)view.findViewById(R.id.imageView1); 
			holder.image2 = (ImageView)view.findViewById(R.id.imageView2); 
			holder.image3 = (ImageView)view.findViewById(R.id.imageView3); 
			holder.image4 = (ImageView)view.findViewById(R.id.imageView4); 
			holder.image5 = (ImageView)view.findViewById(R.id.imageView5); 
			holder.image6 = (ImageView)view.findViewById(R.id.imageView6); 
			
			holder.nameLayout=(LinearLayout)view.findViewById(R.id.ll_name);
			
			holder.nameView = (TextView)view.findViewById(R.id.tv_name);
			holder.ellipsisView = (TextView) view.findViewById(R.id.tv_ellipsis);
			holder.dateView = (TextView)view.findViewById(R.id.tv_date);
			holder.timeView = (TextView)view.findViewById(R.id.tv_time);

			view.setTag(holder);
		} else {
			holder = (LostFindViewHolder) view.getTag();
		}
		
		// Reads the list directly, relying on getCount to keep position in range.
		final LostFind itemData = this.lostFinds.get(position);
		
		if (showNameLayout == false) {
			holder.nameLayout.setVisibility(View.GONE);
		}
		
		// Status 0 gets the lost icon and status 1 or 2 the found icon; any other status leaves
		// the recycled icon as it was.
		if (itemData.getItemStatu() == 0) {
			holder.typeIcon.setImageResource(R.drawable.ic_lost_symbol);
		} else if (itemData.getItemStatu() == 1 || itemData.getItemStatu() == 2) {
			holder.typeIcon.setImageResource(R.drawable.ic_get_symbol);
		}
		
		holder.titleView.setText(itemData.getTitle());

		// Status 0 hides the label; any other status shows the first label in red, and status 2
		// then replaces it with the second label in gray.
		if (itemData.getItemStatu() == 0) {
			holder.statusView.setVisibility(View.GONE);
		} else {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText("待领");
			holder.statusView.setTextColor(this.mContext.getResources().getColor(R.color.red));
			if (itemData.getItemStatu() == 2) {
				holder.statusView.setText("已领");
				holder.statusView.setTextColor(this.mContext.getResources().getColor(R.color.gray));
			}
		}
		
		/**
		 * Title
		 */
		String title = TextUtil.formatText(itemData.getTitle());
		// Overwrites the raw title set above with the result of TextUtil.formatText.
		holder.titleView.setText(title);

		/**
		 * CONTENT
		 */
		if (!TextUtils.isEmpty(itemData.getContent())) {
			// Set VISIBLE again because a recycled row may have hidden it for an item with no
			// content.
			holder.contentView.setVisibility(View.VISIBLE);
			String contentStr = itemData.getContent();
			holder.contentView.setText(contentStr);

			// A final copy lets the posted Runnable reach the view.
			final TextView content = holder.contentView;
			// Cut the content to two lines with a trailing "..." once it has been laid out
			content.post(new Runnable() {
				@Override
				public void run() {
					if(content.getLineCount()>2) {
						// getLineEnd(1) is the character offset where the second line ends.
						int lineEndIndex = content.getLayout().getLineEnd(1);  
						// Keeps the text up to three characters before that offset and appends
						// "...". For example, if the second line ends at offset 40, characters 0
						// to 36 are kept. Math.max stops a negative end when the offset is below
						// 3.
						String text = content.getText().subSequence(0, Math.max(0, lineEndIndex - 3))+"...";  
				        content.setText(text);
					}
				}
			});

		} else {
			holder.contentView.setVisibility(View.GONE);
		}
		
		/**
		 * Name
		 */
		if (!TextUtils.isEmpty(itemData.getNickName().trim())) {
			// Shows the nickname when it is not blank after trimming, otherwise the real name.
			holder.nameView.setText(itemData.getNickName());
		} else {
			holder.nameView.setText(itemData.getName());
		}

		/**
		 * Date & Time
		 */
		holder.dateView.setText(DateUtils.formatDate(itemData.getCreateTime()));
		holder.timeView.setText(DateUtils.formatTime(itemData.getCreateTime()));
		
		/**
		 * Images
		 */
		holder.image1.setVisibility(View.GONE);
		// All six slots are hidden first so that a recycled row shows no thumbnails left over from
		// an earlier item.
		holder.image2.setVisibility(View.GONE);						
		holder.image3.setVisibility(View.GONE);
		holder.image4.setVisibility(View.GONE);
		holder.image5.setVisibility(View.GONE);
		holder.image6.setVisibility(View.GONE);
		
		// Gathers the item's six image paths into one list, which is cast to ArrayList because
		// putStringArrayListExtra takes that type.
		final ArrayList<String> imgPathList = (ArrayList<String>) ImagePaths.collectNonEmptyPaths(
				itemData.getImgPath1(),
				itemData.getImgPath2(),
				itemData.getImgPath3(),
				itemData.getImgPath4(),
				itemData.getImgPath5(),
				itemData.getImgPath6()
				);
		
		// With no paths, the whole grid is hidden.
		if (imgPathList == null || imgPathList.size() <= 0) {
			holder.imageGrid.setVisibility(View.GONE);
		} else {	
			holder.imageGrid.setVisibility(View.VISIBLE);
			for (int i = 0; i < imgPathList.size(); i++) {
				ImageView tempImageView = null;

				// Path index i is shown in slot i+1, which is made visible and becomes the target
				// for the load.
				switch(i) {
				case 0:
					holder.image1.setVisibility(View.VISIBLE);
					tempImageView = holder.image1;	
					break;
				case 1:
					holder.image2.setVisibility(View.VISIBLE);
					tempImageView = holder.image2;
					break;
				case 2:
					holder.image3.setVisibility(View.VISIBLE);
					tempImageView = holder.image3;
					break;
				case 3:
					holder.image4.setVisibility(View.VISIBLE);
					tempImageView = holder.image4;
					break;
				case 4:
					holder.image5.setVisibility(View.VISIBLE);
					tempImageView = holder.image5;
					break;
				case 5:
					holder.image6.setVisibility(View.VISIBLE);
					tempImageView = holder.image6;
					break;	
				}

				// Final copies let the load and click callbacks capture this loop's index and
				// slot.
				final int imgpos = i;
				final ImageView iv = tempImageView;

				// Loads asynchronously into the slot, using the default picture drawable in the
				// display options.
				ImageLoader.getInstance().displayImage(imgPathList.get(i), iv, ImageOptions.layoutOptions(R.drawable.image_common_default_pics_bg), new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// On success the bitmap is set with center-crop scaling; a null bitmap
						// falls back to the default background.
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						if (loadedImage != null) {
							iv.setImageBitmap(loadedImage);
						} else {
							iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);	
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A failed load leaves the slot with the default background.
						iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);	
					}

				});

				// Each bind replaces the slot's listener, so a recycled slot opens the current
				// item's images and not an earlier item's.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ImagePagerActivity.class);
						// Sends the full path list and the tapped index so the pager can start on
						// the image that was tapped.
						intent.putStringArrayListExtra("friendinfo_listImage", imgPathList);
						intent.putExtra("friendinfo_listImage_Position", imgpos);
						mContext.startActivity(intent);
					}
				});
			}
		}

		return view;
	}


	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	static class LostFindViewHolder {
		ImageView typeIcon; 
		TextView titleView; 
		TextView statusView;
		TextView contentView; 

		GridLayout imageGrid; 

		ImageView image1; 
		ImageView image2; 
		ImageView image3; 
		ImageView image4;  
		ImageView image5;  
		ImageView image6;  
		
		LinearLayout nameLayout;
		TextView nameView; 
		TextView ellipsisView;
		TextView dateView; 
		TextView timeView;
	}
}
