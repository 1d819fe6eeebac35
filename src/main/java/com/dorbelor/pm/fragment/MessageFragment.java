/*
 * Lists conversations below a campus-notice row that is fixed at position 0, with one row for each
 * chat partner or group. refresh() rebuilds the rows from the local chat store, merges them into
 * the adapter and reports the total unread count to the main activity. It runs on resume, when the
 * fragment is shown again, and whenever the chat service delivers a message. The chat connection
 * is opened in onActivityCreated, gets its listener once connecting is done, and is closed in
 * onDestroy.
 */
package com.dorbelor.pm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zenlatra.base.ChatConnection;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.message.DoneCallback;

import com.message.service.Contact;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.message.storage.UnreadItem;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.CampusNotificationActivity;
import com.dorbelor.pm.activity.Chat;
import com.dorbelor.pm.adapter.MessageListAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * 会话列表：第一行校园通知，其后是最近的会话（聊天记录中每个会话的最后一条消息）
 */
public class MessageFragment extends Fragment {
	private MessageListAdapter adapter;
	private ChatConnection chatConnection;
	private final Handler handler = new Handler();

	/** 收到任何会话的消息时（消息已存入聊天记录）重新读出会话 */
	private final IMessageListener messageListener = new IMessageListener.Stub() {
		@Override
		public boolean processMessage(IChat chat, KMessage message) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			return false;
		}

		@Override
		public void MsgStateChange(IChat chat, long realMsgId, int uiId, int state) {
		}

		@Override
		public void BindMsgId(int uiId, long msgId, long time) {
		}

		@Override
		public void AttachUpLoad(int uiid, int version, String upUrl, String crypt) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MessageListAdapter(getActivity());
		ListView listView = (ListView) getView().findViewById(R.id.listview_message);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Row 0 is the notice row, so each contact row sits one position after its index
				// in the adapter's data.
				if (position == 0) {
					// Clears this user's new-notice flag and tells other subscribers before
					// opening the notice list, then redraws the list so the row reflects the
					// cleared flag.
					PreferenceHelper.saveBoolean(getActivity(), "is_new_notice" + MCRPStudentApplication.getCurrentUserId(), false);
					EventBus.getDefault().post("cleannotice");
					adapter.notifyDataSetChanged();
					intent = new Intent(getActivity(), CampusNotificationActivity.class);
				} else {
					intent = new Intent(getActivity(), Chat.class);
					intent.putExtra("contact", (Contact) adapter.getItem(position - 1));
				}
				startActivity(intent);
				MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			}
		});
		// 校园通知行的内容由 SchoolMessage 事件带来
		MCRPStudentApplication.getInstance().requestRecentNotices();
		// 不指定会话连接聊天服务：收到所有会话的消息
		chatConnection = new ChatConnection(getActivity());
		// The listener is attached only in onDone, so messages that arrive before the connection
		// completes do not trigger a refresh.
		chatConnection.connect(0, null, new DoneCallback() {
			@Override
			public void onDone() {
				chatConnection.setMessageListener(messageListener);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/** 从聊天记录重新读出会话（还有未读消息的会话也列出），并更新主界面的未读提示 */
	public void refresh() {
		// refresh() is public and is also reached from onHiddenChanged, so it can run before
		// onActivityCreated builds the adapter; in that case it does nothing.
		if (adapter == null) {
			return;
		}
		String myKid = MCRPStudentApplication.getInstance().getStoreKid();
		ChatMessageStorage storage = MCRPStudentApplication.getInstance().getChatMessageStorage();
		List<KMessage> lastMsgs = new ArrayList<KMessage>(storage.loadLastMessages(myKid));
		// Each conversation with a positive unread count also adds a message from loadMessages, so
		// it is listed even when the last-message set lacks it.
		for (UnreadItem item : storage.getAllUnreadCount(myKid)) {
			if (item.count > 0) {
				lastMsgs.addAll(storage.loadMessages(myKid, item.buddy, item.groupid, 0, 1));
			}
		}
		int unread = 0;
		Set<String> kids = new HashSet<String>();
		for (KMessage msg : lastMsgs) {
			int groupId = msg.getGroupId();
			// A group message keys on an underscore plus the group id, so group 12 gives "_12". A
			// one-to-one message keys on the other party: the receiver when this user sent it, and
			// the sender otherwise.
			String kid = groupId > 0 ? "_" + groupId : msg.m_bSendOut ? msg.getDesKid() : msg.getSrcKid();
			// The set keeps only the first message seen for each key. Store results come before
			// the unread additions, so a conversation found by both keeps its last-message entry.
			if (!kids.add(kid)) {
				continue;
			}
			Contact contact = new Contact(kid, groupId);
			contact.setLastMsg(msg.getMsgBody());
			contact.setLastMsgType(msg.getMsgType());
			contact.setLastMsgDate(msg.getMsgTime() / 1000); // 微秒 -> 毫秒
			contact.setUnreadMsg(storage.getUnreadCount(myKid, kid, groupId));
			contact.setTop(storage.isMessageTop(myKid, kid, groupId));
			unread += contact.getUnreadMsg();
			adapter.updateContact(contact);
		}
		// Rows for conversations no longer present are dropped; an empty result is passed on as
		// null.
		adapter.removeContactsNotIn(lastMsgs.isEmpty() ? null : lastMsgs);
		if (getActivity() instanceof MCRPStudentMainActivity) {
			((MCRPStudentMainActivity) getActivity()).setTipCount(0, unread);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			EventBus.getDefault().unregister(adapter);
		}
		if (chatConnection != null) {
			chatConnection.disconnect();
		}
	}
}
