/*
 * Polls for recent campus notices every five minutes: a main-thread Handler reposts the same
 * Runnable after each request. The service returns START_STICKY, so the system may recreate it
 * after killing it.
 */
package com.dorbelor.pm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dorbelor.pm.main.MCRPStudentApplication;

/** 登录后在后台定时查询最新的校园通知(有新通知时应用发出 SchoolMessage 和 "newnotice" 事件),注销时停止 */
public class NoticeService extends Service {
    private static final long PERIOD = 5 * 60 * 1000;
    private final Handler handler = new Handler();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            MCRPStudentApplication.getInstance().requestRecentNotices();
            handler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing first means repeated start commands restart the countdown instead of stacking
        // extra polling loops.
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, PERIOD); // 登录时已查过一次
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
