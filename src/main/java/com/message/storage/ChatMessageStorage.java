/*
 * Keeps chat data in two SQLite databases: messages, per-conversation unread counts and
 * last-message pointers in one, and ids of received or acknowledged server messages in the other.
 * Conversation lookups go through where() and args(). A single chat is keyed by mykid plus msgkid
 * with groupid 0, and a group by mykid plus groupid, so msgKid may be null in group calls. Writes
 * to unreads and lastmsg go through upsert(), and query() rebuilds KMessage objects by column
 * position in COLUMNS. getInstance() must first be called with a non-null Context.
 */
package com.message.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zenlatra.kmsg.service.KMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用的聊天消息存储：Messages、unreads、lastmsg（ChatMessageDbHelper）和收到的消息 id（ChatMessageComeDbHelper）。
 * 一个会话由 mykid 加对方 msgkid 确定；群组会话由 mykid 加 groupid 确定，其 msgkid 记为 "_<groupid>"。
 * Messages 的 id 即消息的 uiid；created 为微秒。
 */
public class ChatMessageStorage {
	/**
	 * Null until getInstance first receives a non-null context.
	 */
	private static ChatMessageStorage instance = null;

	public String kDBFileName = "chatmessage.db";
	public String kComeDBFileName = "chatmessagecome.db";
	SQLiteDatabase database;
	SQLiteDatabase comeDatabase;
	private Context app; // 创建它的 Application；新进程的 Application 重新打开数据库

	private static final String COLUMNS = "id,mykid,msgkid,type,servermsgid,sendout,encrytype,actiontype,"
			+ "content,url,extendmsg,extenddata,attach,status,groupid,groupSubid,created";

	private ChatMessageStorage(Context context) {
		database = new ChatMessageDbHelper(context, kDBFileName, null, 2).getWritableDatabase();
		comeDatabase = new ChatMessageComeDbHelper(context, kComeDBFileName, null).getWritableDatabase();
	}

	/** context 为 null 时返回已有的实例 */
	public static synchronized ChatMessageStorage getInstance(Context context) {
		// The recorded app is set after construction and compared with the caller's Application
		// context, so passing an Activity or Service of the same Application reuses the instance.
		if (context != null && (instance == null || instance.app != context.getApplicationContext())) {
			instance = new ChatMessageStorage(context.getApplicationContext());
			instance.app = context.getApplicationContext();
		}
		return instance;
	}

	// ////////////////////////////////////
	// 会话条件
	// //////////////////////////////
	private static String where(int groupId) {
		// Group rows match on groupid alone, because a received group message stores its sender in
		// msgkid while a sent one stores "_<groupid>". Single chats also require groupid=0, so
		// group rows with the same msgkid never match.
		return groupId > 0 ? "mykid=? AND groupid=?" : "mykid=? AND msgkid=? AND groupid=0";
	}

	/**
	 * Bind arguments in the order where() expects, then any extra values for appended conditions;
	 * args("a", null, 5, "100") gives ["a","5","100"].
	 */
	private static String[] args(String myKid, String msgKid, int groupId, String... more) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(String.valueOf(myKid));
		list.add(groupId > 0 ? String.valueOf(groupId) : String.valueOf(msgKid));
		Collections.addAll(list, more);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * The key columns are put into cv only for the insert, so an update never rewrites them; cv is
	 * changed in place. A new group row gets msgkid "_<groupid>".
	 */
	private void upsert(String table, String myKid, String msgKid, int groupId, ContentValues cv) {
		if (database.update(table, cv, where(groupId), args(myKid, msgKid, groupId)) == 0) {
			cv.put("mykid", myKid);
			cv.put("msgkid", groupId > 0 ? "_" + groupId : msgKid);
			cv.put("groupid", groupId);
			database.insert(table, null, cv);
		}
	}

