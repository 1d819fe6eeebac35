/*
 * Keeps one global, mutable string in a static field that any code can read or replace.
 */
package cn.zenlatra.config;

public class SessionHolder {
	public static String current = "";
}
