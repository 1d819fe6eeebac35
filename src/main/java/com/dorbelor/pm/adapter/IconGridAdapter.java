/*
 * Feeds a sticky-header grid with named icon items. Each cell is inflated once and reused through
 * a holder, and it is colored as pressed when its id equals either of two selected ids. Headers
 * come from each item's section number and header text, so items of one section must sit next to
 * each other for a single header to cover them. Calling setSelectedIds and then
 * notifyDataSetChanged recolors the cells.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.dorbelor.pm.models.ToolsTypeIconItem;

import java.util.List;

public class IconGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private LayoutInflater inflater;

	private List<ToolsTypeIconItem> items;
	/**
	 * Starting selected ids, used until setSelectedIds is called; a cell is highlighted when its
	 * id matches either field.
	 */
	private int selectedIdA = 400;
	private int selectedIdB = 4;
	
	public IconGridAdapter(Context c, List<ToolsTypeIconItem> items) {
		super();
		this.items = items;
		inflater = LayoutInflater.from(c);
	}

	public void setSelectedIds(int type, int time) {
		selectedIdA = type;
		selectedIdB = time;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemViewHolder mViewHolder;
		if(convertView == null){
			mViewHolder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.fragment_newest_any_item, parent, false);
			mViewHolder.nameText = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ItemViewHolder) convertView.getTag();
		}
		mViewHolder.nameText.setText(items.get(position).getName());
		// Either match highlights, so two cells can be highlighted at once, e.g. one with id 400
		// and one with id 4 under the starting values.
		if (items.get(position).getId() == selectedIdA || items.get(position).getId() == selectedIdB) {
			mViewHolder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.newest_any_pressed));
		} else {
			mViewHolder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.gray));
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The grid groups consecutive positions with equal header ids under one header.
		return items.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mViewHolder;
		if(convertView == null){
			mViewHolder = new HeaderViewHolder();
			// Header views are built in code rather than inflated; the holder is stored as the
			// tag, so recycled headers skip this setup.
			convertView = new TextView(parent.getContext());
			TextView holder = (TextView) convertView;
			holder.setTextColor(Color.BLACK);
			holder.setTextSize(16);
			holder.setPadding(10, 10, 10, 10);
			mViewHolder.headerText = holder;
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (HeaderViewHolder) convertView.getTag();
		}
		
		mViewHolder.headerText.setText(items.get(position).getHeader());
		return convertView;
	}

	public static class ItemViewHolder{
		public TextView nameText;
	}

	static class HeaderViewHolder {
		TextView headerText;
	}

}
