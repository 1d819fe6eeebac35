/*
 * Name and code pair, set once in the constructor; it has no setters.
 */
package com.dorbelor.pm.models;

/**
 * 提交给服务器的已选工具 {name, code}
 */
public class BaseAppTool {
	private String name;
	private String code;

	public BaseAppTool(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() { return name; }

	public String getCode() { return code; }
}
