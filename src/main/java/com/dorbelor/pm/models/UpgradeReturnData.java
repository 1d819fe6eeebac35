/*
 * Holds what the server returns about a newer app version: an int version, a url and an int
 * methods value, stored without checks.
 */
package com.dorbelor.pm.models;

/**
 * 新版本信息
 */
public class UpgradeReturnData {
	private int version;
	private String url;
	private int methods;

	public int getVersion() { return version; }

	public void setVersion(int version) { this.version = version; }

	public String getUrl() { return url; }

	public void setUrl(String url) { this.url = url; }

	public int getMethods() { return methods; }

	public void setMethods(int methods) { this.methods = methods; }
}
