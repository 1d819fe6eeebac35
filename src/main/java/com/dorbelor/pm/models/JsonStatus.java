/*
 * Serves two roles. It holds the status and message that every response carries, which the
 * response classes extending it inherit. It is also a row of the local JsonStatus table that
 * xUtils maps, keyed by _id and holding a cmd string with its timestamp.
 */
package com.dorbelor.pm.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 接口返回的公共部分 {status, message}；同时是本地表：每个请求(cmd)上次同步的时间戳
 */
@Table(name = "JsonStatus")
public class JsonStatus {
	@Id
	@Column(column = "_id")
	protected long _id;
	/**
	 * cmd has a setter but no getter in this class.
	 */
	@Column(column = "cmd")
	private String cmd;
	@Column(column = "status")
	private String status;
	@Column(column = "message")
	private String message;
	/**
	 * A plain long; nothing here fills it from the clock or checks whether it is newer.
	 */
	@Column(column = "timeStamp")
	private long timeStamp;

	public void setCmd(String cmd) { this.cmd = cmd; }

	public String getStatus() { return status; }

	public void setStatus(String status) { this.status = status; }

	public String getMessage() { return message; }

	public void setMessage(String message) { this.message = message; }

	public long getTimeStamp() { return timeStamp; }

	public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
}
