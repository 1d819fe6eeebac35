/*
 * Keeps the current user's exam and task reminders in memory and, once a minute, posts a
 * notification for each reminder whose time falls within its advance window. Starting the service
 * fills the list from the user database. Bound clients get the running instance through the binder
 * and keep the list in step with addRemind, updateRemind and removeRemind. A time-tick receiver,
 * registered in onCreate and removed in onDestroy, drives checkReminders, which builds the text,
 * marks the reminder as done in the database and notifies.
 */
package com.dorbelor.pm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dorbelor.pm.activity.ExamRemindActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ExamRemind;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @ClassName: ExamRemindService 
 * @Description: 考试/事务提醒服务 
 *
 */
public class ExamRemindService extends Service {

	private NotificationManager notificationManager;

	private String logTag = "ExamRemindService";

	/**
	 * 
	 * @ClassName: ExamRemindBinder 
	 * @Description: 绑定类 
	 *
	 */
	public class ExamRemindBinder extends Binder {
		/**
		 * Gives bound clients this same service object, so their add, update and remove calls
		 * change the list that the tick check reads.
		 */
		public ExamRemindService getService() {
			return ExamRemindService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ExamRemindBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "onCreate");
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_TIME_TICK);
		// ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code,
		// which sets how often reminders are checked.
		registerReceiver(timeTickReceiver, mFilter);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	//提醒项目集合
	private List<ExamRemind> remindList = new ArrayList<ExamRemind>();

	/**
	 * 
	 * @Title: loadReminds 
	 * @Description: 加载提醒项 
	 * @return void
	 */
	private void loadReminds() {
		// Loads only while the list is empty, so repeated start commands don't add the same
		// reminders twice.
		if (remindList.size() == 0) {
			try {
				List<ExamRemind> remindLoads = MCRPStudentApplication.getUserDb()
						.findAll(Selector.from(ExamRemind.class).where("ownerid", "=",
								MCRPStudentApplication.getCurrentUserId()).orderBy("id", true));
				if (remindLoads != null && remindLoads.size() > 0)
					remindList.addAll(remindLoads);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		loadReminds();
		return START_STICKY;
	}

	/**
	 * 
	 * @Title: addRemind 
	 * @Description: 新增内存提醒 
	 * @param mExamRemind
	 * @return void
	 */
	public void addRemind(ExamRemind mExamRemind) {
		remindList.add(mExamRemind);
	}

	/**
	 * 
	 * @Title: updateRemind 
	 * @Description: 更新内存提醒 
	 * @param mExamRemind
	 * @return void
	 */
	public void updateRemind(ExamRemind mExamRemind) {
		for (ExamRemind m : remindList) {
			// Matches by id, not by object; the new object is appended at the end, and nothing is
			// added when no id matches.
			if (m.id == mExamRemind.id) {
				remindList.remove(m);
				remindList.add(mExamRemind);
				// The break must follow the removal, because the for-each would throw
				// ConcurrentModificationException on the changed list.
				break;
			}
		}
	}

	/**
	 * 
	 * @Title: removeRemind 
	 * @Description: 删除内存提醒 
	 * @param mExamRemind
	 * @return void
	 */
	public void removeRemind(ExamRemind mExamRemind) {
		for (ExamRemind m : remindList) {
			if (m.id == mExamRemind.id) {
				remindList.remove(m);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy");
		notificationManager.cancelAll();
		unregisterReceiver(timeTickReceiver);
	}

	/**
	 * 每分钟检查提醒
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkReminders();
		}
	};

	/**
	 * The window before the reminder time in which it fires, shared by buildRemindContent and
	 * checkReminders; -1 means not yet set.
	 */
	private long remindAdvanceMillis = -1;

	private String notifyContent;

	/**
	 * 
	 * @Title: checkReminders 
	 * @Description: 检查提醒 
	 * @return void
	 */
	private void checkReminders() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date now = new Date();
		try {
			for (ExamRemind remind : remindList) {
				if (!"不提醒".equals(remind.remindType.trim())
						&& !remind.hasRemind) {
					Date date = sf.parse(remind.remindDate);
					buildRemindContent(remind);
					// Only the one-hour, one-day and one-week types set the window; any other type
					// keeps the value left by an earlier reminder, or -1 before any.
					if (remindAdvanceMillis != -1) {
						// For a one-hour reminder at 10:00, a tick at 09:00 gives 3,600,000 ms and
						// fires; a tick at 08:59 gives 3,660,000 ms and waits.
						if (((date.getTime() - now.getTime()) > 0)
								&& ((date.getTime() - now.getTime()) <= remindAdvanceMillis)) {
							// The reminder is marked and saved before notifying, so later ticks
							// skip it.
							remind.hasRemind = true;
							MCRPStudentApplication.getUserDb().update(remind);
							showNotification(R.drawable.ic_launcher, "事务提醒",
									notifyContent, remind);
						}
					}
				}
			}
		} catch (Exception e) {
			// Because the catch is outside the loop, one bad date string or database failure ends
			// this check for the remaining reminders until the next tick.
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: buildRemindContent 
	 * @Description: 生成提醒信息 
	 * @param remind
	 * @return void
	 */
	private void buildRemindContent(ExamRemind remind) {
		if ("提前一小时".equals(remind.remindType.trim()))
			remindAdvanceMillis = 60 * 60 * 1000;
		else if ("提前一天".equals(remind.remindType.trim()))
			remindAdvanceMillis = 24 * 60 * 60 * 1000;
		else if ("提前一周".equals(remind.remindType.trim()))
			remindAdvanceMillis = 24 * 60 * 60 * 1000 * 7;
		if (remind.type == 0) {
			notifyContent = "您的" + '"' + remind.remindContent + "-考试" + '"';
		} else {
			notifyContent = "您的" + '"' + remind.remindContent + "-事务" + '"';
		}
		notifyContent += "马上要到了,时间为" + '"' + remind.remindDate + '"';
		if (!"".equals(remind.remindWhere.trim())) {
			notifyContent += ";地址为" + '"' + remind.remindWhere.trim() + '"'
					+ ",请注意!";
		} else {
			notifyContent += ",请注意!";
		}

	}

	/**
	 * 
	 * @Title: showNotification 
	 * @Description: 显示通知 
	 * @param iconId
	 * @param contentTitle
	 * @param contentText
	 * @param remind
	 * @return void
	 */
	private void showNotification(int iconId, String contentTitle,
			String contentText, ExamRemind remind) {
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(iconId, contentTitle,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		Intent i = new Intent(this, ExamRemindActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same pending
		// intent, which opens the reminder activity.
		PendingIntent pending = PendingIntent
				.getActivity(ExamRemindService.this, 0, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
		notification
				.setLatestEventInfo(this, contentTitle, contentText, pending);
		//用id作为通知的唯一键值
		notificationManager.notify(remind.id, notification);
	}

}
