/*
 * Supplies the list rows for circle users, showing each user's avatar, display name, sex icon,
 * signature and an optional check box. setUsers sorts by descending type. getView restores each
 * box from the user's own checked flag, so selections survive scrolling and view recycling.
 * belong, operable and optype decide which boxes show and which start checked. Switching operable
 * off clears the checked flag on every user, and tapping an avatar opens the basic info screen for
 * the user's owner id.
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
import com.dorbelor.pm.models.CircleUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CircleUserAdapter extends BaseAdapter {
	/**
	 * When this is 2 and the adapter is operable, getView checks type-1 users and unchecks all
	 * others, overriding their stored flags.
	 */
	private int optype;
	private ArrayList<CircleUser> users;
	private Context context;
	private com.dorbelor.pm.adapter.section.SectionAdapter sectionAdapter;
	private LayoutInflater inflater;
	private boolean operable;
	/**
	 * Picks the check-box rule in getView: 2 hides the box for type-2 users, 1 shows it only for
	 * type-0 users, and any other value hides every box.
	 */
	private int belong;
	
	public void setOptype(int optype){
		this.optype = optype;
	}
	
	public void setOperable(boolean isOperate) {
		this.operable = isOperate;
		// Leaving the editable state clears every stored selection, so turning it back on starts
		// with no boxes checked; if no users are set yet, there is nothing to clear.
		if (!isOperate && users != null) {
			for (CircleUser user : users) {
				user.setChecked(false);
			}
		}
	}
	
	public CircleUserAdapter(Context Context) {
		this.context = Context;
		this.inflater = LayoutInflater.from(Context);
	}

	/**
	 * Sorts the caller's list in place, highest type first, and keeps the order of users with
	 * equal types; a null list throws inside the sort.
	 */
	public void setUsers(ArrayList<CircleUser> CircleUserList) {
		this.users = CircleUserList;
		Collections.sort(users, new RoleComparator());
	}

	public void setSectionAdapter(
			com.dorbelor.pm.adapter.section.SectionAdapter SectionAdapter) {
		this.sectionAdapter = SectionAdapter;
	}

	public void setBelong(int Belong) {
		this.belong = Belong;
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users != null ? users.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view without this adapter's holder is inflated afresh, so the cast in the
		// else branch cannot fail.
		if (convertView == null
				|| (convertView != null && !(convertView.getTag() instanceof ViewHolder))) {
			convertView = inflater.inflate(R.layout.activity_teamuser_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
			viewHolder.classname = (TextView) convertView.findViewById(R.id.classname);
			viewHolder.ellipsis = (TextView) convertView.findViewById(R.id.ellipsis);
			viewHolder.signature = (TextView) convertView.findViewById(R.id.signature);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CircleUser mCircleUser = users.get(position);
		ImageLoader.getInstance().displayImage(mCircleUser.getIcon(), viewHolder.icon, MCRPStudentApplication.getInstance().getHeadFilletOptions());
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCircleUser != null) {
					Intent intent = new Intent(context,
							MyBasicInfoActivity.class);
					// The owner id is a string parsed to a long when the avatar is tapped; a null
					// or non-numeric id throws NumberFormatException at that moment.
					intent.putExtra("User_Id",
							Long.parseLong(mCircleUser.getOwnerid()));
					context.startActivity(intent);
					// The cast requires an Activity context; any other Context throws
					// ClassCastException.
					MCRPStudentApplication.getInstance().applyLeftTransition(
							(Activity) context);
				}
			}
		});
		
		String name = null;
		
		// A nickname that is blank after trimming falls back to the real name; getNickname must
		// not return null.
		if (TextUtils.isEmpty(mCircleUser.getNickname().trim())) {
			name = mCircleUser.getName();
			viewHolder.name.setText(name);
		} else {
			name = mCircleUser.getNickname();
			viewHolder.name.setText(name);
		}
		
		// Names longer than 10 characters show the ellipsis marker, for example an 11-character
		// nickname.
		if (name.length() > 10) {
			viewHolder.ellipsis.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ellipsis.setVisibility(View.GONE);
		}
		
		viewHolder.signature.setText(mCircleUser.getInfo());
		// Sex 1 shows the male icon and 0 the female one; any other value is INVISIBLE, which
		// keeps the row layout steady.
		if (mCircleUser.getSex() == 1) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.ic_member_male);
		} else if (mCircleUser.getSex() == 0) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.ic_member_female);
		} else {
			viewHolder.sex.setVisibility(View.INVISIBLE);
		}
		// The listener is removed first because a recycled box still carries the listener for the
		// user it last showed, and the next setChecked would otherwise overwrite that user's flag.
		viewHolder.check.setOnCheckedChangeListener(null);
		// Restores this user's stored selection before the visibility rules run.
		viewHolder.check.setChecked(mCircleUser.isChecked());
		if (!operable) {
			viewHolder.check.setVisibility(View.GONE);
		} else {
			if (belong == 2) {
				if (mCircleUser.getType() == 2) {
					viewHolder.check.setVisibility(View.GONE);
				} else {
					viewHolder.check.setVisibility(View.VISIBLE);
				}
			} else if (belong == 1) {
				if (mCircleUser.getType() == 0) {
					viewHolder.check.setVisibility(View.VISIBLE);
				} else {
					viewHolder.check.setVisibility(View.GONE);
				}
			} else {
				viewHolder.check.setVisibility(View.GONE);
			}
			// The listener is attached only when the adapter is operable, so a box can change a
			// user's flag only in the editable state.
			bindCheckListener(viewHolder.check, mCircleUser);
			if (optype == 2) {
				// This runs after the listener is attached, so any change it makes is written back
				// to the user as well.
				viewHolder.check.setChecked((mCircleUser.getType() == 1) ? true : false);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView sex;
		public TextView name;
		public TextView classname;
		public TextView signature;
		public CheckBox check;
		public ImageView icon;
		public TextView ellipsis;
	}

	private void bindCheckListener(CheckBox manage, final CircleUser user) {
		manage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stores the tick on the user object, which is where getView reads it back from
				// when this row is next bound.
				user.setChecked(isChecked);
			}
		});
	}

	// Sorts users by descending type
	private class RoleComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compareType((CircleUser) o1, (CircleUser) o2);
		}

		/**
		 * A higher type returns -1 and sorts first, for example types [1, 0, 2] become [2, 1, 0].
		 */
		public int compareType(CircleUser o1, CircleUser o2) {
			return o1.getType() > o2.getType() ? -1
					: (o1.getType() == o2.getType() ? 0 : 1);
		}
	}
}
