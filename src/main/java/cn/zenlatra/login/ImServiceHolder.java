/*
 * Keeps the application and a service class in static fields set by init. init also obtains the
 * ConnectKMsgObject instance and the default ZLog for that application. Both getters return null
 * until init has run.
 */
package cn.zenlatra.login;

import android.app.Application;

import cn.zenlatra.kmsg.utils.ZLog;

import com.message.kmsg.ConnectKMsgObject;

public class ImServiceHolder {
	private static Application application;
	private static Class<?> imecServiceClass;

	private static ConnectKMsgObject connectObject;

	public static void init(Application application, Class<?> imecService) {
		ImServiceHolder.application = application;
		imecServiceClass = imecService;
		connectObject = ConnectKMsgObject.getInstance(application);
		ZLog.getDefaultLog(application);
	}

	public static Class<?> getImecServiceClass() {
		return imecServiceClass;
	}

	public static Application getApplication() {
		return application;
	}
}
