/*
 * Shows a list of activity members as rows, with higher roles first. setMembers sorts the given
 * list in place. getView inflates a row or reuses one, then fills in the avatar, name, sex icon
 * and signature, and makes a tap on the avatar open that member's basic info screen. In selection
 * mode (operable), belong and each member's role decide whether the row's checkbox shows. Each
 * checkbox writes its state back to the member's checked flag, so the members themselves hold the
 * selection.
 */
package com.dorbelor.pm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActMemberAdapter extends BaseAdapter {
	/**
	 * When this is 2 and the adapter is operable, each box is set to checked exactly when the
	 * member's role is 1. This happens after the listener is bound, so it also writes that value
	 * into the member.
	 */
	private int optype;
	private ArrayList<ActMember> members;
	private Context context;
	private com.dorbelor.pm.adapter.section.SectionAdapter sectionAdapter;
	private LayoutInflater inflater;
	private boolean operable;
	/**
	 * Picks the checkbox rule in selection mode: 2 hides the box for role-2 members, 1 shows it
	 * only for role-0 members, and any other value hides every box.
	 */
	private int belong;
	
	public void setBelong(int Belong) {
		this.belong = Belong;
	}
	
	public void setOptype(int optype){
		this.optype = optype;
	}
	
	public void setOperable(boolean isOperate) {
		this.operable = isOperate;
		if (members != null) { // 进入或退出选择时清除勾选，行显示各成员自己的勾选状态
			for (ActMember member : members) {
				member.setChecked(false);
			}
		}
	}
	
	public ActMemberAdapter(Context Context) {
		this.context = Context;
		this.inflater = LayoutInflater.from(Context);
	}

	/**
	 * The given list is sorted in place, so the caller's own list is reordered as well. The list
	 * must not be null.
	 */
	public void setMembers(ArrayList<ActMember> CircleUserList) {
		this.members = CircleUserList;
		Collections.sort(members, new RoleComparator());
	}

	public void setSectionAdapter(
			com.dorbelor.pm.adapter.section.SectionAdapter SectionAdapter) {
		this.sectionAdapter = SectionAdapter;
	}

	@Override
	public int getCount() {
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members != null ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view whose tag is not a ViewHolder counts as missing, and a fresh row is
		// inflated for it.
		if (convertView == null
				|| (convertView != null && !(convertView.getTag() instanceof ViewHolder))) {
			convertView = inflater.inflate(R.layout.activity_teamuser_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
			viewHolder.ellipsis = (TextView) convertView.findViewById(R.id.ellipsis);
			viewHolder.signature = (TextView) convertView.findViewById(R.id.signature);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ActMember mActUser = members.get(position);
		ImageLoader.getInstance().displayImage(mActUser.getIcon(), viewHolder.icon, MCRPStudentApplication.getInstance().getHeadFilletOptions());
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mActUser != null) {
					Intent intent = new Intent(context,
							MyBasicInfoActivity.class);
					intent.putExtra("User_Id", mActUser.getOwnerid());
					context.startActivity(intent);
					MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
				}
			}
		});
		
		String name = null;
		
		// The nickname is trimmed only for this test, so a nickname of spaces only falls back to
		// the real name.
		if (TextUtils.isEmpty(mActUser.getNickname().trim())) {
			name = mActUser.getName();
			viewHolder.name.setText(name);
		} else {
			name = mActUser.getNickname();
			viewHolder.name.setText(name);
		}
		
		// An 11-character name shows the ellipsis view, while a name of exactly 10 characters
		// hides it.
		if (name.length() > 10) {
			viewHolder.ellipsis.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ellipsis.setVisibility(View.GONE);
		}
		
		viewHolder.signature.setText(mActUser.getInfo());
		if (mActUser.getSex() == 1) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.ic_member_male);
		} else if (mActUser.getSex() == 0) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.ic_member_female);
		} else {
			// Sex values other than 1 and 0 use INVISIBLE rather than GONE, so the row keeps the
			// icon's space.
			viewHolder.sex.setVisibility(View.INVISIBLE);
		}
		viewHolder.check.setOnCheckedChangeListener(null); // 复用的行不再改上一个成员
		// This runs while no listener is attached, so showing the stored state does not write it
		// back to the member.
		viewHolder.check.setChecked(mActUser.isChecked());
		if (!operable) {
			viewHolder.check.setVisibility(View.GONE);
		} else {
			if (belong == 2) {
				if (mActUser.getRole() == 2) {
					viewHolder.check.setVisibility(View.GONE);
				} else{
					viewHolder.check.setVisibility(View.VISIBLE);
				}
			} else if (belong == 1) {
				if (mActUser.getRole() == 0) {
					viewHolder.check.setVisibility(View.VISIBLE);
				} else {
					viewHolder.check.setVisibility(View.GONE);
				}
			} else {
				viewHolder.check.setVisibility(View.GONE);
			}
			// The listener is bound even when the box is hidden, so only the role-based optype
			// rule below can change a hidden member's flag.
			bindCheckListener(viewHolder.check, mActUser);
			if (optype == 2) {
				viewHolder.check.setChecked((mActUser.getRole() == 1) ? true : false);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView sex;
		public TextView name;
		public TextView signature;
		public CheckBox check;
		public ImageView icon;
		public TextView ellipsis;
	}

	/**
	 * The member is captured when the listener is bound. That is why getView clears the old
	 * listener first, or restoring a reused row would change the previous member's flag.
	 */
	private void bindCheckListener(CheckBox manage, final ActMember user) {
		manage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				user.setChecked(isChecked);
			}
		});
	}

	// Sorts members by descending role
	private class RoleComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compareRole((ActMember) o1, (ActMember) o2);
		}

		public int compareRole(ActMember o1, ActMember o2) {
			// For example, roles 2, 0, 1 sort to 2, 1, 0. Equal roles return 0, and
			// Collections.sort is stable, so members with the same role keep their incoming order.
			return o1.getRole() > o2.getRole() ? -1
					: (o1.getRole() == o2.getRole() ? 0 : 1);
		}
	}
}
