/*
 * A centered popup that lets the user pick one name from AppCache.companyNames and hands the pick
 * back through the given Handler. The constructor inflates the layout, sizes the window,
 * preselects the entry that matches the passed name, and wires up the list and two buttons. The
 * inner adapter colors the row at its selected position. Tapping a row only moves that highlight;
 * the name is sent only when the complete button is pressed, and the popup then closes. toggle
 * shows or hides it.
 */
package com.dorbelor.pm.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.common.AppCache;

public class ExpressCompanyPopup extends PopupWindow {

	private View contentView;
	/**
	 * Index into AppCache.companyNames shared by the constructor, the row click listener and the
	 * complete button, so the button always sends the last tapped row.
	 */
	private int selectedIndex = 0;

	private Context context;

	public ExpressCompanyPopup(Context mContext, final Handler mHandler, String expressCompany) {
		this.context = mContext;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_express_inquiry_express_company_popupwindow, null);

		// The context must be an Activity, or this cast throws ClassCastException.
		int w = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		int h = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();

		// Divides before multiplying, so a 1000px width gives 333 * 2 = 666, not 667.
		setWidth(w / 3 * 2);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setContentView(contentView);

		setFocusable(true);
		setOutsideTouchable(true);
		update();

		// A color of 0 is fully transparent, so only the inflated layout's own background shows.
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);

		setAnimationStyle(R.style.popwindow_anim_style);

		ListView mListView = (ListView) contentView.findViewById(R.id.lv_express_company_list);
		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		Button btnComplete = (Button) contentView.findViewById(R.id.btn_complete);

		// Falls back to the first entry when the name is null or absent, since equals(null) is
		// false; with duplicate names the first match wins.
		selectedIndex = 0;
		for (int i = 0; i < AppCache.companyNames.length; i++) {
			if (AppCache.companyNames[i].equals(expressCompany)) {
				selectedIndex = i;
				break;
			}
		}
		ExpressCompanyAdapter mAdapter = new ExpressCompanyAdapter(AppCache.companyNames, selectedIndex);
		mListView.setAdapter(mAdapter);
		// Scrolls the list so the preselected row is in view when the popup opens.
		mListView.setSelection(this.selectedIndex);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the highlight moves here; nothing reaches the Handler until complete is
				// pressed.
				selectedIndex = position;
				((ExpressCompanyAdapter) parent.getAdapter()).setSelectedPos(selectedIndex);
				((ExpressCompanyAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btnComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message carries the chosen name in obj and leaves what at its default, so
				// the receiver has to read obj.
				Message msg = mHandler.obtainMessage();
				msg.obj = AppCache.companyNames[selectedIndex];
				mHandler.sendMessage(msg);
				dismiss();
			}
		});
	}

	public void toggle(View parent) {

		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Inner, not static, so getView can use the outer popup's context for inflating and for
	 * colors.
	 */
	public class ExpressCompanyAdapter extends BaseAdapter {
		private String[] expressCompanies;

		private int selectedPos;

		public void setSelectedPos(int selectedPos) {
			this.selectedPos = selectedPos;
		}

		public ExpressCompanyAdapter(String[] mExpressList, int selectedPos) {
			this.expressCompanies = mExpressList;
			this.selectedPos = selectedPos;
		}

		@Override
		public int getCount() {
			return expressCompanies.length;
		}

		@Override
		public Object getItem(int position) {
			return expressCompanies[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_attendance_statistics_timepicker_listview_item, parent, false);

				viewHolder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
				viewHolder.lineAbove = convertView.findViewById(R.id.line_above);
				viewHolder.lineBelow = convertView.findViewById(R.id.line_below);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The selected row gets blue text and both lines; the others get gray text and
			// INVISIBLE lines, which still take space, so every row keeps the same height.
			if (position == selectedPos) {
				viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.blue));
				viewHolder.lineAbove.setVisibility(View.VISIBLE);
				viewHolder.lineBelow.setVisibility(View.VISIBLE);
			} else {
				viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.default_gray));
				viewHolder.lineAbove.setVisibility(View.INVISIBLE);
				viewHolder.lineBelow.setVisibility(View.INVISIBLE);
			}
			viewHolder.numberText.setText(expressCompanies[position]);
			return convertView;
		}

	}

	/**
	 * Holds a row's looked-up views on the row via setTag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		View lineAbove;
		TextView numberText;
		View lineBelow;
	}

}
