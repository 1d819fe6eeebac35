/*
 * Contact record that serves both as a fastjson object and as an xUtils row in the Friend table.
 * Each persisted field pairs a @JSONField name with a @Column name, and plain getters and setters
 * expose it, so fastjson binds through the accessors. The local key _id is kept out of JSON in
 * both directions. msgNotice is only kept out of outgoing JSON, so server data and local-only
 * flags share one object.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 联系人
 */
@Table(name = "Friend")
public class Friend implements Serializable {
	/**
	 * Fixed serialization version, so stored Friend objects stay readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 5740819207659324450L;
	/**
	 * Local row key only: fastjson neither reads nor writes it, so no server value can overwrite
	 * it.
	 */
	@JSONField(deserialize = false, name = "_id", serialize = false)
	@Column(column = "_id")
	@Id
	protected long _id;
	@JSONField(name = "ownerid")
	@Column(column = "ownerid")
	private long ownerid;
	@JSONField(name = "nhvaid")
	@Column(column = "nhvaid")
	private String nhvaid;
	@JSONField(name = "birth")
	@Column(column = "birth")
	private String birth;
	@JSONField(name = "name")
	@Column(column = "name")
	private String name;
	@JSONField(name = "icon")
	@Column(column = "icon")
	private String icon;
	@JSONField(name = "deptname")
	@Column(column = "deptname")
	private String deptname;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
	}

	public String getNhvaid() {
		return nhvaid;
	}

	public void setNhvaid(String nhvaid) {
		this.nhvaid = nhvaid;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	@JSONField(name = "address")
	@Column(column = "address")
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@JSONField(name = "sortLetter")
	@Column(column = "sortLetter")
	/**
	 * 姓名的首个字母
	 */
	private String sortLetter;

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	/**
	 * Skipped when writing JSON but still filled when reading it; it defaults to true, so a Friend
	 * built without this value has notices on.
	 */
	@JSONField(serialize = false)
	@Column(column = "msgNotice")
	private boolean msgNotice = true;

	public boolean isMsgNotice() {
		return msgNotice;
	}

	public void setMsgNotice(boolean msgNotice) {
		this.msgNotice = msgNotice;
	}

	@Column(column = "flagatten")
	private int flagatten;

	public int getFlagatten() {
		return flagatten;
	}

	public void setFlagatten(int flagatten) {
		this.flagatten = flagatten;
	}

	@Column(column = "sheflagatten")
	private int sheflagatten;

	public int getSheflagatten() {
		return sheflagatten;
	}

	public void setSheflagatten(int sheflagatten) {
		this.sheflagatten = sheflagatten;
	}

	/**
	 * Defaults to 0, so a payload that omits isFriend yields a non-friend.
	 */
	@JSONField(name = "isFriend")
	@Column(column = "isFriend")
	protected int isFriend = 0;// 0:不是好友；1:是好友

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

}
