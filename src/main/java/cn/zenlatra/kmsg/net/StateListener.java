/*
 * An empty listener with a no-argument constructor and no state.
 */
package cn.zenlatra.kmsg.net;

public class StateListener {

	
	public StateListener(){

	}

}
