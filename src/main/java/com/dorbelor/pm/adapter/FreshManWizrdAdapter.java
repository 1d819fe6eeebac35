/*
 * Shows wizard entries as rows with a title and a check box, and a tap leaves at most one entry
 * checked. The checked flag lives on each WizardInfo item, so a tap changes the data through
 * toggleSelection and notifyDataSetChanged redraws the rows from it. An optional listener hears
 * about a newly checked position.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.models.WizardInfo;

import java.util.List;

public class FreshManWizrdAdapter extends GenericListAdapter<WizardInfo>{
	
	private OnItemCheckListener listener;

	public FreshManWizrdAdapter(Context context, List<WizardInfo> items) {
		super(context, items);
	}
	
	public void setOnItemCheckListener(OnItemCheckListener listener){
		this.listener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_school_freshman_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleTv.setText(items.get(position).title);
		holder.ckBox.setChecked(items.get(position).isChecked);
		// A checked box gets the check drawable as its background; an unchecked one is set to
		// transparent so a recycled row does not keep the previous item's drawable.
		if(items.get(position).isChecked){
			holder.ckBox.setBackgroundResource(R.drawable.ic_freshman_check);
		}else{
			holder.ckBox.setBackgroundColor(Color.TRANSPARENT);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSelection(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	/**
	 * Clears every other item and flips the tapped one. For example, with item 0 checked, tapping
	 * 1 gives 0 off, 1 on and onItemChecked(1); tapping 1 again unchecks it and calls nothing.
	 */
	protected void toggleSelection(int position){
		for(int i = 0; i < items.size(); i++){
			if(i != position){
				items.get(i).isChecked = false;
			}else{
				items.get(i).isChecked = !items.get(i).isChecked;
				if(items.get(i).isChecked && listener != null){
					listener.onItemChecked(i);
				}
			}
		}
	}
	
	static class ViewHolder {
		@Bind(R.id.title_tv) TextView titleTv;
		@Bind(R.id.ckbox) CheckBox ckBox;

		public ViewHolder(View v){
			ButterKnife.bind(this, v);
		}
	}
	
	public interface OnItemCheckListener{
		public void onItemChecked(int pos);
	}
}
