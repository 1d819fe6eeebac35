/*
 * Data holder for a circle. xUtils maps it to the local Circle table, one column per field, and it
 * can also go through Java serialization. The getters and setters only read and write fields;
 * nothing here checks the coded int fields against the values noted beside them.
 */
package com.dorbelor.pm.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 圈子（社团）
 */
@Table(name = "Circle")
public class Circle implements Serializable {
	/**
	 * A fixed serial version keeps instances serialized earlier readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * _id is the local table key and is separate from the id column. This class has no accessor
	 * for it, so here only the database mapping reads or sets it.
	 */
	@Id
	@Column(column = "_id")
	protected long _id;
	@Column(column = "id")
	private long id;
	@Column(column = "name")
	private String name;
	@Column(column = "type")
	private int type;
	@Column(column = "icon")
	private String icon;
	@Column(column = "notice")
	private String notice;// 公告
	@Column(column = "local")
	private String local;// 所在城市
	/**
	 * Longitude and latitude are floats, which hold about seven significant digits.
	 */
	@Column(column = "lng")
	private float lng;
	@Column(column = "lat")
	private float lat;
	@Column(column = "coords")
	private String coords;// 指导老师
	@Column(column = "joinstatus")
	private int joinstatus;// 加入是否需要审核 0:否 1:是
	@Column(column = "belong")
	private int belong;// -1:待审核 0:成员 1:管理员 2:创建者 3:未加入
	@Column(column = "checkpass")
	private int checkpass;// 成员数
	@Column(column = "groupid")
	private int groupid;// 聊天室群号
	@Column(column = "noticecount")
	private int noticecount;// 帖子数
	@Column(column = "username")
	private String username;// 创建者

	public long getId() { return id; }

	public void setId(long id) { this.id = id; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public int getType() { return type; }

	public void setType(int type) { this.type = type; }

	public String getIcon() { return icon; }

	public void setIcon(String icon) { this.icon = icon; }

	public String getNotice() { return notice; }

	public void setNotice(String notice) { this.notice = notice; }

	public String getLocal() { return local; }

	public void setLocal(String local) { this.local = local; }

	public float getLng() { return lng; }

	public void setLng(float lng) { this.lng = lng; }

	public float getLat() { return lat; }

	public void setLat(float lat) { this.lat = lat; }

	public String getCoords() { return coords; }

	public void setCoords(String coords) { this.coords = coords; }

	public int getJoinstatus() { return joinstatus; }

	public void setJoinstatus(int joinstatus) { this.joinstatus = joinstatus; }

	public int getBelong() { return belong; }

	public void setBelong(int belong) { this.belong = belong; }

	public int getCheckpass() { return checkpass; }

	public void setCheckpass(int checkpass) { this.checkpass = checkpass; }

	public int getGroupid() { return groupid; }

	public void setGroupid(int groupid) { this.groupid = groupid; }

	public int getNoticecount() { return noticecount; }

	public void setNoticecount(int noticecount) { this.noticecount = noticecount; }

	public String getUsername() { return username; }

	public void setUsername(String username) { this.username = username; }
}
