/*
 * Holds one department or organization contact: a long did, a name and an icon string,
 * Serializable with a fixed version id.
 */
package com.dorbelor.pm.models;

import java.io.Serializable;

/**
 * 部门（组织）联系人
 */
public class Team implements Serializable {
	private static final long serialVersionUID = 1L;
	private long did;
	private String name;
	private String icon;

	public long getDid() { return did; }

	public void setDid(long did) { this.did = did; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getIcon() { return icon; }

	public void setIcon(String icon) { this.icon = icon; }
}
