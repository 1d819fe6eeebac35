/*
 * Callback contract for push events: connection state changes, received messages and opened
 * notifications, each answered with a boolean.
 */
package com.message.kmsg.push;

import android.content.Intent;

import cn.zenlatra.kmsg.service.KMessage;

public interface PushMessageListener {
	public boolean PushConnectStateChange(int connetState);
	public boolean MessageReceived(KMessage message);//是否处理，是否拦 截
	public boolean NotifyOpened(Intent intent);
}
