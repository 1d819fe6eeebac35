/*
 * Name and code pair for one school, with plain getters and setters.
 */
package com.dorbelor.pm.models;

/**
 * 学校（dcode 为学校代码，登录账号的前缀）
 */
public class SchoolInfo {
	private String name;
	private String dcode;

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getDcode() { return dcode; }

	public void setDcode(String dcode) { this.dcode = dcode; }
}
