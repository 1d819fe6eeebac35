/*
 * Creates the message service's SQLite tables when the database file is first created. The tables
 * are idtable, msgstate, msgcome, apptable and cmdtable. onUpgrade runs no statements, so raising
 * the version number leaves existing tables as they are.
 */
package cn.zenlatra.kmsg.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Kmsg数据库类，用来管理db数据库表的创建
 * 表明分别包括:
 * 1. msgcome, 包括appId, msgid, tokenid等数据
 * 2. apptable， apptabe存放app的注册appid, 以及notify的点亮方式，ringtone等
 */
public class KMsgDataDbHelper extends SQLiteOpenHelper {

	public KMsgDataDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * 数据库建表命令
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Under SQLite's type affinity rules a LONG column gets NUMERIC affinity, which still
		// stores whole numbers as integers.
		String creattablesql = "CREATE TABLE IF NOT EXISTS idtable (id INTEGER PRIMARY KEY,uiid LONG,msgid LONG,created LONG);";
		db.execSQL(creattablesql);
		creattablesql = "CREATE TABLE IF NOT EXISTS msgstate (id INTEGER PRIMARY KEY,appid INT,uiId INT,state INT,created LONG);";
		db.execSQL(creattablesql);
		creattablesql = "CREATE TABLE IF NOT EXISTS msgcome (id INTEGER PRIMARY KEY,appid INT,msgid LONG,tokid TEXT,created LONG);";
		db.execSQL(creattablesql);
		// Queries must use these exact column names, including notfiyflags and notfiydefaults.
		creattablesql = "CREATE TABLE IF NOT EXISTS apptable (id INTEGER PRIMARY KEY,appid INT,ver INT,package TEXT,activity TEXT,notifystr TEXT,notfiyflags INT,notfiydefaults INT,smallicon INT,ringtone TEXT,created LONG);";
		db.execSQL(creattablesql);
		
		
		// IF NOT EXISTS keeps table creation from failing if a table is already present.
		creattablesql = "CREATE TABLE IF NOT EXISTS cmdtable (id INTEGER PRIMARY KEY,type INT,cmd INT,pid INT,appid INT,msgid LONG,notify TEXT,param2 TEXT,created LONG);";
		db.execSQL(creattablesql);
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}
}