	// ////////////////////////////////////
	// 消息表
	// //////////////////////////////
	private ContentValues toValues(KMessage msg, boolean isSend, String myAppStr, int status) {
		ContentValues cv = new ContentValues();
		int groupId = msg.getGroupId();
		cv.put("mykid", isSend ? msg.getSrcKid() : msg.getDesKid());
		cv.put("msgkid", isSend ? (groupId > 0 ? "_" + groupId : msg.getDesKid()) : msg.getSrcKid());
		cv.put("myappstr", myAppStr);
		cv.put("type", msg.getMsgType());
		cv.put("servermsgid", msg.getMsgId());
		cv.put("sendout", isSend ? 1 : 0);
		cv.put("encrytype", msg.getEnryptType());
		cv.put("actiontype", msg.getActionType());
		cv.put("content", msg.getMsgBody());
		cv.put("url", msg.getUrl());
		cv.put("extendmsg", msg.getExtendMsg());
		cv.put("extenddata", msg.getExtends());
		cv.put("attach", msg.getAttachPath());
		cv.put("status", status);
		cv.put("groupid", groupId);
		cv.put("groupSubid", msg.getSubmsgId());
		cv.put("created", msg.getMsgTime());
		cv.put("deleteStatus", 0);
		msg.setSendOut(isSend);
		if (!isSend) { // 发出的消息在收到回执前保持状态 0（发送中），MessageAdapter 据此上传附件
			msg.setStatus(status);
		}
		return cv;
	}

	/** 保存一条消息，返回它的 uiid */
	public int saveMessage(KMessage msg, boolean isSend, String myAppStr, int status) {
		// The insert's row id becomes the uiid, and a failed insert gives -1. The microsecond time
		// is divided by 1000 for the millisecond parameter.
		int uiid = (int) database.insert("Messages", null, toValues(msg, isSend, myAppStr, status));
		if (!isSend) { // 收到的消息成为会话的最后一条（会话列表读 lastmsg）
			updateLastMsg(msg.getDesKid(), msg.getSrcKid(), uiid, msg.getGroupId(), 0, msg.getMsgTime() / 1000, msg.getMsgType());
		}
		return uiid;
	}

	/**
	 * Rewrites every column of the row with id msg.getUIMsgId(), with the same side effects on msg
	 * as saveMessage, but leaves lastmsg untouched.
	 */
	public void updataMessage(KMessage msg, boolean isSend, String myAppStr, int status) {
		database.update("Messages", toValues(msg, isSend, myAppStr, status), "id=?",
				new String[] { String.valueOf(msg.getUIMsgId()) });
	}

	/**
	 * set and where are pasted into the SQL text, so only fixed column lists belong there; values
	 * go through args as bind parameters.
	 */
	private void update(String set, String where, Object... args) {
		database.execSQL("UPDATE Messages SET " + set + " WHERE " + where, args);
	}

	public void updateMessageStatus(int uiid, int status) {
		update("status=?", "id=?", status, uiid);
	}

	public void updateMessageStatusByServerMsgId(long msgId, int status) {
		update("status=?", "servermsgid=?", status, msgId);
	}

	/** 发送结果：msgId 为服务器的消息 id（-1 发送失败，-2 上传失败），time 为服务器时间（微秒，0 不变） */
	public void updateMsgId(int uiid, long msgId, long time, int groupSubid) {
		// With time 0, created keeps its local value, and group pages, which sort by created, keep
		// the message where it was.
		if (time > 0) {
			update("servermsgid=?,created=?,groupSubid=?", "id=?", msgId, time, groupSubid, uiid);
		} else {
			update("servermsgid=?,groupSubid=?", "id=?", msgId, groupSubid, uiid);
		}
	}

	public void updateMessageBody(int uiid, String body) {
		update("content=?", "id=?", body, uiid);
	}

