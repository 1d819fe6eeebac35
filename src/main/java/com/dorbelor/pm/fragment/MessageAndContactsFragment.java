/*
 * Shows two child tabs in frame_layout and switches between them with a FragmentTabSwitcher over
 * tabbar_group. A red dot marks unread items, and the right button opens a popup with actions for
 * creating a chat and adding a friend. showUnread can be called from any thread because it posts
 * its work to a Handler. onDestroyView clears pending posts before unbinding the views.
 */
package com.dorbelor.pm.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.CreateChatActivity;
import com.dorbelor.pm.activity.UserInfoDetailsActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import cn.zenlatra.media.DisplayUtils;
import com.dorbelor.pm.util.DrawableUtil;
import com.dorbelor.pm.util.FragmentTabSwitcher;
import com.dorbelor.pm.widget.MorePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:私聊与联系人组合页面
 */

public class MessageAndContactsFragment extends BaseFragment {
	@Bind(R.id.msg_unread)
	ImageView msgUnread;

	@Bind(R.id.tabbar_group)
	LinearLayout tabbarGroup;

	@Bind(R.id.tabbar_rightButton)
	ImageView tabbarRightButton;

	@Bind(R.id.frame_layout)
	FrameLayout frameLayout;

	/**
	 * The names are crossed: this field holds the MessageFragment, which is tab index 0.
	 */
	private MessageFragment contactsFragment;
	/**
	 * This field holds the ContactsFragment at tab index 1; it receives refresh calls and the
	 * unread flag.
	 */
	private ContactsFragment messageFragment;
	/**
	 * The order of this list fixes the tab index of each child fragment.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentTabSwitcher tabSwitcher;
	private MorePopupWindow morePopup;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(activity,
				R.layout.fragment_message_contacts, null);
		ButterKnife.bind(this, rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contactsFragment = new MessageFragment();
		messageFragment = new ContactsFragment();

		fragments.add(contactsFragment);
		fragments.add(messageFragment);

		tabSwitcher = new FragmentTabSwitcher(getFragmentManager(),
				fragments, R.id.frame_layout);
		tabSwitcher.setTabGroup(tabbarGroup);
		tabSwitcher.init();
		tabSwitcher
				.setOnTabClickListener(new FragmentTabSwitcher.OnTabClickListener() {
					@Override
					public void onTabClick(View button, int index) {
						// 刷新联系人页面
						if (messageFragment != null) {
							messageFragment.refresh();
						}
					}
				});

	}

	/**
	 * Created on the thread that builds the fragment, so posts run on that thread's looper.
	 */
	private Handler handler = new Handler() {
	};

	/**
	 * Example: with isShow true, a red dot 10 dp across, converted to pixels for the screen, is
	 * set on msgUnread and shown.
	 */
	public void showUnread(final boolean isShow) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				messageFragment.setNewNotice(isShow);
				if (isShow) {
					msgUnread.setImageDrawable(DrawableUtil.createDrawable(
							Color.RED, DisplayUtils.dpToPx(activity, 10.0F)));
					msgUnread.setVisibility(View.VISIBLE);
				} else {
					msgUnread.setVisibility(View.GONE);
				}
			}
		});
	}

	@OnClick(R.id.tabbar_rightButton)
	public void menu(View v) {
		showMorePopup(v);

	}

	private void showMorePopup(View v) {
		// The popup and its content view are built once and then reused; toggle shows or hides it
		// against the tapped view.
		if (morePopup == null) {
			morePopup = new MorePopupWindow(getActivity());
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_popup_more_friends,
					null);
			view.findViewById(R.id.chat_more_people_chat).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup is dismissed before navigating, so it is not still showing
							// when the user returns.
							morePopup.dismiss();

                             Intent intent=new Intent(getActivity(),CreateChatActivity.class);
							startActivity(intent);
							MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());

						}
					});
			view.findViewById(R.id.chat_more_add_friends).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							morePopup.dismiss();
							//添加朋友的时候进入个人详情页
							Intent intent=new Intent(getActivity(), UserInfoDetailsActivity.class);
							intent.putExtra("userinfo_index",8);
							startActivity(intent);
							MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
						}
					});

			morePopup.setContentView(view);
		}
		morePopup.toggle(v);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending showUnread posts are removed before the views are unbound, so none of them runs
		// against cleared views.
		handler.removeCallbacksAndMessages(null);
		ButterKnife.unbind(this);
	}
}
