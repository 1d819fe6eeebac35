/*
 * Feeds a list view with one fixed header row titled 我的社团 followed by one row per Circle, so
 * adapter position p maps to circles.get(p - 1). getItemViewType separates the two row kinds so
 * recycled views keep the right holder. getView binds each circle's name, counts, notice and icon.
 * Icons load through the shared ImageLoader, and the bundled default club image is used when
 * loading fails. Callers supply data with setCircles and the highlight text with setFilter, then
 * call refresh to redraw; neither setter redraws on its own.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.KeyboardUtils;
import com.dorbelor.pm.view.RoundedBitmapDrawable;

import java.util.List;

/*
 * 联系人社团处的row. 用base adapter
 */
public class CircleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final Context context;
    /**
     * Backing list; getCount treats null as no circles but still reports the header row.
     */
    private List<Circle> circles;
    
    private List<Circle> filteredCircles;
    private String filter = "";
    private View emptyView;
    
    /**
     * Rounded display options are built once with the default club drawable. The field is public,
     * so a caller can replace them before rows are bound.
     */
    public DisplayImageOptions imageOptions;
    public CircleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageOptions = ImageOptions.roundedOptions(R.drawable.image_club_clubdefault,true);
    }
    
    public void setFilteredCircles(List<Circle> mCircleList) {
    	this.filteredCircles = mCircleList;
    }

    public void setCircles(List<Circle> mCircleList) {
        this.circles = mCircleList;
    }

    @Override
    public int getCount() {
        int count = 0;
        if(circles != null)
        	count = circles.size();
        // The header row is always counted, so the count is never below 1; e.g. 3 circles give 4
        // rows and a null list gives 1.
        count +=1;  //加个标题
        com.lidroid.xutils.util.LogUtils.e("getCount() : " + count);
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no item; other positions shift down by one, e.g.
        // position 2 returns circles.get(1).
        return position == 0 ? null : circles.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.lidroid.xutils.util.LogUtils.e("ContactCircleAdapter position : " + position);
        
        // The recycled convertView comes from the pool for this view type, so its tag always holds
        // the holder class this branch casts to.
        int viewType = getItemViewType(position);
        if(viewType == 0) {  //头(我的社团)
        	CircleHeaderHolder holder;
        	if(convertView == null) {
        		holder = new CircleHeaderHolder();
        		convertView = inflater.inflate(R.layout.section_header, parent, false);
        		holder.titleView = (TextView) convertView.findViewById(R.id.title);
        		convertView.setTag(holder);
        	} else {
        		holder = (CircleHeaderHolder) convertView.getTag();
        	}
        	holder.titleView.setText("我的社团");
        	
        } else {
        	CircleViewHolder holder;
        	
        	if(convertView == null) {
        		holder = new CircleViewHolder();
                convertView = inflater.inflate(R.layout.activity_club_item, parent, false);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_club_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_club_title);
                holder.memberCountView =(TextView) convertView.findViewById(R.id.tv_club_num);
                holder.ticketCountView = (TextView) convertView.findViewById(R.id.tv_club_tienum);
                holder.joinButton = (TextView) convertView.findViewById(R.id.club_join);
                holder.noticeView = (TextView) convertView.findViewById(R.id.tv_club_notice);
                convertView.setTag(holder);
        	}else {
        		holder = (CircleViewHolder) convertView.getTag();
        	}
            holder.joinButton.setVisibility(View.VISIBLE);
            
      
            // Rows from 1 on are offset by the header, so position - 1 indexes circles; this only
            // runs when getCount reported more than the header, which needs a non-null list.
            String mName = circles.get(position- 1).getName();
         
            
            bindName(holder, mName);
            
            holder.memberCountView.setText(circles.get(position - 1).getCheckpass() + "人");
            holder.ticketCountView.setText(circles.get(position - 1).getNoticecount() + "条展示");
            holder.noticeView.setText("公告: " + circles.get(position - 1).getNotice());
            
            // The listener replaces the icon when the loader reports no bitmap or a failure. The
            // replacement is the default club image wrapped in RoundedBitmapDrawable, so it
            // matches the rounded style.
            ImageLoader.getInstance().displayImage(
            		circles.get(position-1).getIcon(),
            		holder.iconView,
            		imageOptions,
            		new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            			@Override
            			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            				super.onLoadingComplete(imageUri, view, loadedImage);
            				
            				if(loadedImage == null) {
            					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_club_clubdefault);
            					((ImageView)view).setImageDrawable(new RoundedBitmapDrawable(bitmap));
            					
            				}
            			}
            			
            			@Override
            			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            				super.onLoadingFailed(imageUri, view, failReason);
            				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_club_clubdefault);
        					((ImageView)view).setImageDrawable(new RoundedBitmapDrawable(bitmap));
            			}
            		});
        }
        
        return convertView;
    }

    /* here we mark certain characters the user has typed */
    private void bindName(CircleViewHolder holder, String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!KeyboardUtils.isHighlightEnabled()) {
                holder.titleView.setText(name);
            } else {   // otherwise, we shall apply the highlighter
                SpannableString spanString = new SpannableString(name);
                // indexOf runs before the empty check, so filter must be non-null while
                // highlighting is on. Only the first match is coloured; e.g. name 篮球社 with filter
                // 球 gives startIndex 1 and a span over [1, 2).
                int startIndex = name.indexOf(filter);

                if (!TextUtils.isEmpty(filter) && startIndex != -1) {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
                    spanString.setSpan(span, startIndex, startIndex + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.titleView.setText(spanString);
            }
        } else {
            // Clearing matters because the TextView may be recycled from another circle's row.
            holder.titleView.setText("");
        }
    }


    // row 0 is the header row
    @Override
    public int getItemViewType(int position) {
    	return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so the list keeps one
        // recycle pool per row kind.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header row can never be clicked or selected.
        return position != 0 && super.isEnabled(position);
    }
    
    /**
     * Call after setCircles or setFilter so every visible row is rebound with the new data and
     * highlight.
     */
    public void refresh() {
        notifyDataSetChanged();

        if (getCount() <= 0 && emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isEmpty() {
        // Only the header counts as empty content, so this is true exactly when there are no
        // circles.
        return getCount() <= 1;
    }

    public void setFilter(String filter) {
        // Takes effect only when rows are next bound; refresh forces that.
        this.filter = filter;
    }
    
    public void setEmptyView(View view) {
        emptyView = view;
    }

    //=============view holder=================
    class CircleViewHolder{
    	ImageView iconView;
        TextView titleView;
        TextView memberCountView; //人员数量
        TextView ticketCountView;  //展示数量
        TextView joinButton;
        TextView noticeView;  //公告栏
    }
    
    /**
     * Holder for the header row, which only needs its title view.
     */
    class CircleHeaderHolder{
    	TextView titleView;
    }
    
}
