/*
 * Binds a list of SchoolNews items to list rows, each showing a picture loaded through Universal
 * Image Loader, a title and a reformatted creation time. A row is inflated only when the ListView
 * offers no recycled view, and its child views are cached in a SchoolNewsViewHolder stored as the
 * row's tag, so later binds skip the view lookups.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.models.SchoolNews;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.ImageOptions;

import java.util.List;

public class SchoolNewsAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference; getCount and getView read it directly by position.
     */
    private List<SchoolNews> newsList;
    private LayoutInflater inflater;
    public DisplayImageOptions imageOptions;
    
    public SchoolNewsAdapter(Context context, List<SchoolNews> mNewsList) {
        
        inflater = LayoutInflater.from(context);
        newsList = mNewsList;
        // Built once per adapter and shared by every row's image request, with ic_empty as the
        // drawable passed in.
        imageOptions = ImageOptions.roundedOptions(R.drawable.ic_empty, true);      
    }
    
    @Override
    public int getCount() {
	// A null or empty list reports zero rows, so getView is never asked for a position in that
	// case.
	return (null != newsList && newsList.size() > 0) ? newsList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
	// Hands back the position itself as a boxed Integer, not the SchoolNews at that position.
	return position;
    }
    
    @Override
    public long getItemId(int position) {
	return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	SchoolNewsViewHolder viewHolder;
	if (convertView == null) {
	    viewHolder = new SchoolNewsViewHolder();
	    // Passing the parent with attachToRoot false lets the row use the parent's layout params
	    // while the ListView attaches it itself.
	    convertView = inflater.inflate(R.layout.fragment_school_listview_item, parent, false);
	    viewHolder.pic = (ImageView) convertView.findViewById(R.id.act_pic);
	    viewHolder.title = (TextView) convertView.findViewById(R.id.act_title);
	    viewHolder.launchTime = (TextView) convertView.findViewById(R.id.act_launch_time);
	    convertView.setTag(viewHolder);
	}else {
	    // A recycled row already carries its holder, so no findViewById calls are repeated.
	    viewHolder = (SchoolNewsViewHolder) convertView.getTag();
	}
	SchoolNews itemData = newsList.get(position);
	// Runs on every bind so a recycled row gets the new item's image request instead of keeping
	// the previous item's picture.
	ImageLoader.getInstance().displayImage(itemData.getImageUrl(), viewHolder.pic, imageOptions);
	viewHolder.title.setText(itemData.getTitle());
	// Reparses the stored "yyyy-MM-dd HH:mm:ss" text and shows it with slashes and without
	// seconds.
	viewHolder.launchTime.setText(DateUtils.convertFormat(itemData.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
	return convertView;
    }
    

    public static class SchoolNewsViewHolder
    {
        public ImageView pic;
        public TextView title;
        public TextView launchTime;
        
    }
}
