/*
 * Keeps a single shared SQLite database, opened writable through a helper, and offers insert,
 * lookup, delete and update-or-insert methods for five tables: queued command packages, a map from
 * packed UI/app ids to message ids, message states, per-app notification settings and arrived
 * messages. The upsert methods first update the rows matching the key and insert a new row only
 * when no row changed. Single lookups take the newest row by id (ORDER BY id DESC LIMIT 1). Empty
 * results come back as null for lists and objects and as 0 for ids. clearTimeOutDataItems prunes
 * three of the tables by their millisecond "created" stamp.
 */
package cn.zenlatra.kmsg.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.netcall.NDKNotifyPackage;
import cn.zenlatra.kmsg.service.KMessageState;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class KMsgDataStorage {
	/**
	 * Set on the first getInstance call and reused afterwards, so every caller works against the
	 * same open database.
	 */
	private static KMsgDataStorage instance = null;

	/**
	 * Read only in the constructor; changing it after the instance exists has no effect.
	 */
	public String kDBFileName = "tempmsg.db";
	KMsgDataDbHelper dbHelper = null;
	SQLiteDatabase database;

	private KMsgDataStorage(Context context) {
		dbHelper = new KMsgDataDbHelper(context, kDBFileName, null, 1);
		// The database is opened once here and kept open for the life of the singleton; every
		// method below uses this handle.
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Only the first call's context is used; later contexts are ignored because the instance
	 * already exists.
	 */
	public static KMsgDataStorage getInstance(Context context) {
		if (instance == null) {
			instance = new KMsgDataStorage(context);
		}
		return instance;
	}

	// ////////////////////////////////////
	// 删除超时的记录
	// //////////////////////////////
	public void clearTimeOutDataItems() {
		// msgcome中的记录的存活时间为30天
		// msgstate中的数据的存活时间为30天
		// idtable中的数据的存活时间为30天
		final long kTimeOut30Day = 24 * 3600 * 30L * 1000L;
		Date date = new java.util.Date();
		long time = date.getTime();

		// 30 days is 2,592,000,000 ms; for example, if now is 3,000,000,000 the cutoff is
		// 408,000,000, and rows created before it are removed.
		long deletetime = time - kTimeOut30Day;
		{
			String[] args = new String[1];
			args[0] = String.valueOf(deletetime);
			String deleteSQL = "DELETE FROM msgcome where  created < ?";
			// Only msgcome, msgstate and idtable are pruned; cmdtable and apptable rows are kept
			// until they are deleted explicitly.
			database.execSQL(deleteSQL, args);
		}

		{
			String[] args = new String[1];
			args[0] = String.valueOf(deletetime);
			String deleteSQL = "DELETE FROM msgstate where  created < ?";
			database.execSQL(deleteSQL, args);
		}

		{
			String[] args = new String[1];
			args[0] = String.valueOf(deletetime);
			String deleteSQL = "DELETE FROM idtable where  created < ?";
			database.execSQL(deleteSQL, args);
		}
	}

	// ////////////////////////////////////
	// 命令表
	// //////////////////////////////
	public int inserCmdIdTable(NDKNotifyPackage p) {
		Date date = new java.util.Date();
		long time = date.getTime();

		ContentValues cv = new ContentValues();
		cv.put("created", time);
		cv.put("type", p.packageType);
		cv.put("cmd", p.notifyCmd);
		cv.put("pid", p.cmdPackageId);

		// The long notifyParam is stored in the msgid column and read back with getLong in
		// readAllCmdTable.
		cv.put("msgid", p.notifyParam);

		cv.put("appid", p.appId4);
		cv.put("notify", p.notifyStr);
		cv.put("param2", p.paramStr2);

		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and the value is
		// narrowed to int here.
		return (int) database.insert("cmdtable", null, cv);
	}

	public List<NDKNotifyPackage> readAllCmdTable() {

		// The index reads below depend on this column order: id, type, cmd, pid, appid, msgid,
		// notify, param2.
		String findSQL = "SELECT id,type,cmd,pid,appid,msgid,notify ,param2 FROM cmdtable ORDER BY id ";
		String[] args = new String[0];
		Cursor cursor = database.rawQuery(findSQL, args);
		// An empty table gives null rather than an empty list, so callers must check for null.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			ArrayList<NDKNotifyPackage> list = new ArrayList<NDKNotifyPackage>();
			while (cursor.moveToNext()) {
				int rowid = cursor.getInt(0);
				int type = cursor.getInt(1);
				NDKNotifyPackage p = new NDKNotifyPackage(type);
				// Keeps the row id so the caller can later pass it to deleteCmdTableItem.
				p.storeRowId = rowid;
				p.notifyCmd = cursor.getInt(2);
				p.cmdPackageId = cursor.getInt(3);
				p.appId4 = cursor.getInt(4);
				p.notifyParam = cursor.getLong(5);

				p.notifyStr = cursor.getString(6);
				p.paramStr2 = cursor.getString(7);

				list.add(p);
			}
			cursor.close();

			return list;
		}

	}

	/**
	 * Expects the storeRowId of a package returned by readAllCmdTable; an unknown id deletes
	 * nothing.
	 */
	public void deleteCmdTableItem(int rowid) {

		String[] args = new String[1];
		args[0] = String.valueOf(rowid);

		String deleteSQL = "DELETE FROM cmdtable where  id = ?";
		database.execSQL(deleteSQL, args);
	}

	// ////////////////////////////////////
	// 消息ID对照表
	// //////////////////////////////
	public void inserMsgIdTable(int uiId, int appId4, long msgId) {
		Date date = new java.util.Date();
		long time = date.getTime();

		ContentValues cv = new ContentValues();
		cv.put("created", time);

		// Packs uiId into the high 32 bits and appId4 into the low bits; for example uiId 5 and
		// appId4 7 give 21474836480 | 7 = 21474836487.
		long uiid = (long) uiId << 32;
		uiid = uiid | appId4;
		cv.put("uiid", uiid);
		cv.put("msgid", msgId);

		// No uniqueness check, so repeated mappings pile up; the lookups take the newest one by
		// id.
		database.insert("idtable", null, cv);
	}

	public long findUIIdByMsgId(long msgId) {
		String findSQL = "SELECT uiid FROM idtable where msgid=? ORDER BY id DESC LIMIT 1";
		String[] args = new String[1];
		args[0] = String.valueOf(msgId);
		Cursor cursor = database.rawQuery(findSQL, args);
		if (cursor.getCount() == 0) {
			cursor.close();
			// 0 means "not found", so a stored id of 0 cannot be told apart from a missing row.
			return 0L;
		} else {
			if (cursor.moveToNext()) {
				long uiid = cursor.getLong(0);
				cursor.close();
				return uiid;
			}

			cursor.close();
			return 0L;
		}
	}

	/**
	 * The arguments are (appId4, uiId), the reverse of inserMsgIdTable, but the packing matches
	 * it, so both produce the same key.
	 */
	public long findMsgIdByUIID(int appId4, int uiId) {
		long uiid = (long) uiId << 32;
		uiid = uiid | appId4;
		return findMsgIdByUIID(uiid);
	}

	public long findMsgIdByUIID(long uiid) {
		String findSQL = "SELECT msgid FROM idtable where uiid=? ORDER BY id DESC LIMIT 1";
		String[] args = new String[1];
		args[0] = String.valueOf(uiid);
		Cursor cursor = database.rawQuery(findSQL, args);
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0L;
		} else {
			if (cursor.moveToNext()) {
				long msgid = cursor.getLong(0);
				cursor.close();
				return msgid;
			}
			cursor.close();
			return 0L;
		}
	}

	// ////////////////////////////////////
	// 消息状态表
	// //////////////////////////////
	public void updateMsgState(int uiId, int state, int appId4) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);

		Date date = new java.util.Date();
		long time = date.getTime();
		cv.put("created", time);

		String[] args = new String[2];
		args[0] = String.valueOf(uiId);
		args[1] = String.valueOf(appId4);
		try {
			// The state and created columns are overwritten in place, so the 30-day pruning counts
			// from the last state change rather than from the first insert.
			int ret = database.update("msgstate", cv, "uiId = ? AND appid = ?", args);
			if (ret <= 0) {
				// The key columns are added only on the insert path; the update path matches on
				// them through the where clause instead.
				cv.put("uiId", uiId);
				cv.put("appid", appId4);
				database.insert("msgstate", null, cv);
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, so the caller cannot tell whether the state was
			// written.
			e.printStackTrace();
		}
	}

	// ////////////////////////////////////
	// APP版本表、APP提示表
	// //////////////////////////////
	public void updateAppTableItem(int appid, int version, String packageName, String activityName) {
		ContentValues cv = new ContentValues();
		cv.put("package", packageName);
		cv.put("activity", activityName);

		Date date = new java.util.Date();
		long time = date.getTime();
		cv.put("created", time);

		String[] args = new String[2];
		args[0] = String.valueOf(appid);
		args[1] = String.valueOf(version);
		try {
			// The key is appid plus ver, so a new version adds a new row while the rows for older
			// versions remain.
			int ret = database.update("apptable", cv, "appid = ? AND ver = ?", args);
			if (ret <= 0) {
				cv.put("appid", appid);
				cv.put("ver", version);
				database.insert("apptable", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAppTableItemNotifyActivity(int appid, int version, String activity) {
		ContentValues cv = new ContentValues();

		// A null activity is stored as an empty string, which clears the column;
		// updateAppTableItemNotify instead leaves it unchanged.
		if (activity != null) {
			cv.put("activity", activity);
		} else {
			cv.put("activity", "");
		}

		Date date = new java.util.Date();
		long time = date.getTime();
		cv.put("created", time);

		String[] args = new String[2];
		args[0] = String.valueOf(appid);
		args[1] = String.valueOf(version);
		try {
			int ret = database.update("apptable", cv, "appid = ? AND ver = ?", args);
			if (ret <= 0) {
				cv.put("appid", appid);
				cv.put("ver", version);
				database.insert("apptable", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAppTableItemNotify(int appid, int version, int NotifyFlags, int NotfiyDefaults, int smallIconId,
			String activity, String notifyStr, String ringtone) {
		ContentValues cv = new ContentValues();

		// Null activity or notifyStr leaves the existing column value untouched on update, and
		// leaves the column unset on insert.
		if (activity != null) {
			cv.put("activity", activity);
		}
		if (notifyStr != null) {
			cv.put("notifystr", notifyStr);
		}
		// The flag, default and icon values are written on every call, with no null check
		// available for ints.
		cv.put("notfiyflags", NotifyFlags);
		cv.put("notfiydefaults", NotfiyDefaults);
		cv.put("smallicon", smallIconId);
		// A null or empty ringtone keeps whatever ringtone is already stored.
		if (ringtone != null && ringtone.equals("") == false) {
			cv.put("ringtone", ringtone);
		}

		Date date = new java.util.Date();
		long time = date.getTime();
		cv.put("created", time);

		String[] args = new String[2];
		args[0] = String.valueOf(appid);
		args[1] = String.valueOf(version);
		try {
			int ret = database.update("apptable", cv, "appid = ? AND ver = ?", args);
			if (ret <= 0) {
				cv.put("appid", appid);
				cv.put("ver", version);
				database.insert("apptable", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are read in ascending id order and put by appid, so for an app with several versions
	 * the newest row overwrites the older ones in the table.
	 */
	public Hashtable<Integer, AppDescItem> getAllAppDescItem() {
		Hashtable<Integer, AppDescItem> table = new Hashtable<Integer, AppDescItem>();

		String findSQL = "SELECT ver,package,activity,notifystr,notfiyflags,notfiydefaults,smallicon,ringtone ,appid FROM apptable ORDER BY id ";
		String[] args = new String[0];
		Cursor cursor = this.database.rawQuery(findSQL, args);
		// An empty apptable returns null, not an empty Hashtable.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			while (cursor.moveToNext()) {
				int ver = cursor.getInt(0);
				String packageName = cursor.getString(1);
				String activityName = cursor.getString(2);

				String notifyStr = cursor.getString(3);
				int flags = cursor.getInt(4);
				int defaults = cursor.getInt(5);
				int smallIconId = cursor.getInt(6);
				String ringtone = cursor.getString(7);
				int appid = cursor.getInt(8);

				// The positional reads above follow the SELECT list, where appid comes last at
				// index 8.
				AppDescItem app = new AppDescItem(appid, ver, packageName, activityName);
				app.setNotifySetting(flags, defaults, smallIconId, ringtone, notifyStr);

				table.put(appid, app);
			}
			cursor.close();

			return table;
		}
	}

	public AppDescItem findAppDescItem(int appId) {
		// Picks the newest row for the app regardless of version.
		String findSQL = "SELECT ver,package,activity,notifystr,notfiyflags,notfiydefaults,smallicon,ringtone,appid FROM apptable where appid = ? ORDER BY id DESC LIMIT 1";
		String[] args = new String[1];
		args[0] = String.valueOf(appId);
		Cursor cursor = this.database.rawQuery(findSQL, args);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			if (cursor.moveToNext()) {
				int ver = cursor.getInt(0);
				String packageName = cursor.getString(1);
				String activityName = cursor.getString(2);

				String notifyStr = cursor.getString(3);
				int flags = cursor.getInt(4);
				int defaults = cursor.getInt(5);
				int smallIconId = cursor.getInt(6);
				String ringtone = cursor.getString(7);
				int appid = cursor.getInt(8);

				AppDescItem app = new AppDescItem(appid, ver, packageName, activityName);
				app.setNotifySetting(flags, defaults, smallIconId, ringtone, notifyStr);

				cursor.close();
				return app;
			}
			return null;
		}
	}

	public KMessageState findMsgState(int uiId, int appId4) {
		String findSQL = "SELECT state FROM msgstate where uiId = ? AND appid = ? ORDER BY id DESC LIMIT 1";
		String[] args = new String[2];
		args[0] = String.valueOf(uiId);
		args[1] = String.valueOf(appId4);
		// Both msgstate lookups lock on the database object, so they run one at a time with any
		// other code that takes the same lock.
		synchronized (database) {
			Cursor cursor = database.rawQuery(findSQL, args);
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				if (cursor.moveToNext()) {
					int state = cursor.getInt(0);

					KMessageState msgState = new KMessageState(uiId, state, appId4);
					cursor.close();
					return msgState;
				} else {
					cursor.close();
					return null;
				}
			}
		}
	}

	public List<KMessageState> findMsgStateByAppid(int appId4) {
		// Newest rows come first; each row becomes a KMessageState carrying the requested appId4.
		String findSQL = "SELECT uiId,state FROM msgstate where  appid = ? ORDER BY id DESC ";
		String[] args = new String[1];
		args[0] = String.valueOf(appId4);
		synchronized (database) {
			Cursor cursor = database.rawQuery(findSQL, args);
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				List<KMessageState> messages = new ArrayList<KMessageState>();
				while (cursor.moveToNext()) {
					int uiId = cursor.getInt(0);
					int state = cursor.getInt(1);

					KMessageState msgState = new KMessageState(uiId, state, appId4);

					messages.add(msgState);
				}
				cursor.close();
				return messages;
			}
		}
	}

	// ////////////////////////////////////
	// 消息到来表
	// //////////////////////////////
	public long inserMsgComeTable(long msgid, KID to) {
		Date date = new java.util.Date();
		long time = date.getTime();

		ContentValues cv = new ContentValues();
		cv.put("created", time);
		// The app id comes from the target KID, so later lookups by appId find this row.
		cv.put("appid", to.getAppId4());
		cv.put("msgid", msgid);
		// The target is stored in its toString form, so toKidStr passed to the delete and find
		// methods must use that same string.
		cv.put("tokid", to.toString());

		return database.insert("msgcome", null, cv);
	}

	public void deleteMsgComeByAppId(int appId, String toKidStr) {
		// A null toKidStr removes every arrived message for the app, while a non-null value limits
		// the delete to that target.
		if (toKidStr == null) {
			String[] args = new String[1];
			args[0] = String.valueOf(appId);
			String deleteSQL = "DELETE FROM msgcome where  appid = ?";
			database.execSQL(deleteSQL, args);
		} else {
			String deleteSQL = "DELETE FROM msgcome where  appid = ? AND tokid = ?";
			String[] args = new String[2];
			args[0] = String.valueOf(appId);
			args[1] = toKidStr;
			database.execSQL(deleteSQL, args);
		}
	}

	public List<MessgeComeItem> findMsgComeByAppId(int appId, String toKidStr) {
		if (toKidStr == null) {
			// In this branch the target string is read from each row, because rows can belong to
			// different targets.
			String findSQL = "SELECT msgid ,tokid FROM msgcome where  appid = ? ORDER BY id  ";
			String[] args = new String[1];
			args[0] = String.valueOf(appId);
			Cursor cursor = database.rawQuery(findSQL, args);
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				List<MessgeComeItem> msgIds = new ArrayList<MessgeComeItem>();
				while (cursor.moveToNext()) {

					MessgeComeItem item = new MessgeComeItem();
					long msgid = cursor.getLong(0);
					String to = cursor.getString(1);
					item.msgId = msgid;
					item.kid = to;
					item.appId = appId;

					msgIds.add(item);
				}
				cursor.close();
				return msgIds;
			}

		} else {
			String findSQL = "SELECT msgid FROM msgcome where  appid = ? AND tokid = ? ORDER BY id ";
			String[] args = new String[2];
			args[0] = String.valueOf(appId);
			args[1] = toKidStr;

			Cursor cursor = database.rawQuery(findSQL, args);
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				List<MessgeComeItem> msgIds = new ArrayList<MessgeComeItem>();
				while (cursor.moveToNext()) {

					MessgeComeItem item = new MessgeComeItem();
					long msgid = cursor.getLong(0);

					item.msgId = msgid;
					// Here every row already matched toKidStr, so the argument is copied instead
					// of being read from the row.
					item.kid = toKidStr;
					item.appId = appId;
					msgIds.add(item);
				}
				cursor.close();
				return msgIds;
			}

		}
	}
}
