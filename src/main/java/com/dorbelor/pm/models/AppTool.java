/*
 * Plain holder for one home-screen tool: its label, its icon resource and the screen to open.
 */
package com.dorbelor.pm.models;

/**
 * 首页的工具快捷方式：名称、图标、打开的界面
 */
public class AppTool {
	private String name;
	private int icon;
	/**
	 * A raw Class; nothing here checks what kind of class is stored.
	 */
	private Class activity;

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public int getIcon() { return icon; }

	public void setIcon(int icon) { this.icon = icon; }

	public Class getActivity() { return activity; }

	public void setActivity(Class activity) { this.activity = activity; }
}
