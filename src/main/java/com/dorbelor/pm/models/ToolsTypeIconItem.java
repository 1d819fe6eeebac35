/*
 * Models one cell of a grouped grid; header and section tell which group the cell belongs to. One
 * constructor fills an id for filter items, the other a code and an int icon for tool items;
 * whichever fields a constructor skips stay null or zero.
 */
package com.dorbelor.pm.models;

/**
 * 分组网格的一项：组名(header)、组号(section)、名称，及工具的 code/图标或筛选项的 id
 */
public class ToolsTypeIconItem {
	private String header;
	private int section;
	private String name;
	private int id;
	private String code;
	private int icon;

	/**
	 * Leaves every field at its default, for callers that fill name, id and section through the
	 * setters.
	 */
	public ToolsTypeIconItem() {
	}

	public ToolsTypeIconItem(String header, String name, int id, int section) {
		this.header = header;
		this.name = name;
		this.id = id;
		this.section = section;
	}

	public ToolsTypeIconItem(String header, String name, String code, int icon, int section) {
		this.header = header;
		this.name = name;
		this.code = code;
		this.icon = icon;
		this.section = section;
	}

	public String getHeader() { return header; }

	public int getSection() { return section; }

	public void setSection(int section) { this.section = section; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public String getCode() { return code; }

	public int getIcon() { return icon; }
}
