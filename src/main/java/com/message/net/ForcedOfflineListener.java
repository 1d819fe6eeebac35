/*
 * Callbacks for a forced-offline notice for a uid, and for a group member being removed.
 */
package com.message.net;

public interface ForcedOfflineListener {
	public boolean ForcedOfflineCome(int appId4, int uid);

	public boolean DelGroupMemberCome(int appId4, int groupId, long createUid, long noticeUid);
}
