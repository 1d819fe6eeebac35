/*
 * Immutable notification settings built with the nested fluent Builder. Each setter stores one
 * value and returns the builder so calls can be chained. build passes the builder to the private
 * constructor, which copies every field. Any value not set keeps its default: sound and vibration
 * on, the launcher icon, DEFAULT_ALL, a green LED, FLAG_AUTO_CANCEL and the system default
 * notification sound.
 */
package cn.zenlatra.login;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;

import cn.zenlatra.R;

/**
 * 通知栏配置信息
 * 
 */
public final class NotificationConfig {
	private final boolean soundEnabled;
	private final boolean vibrateEnabled;
	private final int icon;
	private final Bitmap largeIcon;

	private final int defaults;// 默认参数, Notification.DEFAULT_LIGHTS | Notification.DEFAULT_ALL
	private final int ledColor;
	private final int ledOnMs;
	private final int ledOffMs;

	private final int flags;// 标记 Notification.FLAG_ONGOING_EVENT
	private final Uri sound;

	/**
	 * Fields are copied one by one, so changing the builder after build leaves this config as it
	 * was. largeIcon and sound are shared by reference.
	 */
	private NotificationConfig(Builder builder) {
		soundEnabled = builder.soundEnabled;
		vibrateEnabled = builder.vibrateEnabled;
		icon = builder.icon;
		largeIcon = builder.largeIcon;
		defaults = builder.defaults;
		ledColor = builder.ledColor;
		flags = builder.flags;
		sound = builder.sound;
		ledOnMs = builder.ledOnMs;
		ledOffMs = builder.ledOffMs;
	}

	public static class Builder {
		private boolean soundEnabled = true;
		private boolean vibrateEnabled = true;
		private Bitmap largeIcon = null;
		private int icon = R.drawable.ic_launcher;

		private int defaults = Notification.DEFAULT_ALL;

		private int ledColor = Color.GREEN;
		private int flags = Notification.FLAG_AUTO_CANCEL;

		private Uri sound = Settings.System.DEFAULT_NOTIFICATION_URI;

		/**
		 * LED on and off durations in milliseconds, giving one second lit then one second dark.
		 */
		private int ledOnMs = 1000;
		private int ledOffMs = 1000;

		/**
		 * This flag is kept apart from defaults and sound. Passing false does not clear the
		 * DEFAULT_SOUND bit in defaults.
		 */
		public Builder setSoundEnabled(boolean isVoice) {
			this.soundEnabled = isVoice;
			return this;
		}

		public Builder setVibrateEnabled(boolean isVibrate) {
			this.vibrateEnabled = isVibrate;
			return this;
		}

		/**
		 * 设置通知栏小图标
		 */
		public Builder setIcon(int notificationIcon) {
			this.icon = notificationIcon;
			return this;
		}

		/**
		 * 设置默认参数 建议使用
		 * <ul>
		 * <li>{@link Notification#DEFAULT_VIBRATE}
		 * <li>{@link Notification#DEFAULT_SOUND}
		 * <li>{@link Notification#DEFAULT_ALL}
		 * </ul>
		 * 
		 * @param notificationDefaluts
		 *            {@link Notification#defaults}
		 */
		public Builder setDefaults(int notificationDefaluts) {
			// The value replaces DEFAULT_ALL rather than adding to it. To combine options, OR them
			// first, e.g. DEFAULT_SOUND | DEFAULT_VIBRATE.
			this.defaults = notificationDefaluts;
			return this;
		}

		/**
		 * 设置指示灯颜色
		 */
		public Builder setLedColor(int notificationLedARGB) {
			this.ledColor = notificationLedARGB;
			return this;
		}

		/**
		 * 设置通知栏标记 建议使用
		 * <ul>
		 * <li>{@link Notification#FLAG_SHOW_LIGHTS}
		 * <li>{@link Notification#FLAG_ONGOING_EVENT}
		 * <li>{@link Notification#FLAG_INSISTENT}
		 * </ul>
		 * 
		 * @param notificationFlags
		 *            {@link Notification#flags}
		 */
		public Builder setFlags(int notificationFlags) {
			// This replaces FLAG_AUTO_CANCEL. To keep it, pass FLAG_AUTO_CANCEL |
			// FLAG_ONGOING_EVENT.
			this.flags = notificationFlags;
			return this;
		}

		/**
		 * 设置通知栏声音 建议使用uri = RingtoneManager.getDefaultUri(Type);
		 * 
		 * @param notificationSound
		 *            {@link Notification#sound}
		 */
		public Builder setSound(Uri notificationSound) {
			this.sound = notificationSound;
			return this;
		}

		public NotificationConfig build() {
			return new NotificationConfig(this);
		}
	}
}
