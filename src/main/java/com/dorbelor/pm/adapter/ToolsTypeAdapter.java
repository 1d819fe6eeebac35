/*
 * Supplies a sticky-header grid of tools, where each tool brings its own icon, name, section id
 * and header text. checkedStates holds one flag per tool at the same index. loadSelection fills
 * the selected names and codes from preferences and then marks the first six tools whose codes
 * appear among the saved codes. In shortcut mode each cell shows a checked or unchecked marker
 * from that array, while callers toggle flags with setChecked and read back the array or the
 * selected lists. Tools are grouped under headers by their section id.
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
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ToolsTypeIconItem;
import com.dorbelor.pm.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ToolsTypeAdapter extends BaseAdapter implements com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter {

	private List<ToolsTypeIconItem> tools;
	private boolean shortCutMode;
	/**
	 * Sized from the tool list when loadSelection runs, so a longer list set later leaves the
	 * extra positions out of range.
	 */
	private boolean[] checkedStates;
	/**
	 * Handed out by reference through getSelectedNames, so callers can edit these lists directly.
	 */
	private List<String> selectedNames = new ArrayList<>();
	private List<String> selectedCodes = new ArrayList<>();

	private LayoutInflater inflater;

	public ToolsTypeAdapter(Context mContext, List<ToolsTypeIconItem> allToolList) {
		this.tools = allToolList;
		inflater = LayoutInflater.from(mContext);
		// The constructor already reads preferences, so the tool list must be non-null and hold at
		// least six items, because syncCheckedWithCodes writes indexes 0 to 5.
		loadSelection();
	}

	public boolean[] getCheckedStates() {
		return checkedStates;
	}

	public void setShortCutMode(boolean isSetShortCut) {
		this.shortCutMode = isSetShortCut;
	}

	public void loadSelection() {
		// Clearing first makes a repeated call reload the saved selection instead of adding it
		// again to old entries.
		selectedNames.clear();
		selectedCodes.clear();
		// The saved names and codes are read under the keys "selected_tool_names" and
		// "selected_tool_codes" into the cleared lists.
		PreferenceHelper.getStringList(MCRPStudentApplication.getInstance().getPreferences(), "selected_tool_names", selectedNames);
		PreferenceHelper.getStringList(MCRPStudentApplication.getInstance().getPreferences(), "selected_tool_codes", selectedCodes);
		checkedStates = new boolean[tools.size()];
		for (int i = 0; i < checkedStates.length; i++) {
			checkedStates[i] = false;
		}
		syncCheckedWithCodes();
	}

	public List<String> getSelectedNames() {
		return selectedNames;
	}

	public List<String> getSelectedCodes() {
		return selectedCodes;
	}

	public boolean isChecked(int position) {
		return checkedStates[position];
	}

	public void setChecked(int position, boolean isSelected) {
		checkedStates[position] = isSelected;
	}

	@Override
	public int getCount() {
		// A null or empty tool list gives zero cells.
		if (tools != null && tools.size() > 0) {
			return tools.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return tools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.activity_toolsmoretype_item, parent, false);
			viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemHolder) convertView.getTag();
		}

		viewHolder.iconView.setImageResource(tools.get(position).getIcon());
		viewHolder.nameView.setText(tools.get(position).getName());
		// The check marker shows only in shortcut mode, and its image comes from checkedStates at
		// this position.
		if (shortCutMode) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			if (checkedStates[position]) {
				viewHolder.checkBox.setBackgroundResource(R.drawable.ic_tool_checked);
			} else {
				viewHolder.checkBox.setBackgroundResource(R.drawable.ic_tool_unchecked);
			}
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		return convertView;

	}

	static class ItemHolder {

		ImageView iconView;
		ImageView checkBox;
		TextView nameView;
	}

	// The first six tools are checked when their codes are among the saved selected codes
	public void syncCheckedWithCodes() {
		// Assumes AppCache.toolCodes[i] is the code of the tool at position i; positions 6 and
		// later keep the false set by loadSelection.
		if (selectedCodes.contains(AppCache.toolCodes[0])) {
			checkedStates[0] = true;
		} else {
			checkedStates[0] = false;
		}
		if (selectedCodes.contains(AppCache.toolCodes[1])) {
			checkedStates[1] = true;
		} else {
			checkedStates[1] = false;
		}
		if (selectedCodes.contains(AppCache.toolCodes[2])) {
			checkedStates[2] = true;
		} else {
			checkedStates[2] = false;
		}
		if (selectedCodes.contains(AppCache.toolCodes[3])) {
			checkedStates[3] = true;
		} else {
			checkedStates[3] = false;
		}
		if (selectedCodes.contains(AppCache.toolCodes[4])) {
			checkedStates[4] = true;
		} else {
			checkedStates[4] = false;
		}
		if (selectedCodes.contains(AppCache.toolCodes[5])) {
			checkedStates[5] = true;
		} else {
			checkedStates[5] = false;
		}
	}

	@Override
	public long getHeaderId(int position) {
		// Tools with the same section id should sit next to each other, because the grid starts a
		// new header wherever the id changes between neighbours.
		return tools.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.activity_toolsmoretype_item_header, parent, false);
			viewHolder.headerName = (TextView) convertView.findViewById(R.id.tv_header_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderHolder) convertView.getTag();
		}
		// The header text is taken from the tool at the given position, so every tool in one
		// section should carry the same header.
		viewHolder.headerName.setText(tools.get(position).getHeader());
		return convertView;
	}

	static class HeaderHolder {

		TextView headerName;
	}
}
