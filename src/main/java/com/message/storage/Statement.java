package com.message.storage;

// 语句
public class Statement {
	public String table; // 表名
	public String where; // where子句
}