	/**
	 * Indexes follow COLUMNS (0 id … 16 created). sendout decides whether mykid or msgkid becomes
	 * the sender, so a sent group message's receiver is "_<groupid>".
	 */
	private List<KMessage> query(String where, String[] args, String order) {
		Cursor cursor = database.rawQuery("SELECT " + COLUMNS + " FROM Messages WHERE " + where + " ORDER BY " + order, args);
		ArrayList<KMessage> list = new ArrayList<KMessage>();
		while (cursor.moveToNext()) {
			boolean sendOut = cursor.getInt(5) != 0;
			int groupId = cursor.getInt(14);
			String myKid = cursor.getString(1);
			String msgKid = cursor.getString(2);
			KMessage msg = new KMessage(cursor.getInt(3), cursor.getInt(0), sendOut ? myKid : msgKid,
					sendOut ? msgKid : myKid, cursor.getString(8), cursor.getString(9), cursor.getString(10),
					cursor.getInt(7), cursor.getInt(6), cursor.getLong(4), cursor.getLong(16));
			msg.setSendOut(sendOut);
			msg.setExtends(cursor.getBlob(11));
			msg.setAttachPath(cursor.getString(12));
			msg.setStatus(cursor.getInt(13));
			msg.setGroupId(groupId);
			msg.setSubmsgId(cursor.getInt(15));
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	private KMessage queryOne(String where, String[] args, String order) {
		// order must not already hold a LIMIT, since LIMIT 1 is appended.
		List<KMessage> list = query(where, args, order + " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 读取一个会话中早于 from 的 count 条消息（from 为 0 时从最新的读起），按时间先后排列。
	 * 单聊的 from 是 uiid，群聊的 from 是时间（微秒）
	 */
	public List<KMessage> loadMessages(String myKid, String msgKid, int groupId, long from, int count) {
		String where = where(groupId);
		if (from > 0) {
			where += groupId > 0 ? " AND created<?" : " AND id<?";
		}
		String[] args = from > 0 ? args(myKid, msgKid, groupId, String.valueOf(from)) : args(myKid, msgKid, groupId);
		// Rows come newest first and are then reversed. Take a single chat with uiids 1..50, from
		// 0 and count 20: it returns 31..50, and the next page passes from 31 and gets 11..30.
		List<KMessage> list = query(where, args, (groupId > 0 ? "created" : "id") + " DESC LIMIT " + count);
		Collections.reverse(list);
		return list;
	}

	public List<KMessage> loadMessagesGreaterThanRowId(String myKid, int rowId) {
		// Spans every conversation of myKid, oldest uiid first.
		return query("mykid=? AND id>?", new String[] { String.valueOf(myKid), String.valueOf(rowId) }, "id");
	}

	public KMessage loadMessageByServerMsgid(long msgId) {
		// If several rows share the server id, the highest uiid wins; null when none match.
		return queryOne("servermsgid=?", new String[] { String.valueOf(msgId) }, "id DESC");
	}

	/** 找到 operationId 的返回消息（类型 14，内容是 ReturnMessageJson） */
	public KMessage loadReturnMessageByOperationId(long operationId) {
		// The value must be followed by ',' or '}', so operationId 12 does not match content
		// holding 123; the JSON must have no space after the colon.
		String key = "%\"operationId\":" + operationId;
		return queryOne("type=14 AND (content LIKE ? OR content LIKE ?)", new String[] { key + ",%", key + "}%" }, "id DESC");
	}

	public KMessage loadGroupFirstMessage(String myKid, int groupId) {
		// Earliest group message by created; msgKid may be null because args() uses groupId for
		// groups.
		return queryOne(where(groupId), args(myKid, null, groupId), "created");
	}

	/** 消息所在会话的键：对方的 kid，群组为 "_<groupid>" */
	public String loadMessageKid(int uiid) {
		Cursor cursor = database.rawQuery("SELECT msgkid,groupid FROM Messages WHERE id=?", new String[] { String.valueOf(uiid) });
		// Stays null when uiid has no row.
		String kid = null;
		if (cursor.moveToNext()) {
			kid = cursor.getInt(1) > 0 ? "_" + cursor.getInt(1) : cursor.getString(0);
		}
		cursor.close();
		return kid;
	}

	public void deleteMessage(int uiid) {
		database.delete("Messages", "id=?", new String[] { String.valueOf(uiid) });
	}

	public void deleteMessage(String myKid, String msgKid, int groupId) {
		// Removes the conversation's messages only; its unreads and lastmsg rows stay.
		database.delete("Messages", where(groupId), args(myKid, msgKid, groupId));
	}

	public void deleteGroupMessageLessThanTime(String myKid, int groupId, long time) {
		// time is compared with created, so it must use the same microsecond unit.
		database.delete("Messages", where(groupId) + " AND created<?", args(myKid, null, groupId, String.valueOf(time)));
	}

	// ////////////////////////////////////
	// 未读数
	// //////////////////////////////
	public int getUnreadCount(String myKid, String msgKid, int groupId) {
		Cursor cursor = database.rawQuery("SELECT count FROM unreads WHERE " + where(groupId), args(myKid, msgKid, groupId));
		// A conversation without an unreads row counts as 0.
		int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	public ArrayList<UnreadItem> getAllUnreadCount(String myKid) {
		Cursor cursor = database.rawQuery("SELECT msgkid,groupid,count FROM unreads WHERE mykid=?", new String[] { String.valueOf(myKid) });
		ArrayList<UnreadItem> list = new ArrayList<UnreadItem>();
		while (cursor.moveToNext()) {
			UnreadItem item = new UnreadItem();
			// For groups this is "_<groupid>", the key upsert gives new group rows.
			item.buddy = cursor.getString(0);
			item.groupid = cursor.getInt(1);
			item.count = cursor.getInt(2);
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public void updateUnreadCount(String myKid, String msgKid, int groupId, int count) {
		ContentValues cv = new ContentValues();
		cv.put("count", count);
		upsert("unreads", myKid, msgKid, groupId, cv);
	}

	public void updateGroupUnreadCount(String myKid, int groupId, int count) {
		updateUnreadCount(myKid, null, groupId, count);
	}

	// ////////////////////////////////////
	// 会话列表的最后一条消息与置顶
	// //////////////////////////////
	public void updateLastMsg(String myKid, String msgKid, int uiid, int groupId, int flags, long timeMs, int type) {
		ContentValues cv = new ContentValues();
		// Only the uiid is stored, and loadLastMessages finds the message through it, so deleting
		// that message drops the conversation from the list.
		cv.put("uiid", uiid);
		upsert("lastmsg", myKid, msgKid, groupId, cv);
	}

	public void updateLastMsgTop(String myKid, String msgKid, int groupId, boolean top) {
		ContentValues cv = new ContentValues();
		// A row first created here holds only the top flag, and loadLastMessages lists it only
		// after updateLastMsg stores a uiid.
		cv.put("top", top ? 1 : 0);
		upsert("lastmsg", myKid, msgKid, groupId, cv);
	}

	public boolean isMessageTop(String myKid, String msgKid, int groupId) {
		Cursor cursor = database.rawQuery("SELECT top FROM lastmsg WHERE " + where(groupId), args(myKid, msgKid, groupId));
		boolean top = cursor.moveToNext() && cursor.getInt(0) != 0;
		cursor.close();
		return top;
	}

	public void deleteLastMessage(String myKid, String msgKid, int groupId) {
		database.delete("lastmsg", where(groupId), args(myKid, msgKid, groupId));
	}

	/** 会话列表：lastmsg 中每个会话的最后一条消息，新的在前 */
	public List<KMessage> loadLastMessages(String myKid) {
		return query("id IN (SELECT uiid FROM lastmsg WHERE mykid=?)", new String[] { String.valueOf(myKid) }, "created DESC");
	}

	// ////////////////////////////////////
	// 收到的消息 id（去重）与消息状态
	// //////////////////////////////
	private long findMsgIdRow(long msgId, int[] state) {
		// Matches msgid alone, whatever the account, and writes msgstate into state[0]; 0 means no
		// row and leaves state as passed.
		Cursor cursor = comeDatabase.rawQuery("SELECT rowid,msgstate FROM msgidtable WHERE msgid=?", new String[] { String.valueOf(msgId) });
		long row = 0;
		if (cursor.moveToNext()) {
			row = cursor.getLong(0);
			state[0] = cursor.getInt(1);
		}
		cursor.close();
		return row;
	}

	/** 记下收到的消息 id；已经收到过时返回 0 */
	public long InserMsgIdCome(long msgId, String myKid, String msgKid, int groupId, long time) {
		// A failed insert returns -1, not 0.
		if (findMsgIdRow(msgId, new int[1]) > 0) {
			return 0;
		}
		ContentValues cv = new ContentValues();
		cv.put("msgid", msgId);
		cv.put("mykid", myKid);
		cv.put("msgkid", msgKid);
		cv.put("groupid", groupId);
		cv.put("created", time);
		cv.put("msgstate", 0);
		return comeDatabase.insert("msgidtable", null, cv);
	}

	/** 记下已发消息的新状态；状态没有变化（重复的通知）时返回 0 */
	public int UpdateMsgState(long msgId, int uiid, int state) {
		int[] old = new int[1];
		long row = findMsgIdRow(msgId, old);
		ContentValues cv = new ContentValues();
		cv.put("msgstate", state);
		// An unseen msgId is inserted with only msgid, msgstate and created (current time in
		// microseconds), returning 1 on success. A changed state returns the update count, 1 for
		// the single rowid.
		if (row == 0) {
			cv.put("msgid", msgId);
			cv.put("created", System.currentTimeMillis() * 1000);
			return comeDatabase.insert("msgidtable", null, cv) > 0 ? 1 : 0;
		}
		if (old[0] == state) {
			return 0;
		}
		return comeDatabase.update("msgidtable", cv, "rowid=?", new String[] { String.valueOf(row) });
	}
}
