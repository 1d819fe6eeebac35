/*
 * Carries one off-campus module entry: a numeric id, a display name and an icon string. It is
 * Serializable with a fixed version id, so saved or passed copies stay compatible while the fields
 * are unchanged.
 */
package com.dorbelor.pm.models;

import java.io.Serializable;

/**
 * 校外版块
 */
public class SchoolModuleInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int moduleId;
	private String name;
	private String icon;

	public int getModuleId() { return moduleId; }

	public void setModuleId(int moduleId) { this.moduleId = moduleId; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getIcon() { return icon; }

	public void setIcon(String icon) { this.icon = icon; }
}
