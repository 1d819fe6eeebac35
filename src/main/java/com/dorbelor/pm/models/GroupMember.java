/*
 * Adds the group id to what Friend holds. xUtils maps it to its own GroupMember table.
 */
package com.dorbelor.pm.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 群成员（联系人字段 + 所在群）
 */
@Table(name = "GroupMember")
public class GroupMember extends Friend {
	private static final long serialVersionUID = 1L;
	@Column(column = "groupid")
	private int groupid;

	public int getGroupid() { return groupid; }

	public void setGroupid(int groupid) { this.groupid = groupid; }
}
