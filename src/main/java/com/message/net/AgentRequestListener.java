/*
 * Callback for an agent request result, with app id, kid, state code and result text.
 */
package com.message.net;

public interface AgentRequestListener {
	public boolean AgentRequestResultCome(int appId4, String kid, int state, String resultString);
}
