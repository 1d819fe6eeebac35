/*
 * Turns every broadcast delivered to this receiver into one call to BaseService.sendHeartBeat,
 * without reading the intent or the context.
 */
package cn.zenlatra.kmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 心跳闹钟（"KMsgHeartBeat"，每 2 分钟）的接收者
 */
public class HeartBeatReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BaseService.sendHeartBeat();
	}
}
