/*
 * Each group operation has its own callback, carrying the app id, the kid, an int code and result
 * text.
 */
package com.message.net;

/**
 * 群组操作结果的监听器
 */
public interface GroupManagerListener {
	/**
	 * Create is the only callback whose int is a group id. The other six pass a state code in that
	 * position.
	 */
	public boolean CreateGroupResultCome(int appId4, String kid, int groupId, String resultString);

	public boolean DeleteGroupResultCome(int appId4, String kid, int state, String resultString);

	public boolean UpdateGroupResultCome(int appId4, String kid, int state, String resultString);

	public boolean AddGroupMemberResultCome(int appId4, String kid, int state, String resultString);

	public boolean DeleteGroupMemberResultCome(int appId4, String kid, int state, String resultString);

	public boolean GetGroupMemberCome(int appId4, String kid, int state, String resultString);

	public boolean ExitGroupMemberResultCome(int appId4, String kid, int state, String resultString);
}
