/*
 * Delivers a batch of group messages, whether the batch was pushed, and an unread count.
 */
package com.message.net;

import cn.zenlatra.kmsg.service.GroupMsgList;

public interface GroupMsgListener {
	public boolean GroupLeaveMsgIn(GroupMsgList msgs, boolean isPush, int unreadCount);
}
