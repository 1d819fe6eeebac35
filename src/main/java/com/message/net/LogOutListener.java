/*
 * Reports the result code of a logout for an app id and kid.
 */
package com.message.net;

public interface LogOutListener {
	public boolean LogOutResultCome(int appId4, String kid, int result);
}
