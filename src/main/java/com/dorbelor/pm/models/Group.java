/*
 * Joined-group record used both as a fastjson object and as an xUtils row in the GroupInfo table.
 * Each field pairs a @JSONField name with a @Column name and is reached through getters and
 * setters. Two ids coexist: _id is the local key hidden from JSON, while id carries the server
 * value, which is why set_id is closed to deserialization. memberTxIdList is local-only, while
 * sortLetters and msgNotice are read from JSON but never written to it.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 加入小组Bean
 */
@Table(name = "GroupInfo")
public class Group implements Serializable {

	/**
	 * Named int values 0 to 3; the type field below defaults to 0, the same value as Type_Zero.
	 */
	public final static int Type_Zero = 0;
	public final static int Type_One = 1;
	public final static int Type_Two = 2;
	public final static int Type_Three = 3;
	private static final long serialVersionUID = 1056947582471739268L;
	/**
	 * Local row key, excluded from JSON in both directions; the server's identifier arrives in id
	 * instead.
	 */
	@JSONField(deserialize = false, name = "_id", serialize = false)
	@Column(column = "_id")
	@Id
	private long _id;
	@JSONField(name = "id")
	@Column(column = "id")
	private int id;
	/**
	 * String fields start as empty text, so their getters return "" rather than null when JSON
	 * omits the key; barcode has no default and stays null.
	 */
	@JSONField(name = "name")
	@Column(column = "name")
	private String name = "";
	@JSONField(name = "username")
	@Column(column = "username")
	private String username = "";
	@JSONField(name = "ownerid")
	@Column(column = "ownerid")
	private long ownerid;
	@JSONField(name = "createtime")
	@Column(column = "createtime")
	private String createtime = "";
	@JSONField(name = "updatetime")
	@Column(column = "updatetime")
	private String updatetime = "";
	@JSONField(name = "type")
	@Column(column = "type")
	private int type = 0;
	@JSONField(name = "barcode")
	@Column(column = "barcode")
	private String barcode;
	@JSONField(name = "size")
	@Column(column = "size")
	private int size = 0;
	@JSONField(name = "synopsis")
	@Column(column = "synopsis")
	private String synopsis = "";
	@JSONField(name = "icon")
	@Column(column = "icon")
	private String icon = "";
	@JSONField(name = "status")
	@Column(column = "status")
	private int status = 0;
	/**
	 * Stored only in the local table: fastjson neither reads nor writes it.
	 */
	@JSONField(deserialize = false, serialize = false)
	@Column(column = "memberTxIdList")
	private String memberTxIdList = "";
	/**
	 * Persisted and readable from JSON but never written out; msgNotice below works the same way
	 * and defaults to true.
	 */
	@JSONField(serialize = false)
	@Column(column = "sortLetters")
	/**
	 * 名称的首个字母
	 */
	private String sortLetters = "";
	@JSONField(serialize = false)
	@Column(column = "msgNotice")
	private boolean msgNotice = true;

	public long get_id() {
		return _id;
	}

	@JSONField(deserialize = false) // 否则 fastjson 也把 "id" 映射到此方法，与 setId 谁生效取决于方法顺序
	public void set_id(long _id) {
		this._id = _id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMemberTxIdList() {
		return memberTxIdList;
	}

	public void setMemberTxIdList(String memberTxIdList) {
		this.memberTxIdList = memberTxIdList;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isMsgNotice() {
		return msgNotice;
	}

	public void setMsgNotice(boolean msgNotice) {
		this.msgNotice = msgNotice;
	}

}
