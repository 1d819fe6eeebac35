/*
 * Extends the message service so each incoming notification first runs the parent's handling and
 * then builds a notification setup with vibration, sound, default lights, a green LED and
 * auto-cancel. A handler resets the notifying flag when it receives any message.
 */
package cn.zenlatra.base;

import android.app.Notification;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;

import cn.zenlatra.R;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.login.NotificationConfig;

import com.message.service.Contact;
import com.message.service.KMsgService;
import com.message.service.aidl.IChat;

public class BaseService extends KMsgService{
	private int delayMillis = 3000;
	private boolean notifying;
	/**
	 * Any message delivered here clears notifying, whatever its content; the handler runs on the
	 * thread whose looper was current when the service was created.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			notifying = false;
		};
	};

	public BaseService() {
	}

	@Override
	public void sendNotification(Contact from, IChat chat, KMessage msg) {
		super.sendNotification(from, chat, msg);
        // FLAG_AUTO_CANCEL lets a tapped notification clear itself.
        NotificationConfig notificationConfig = new NotificationConfig.Builder()
        .setVibrateEnabled(true)
        .setSoundEnabled(true)
        .setIcon(R.drawable.ic_launcher)
        .setDefaults(Notification.DEFAULT_LIGHTS)
        .setLedColor(Color.GREEN)
        .setFlags(Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL)
        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        .build();
	}

}
