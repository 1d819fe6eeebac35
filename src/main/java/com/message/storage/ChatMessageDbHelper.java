package com.message.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatMessageDbHelper extends SQLiteOpenHelper{

	public ChatMessageDbHelper(Context context,String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE IF NOT EXISTS Messages (" 
				+ "id INTEGER PRIMARY KEY,"
				+ "mykid TEXT,"
				+ "myappstr TEXT,"
				+ "msgkid TEXT,"
				+ "type INT,"
				+ "servermsgid LONG,"
				+ "sendout INT,"
				+ "encrytype INT,"
				+ "actiontype INT,"
				+ "content TEXT,"
				+ "url TEXT,"
				+ "extendmsg TEXT,"			
				+ "extenddata TEXT,"
				+ "attach TEXT,"
				+ "status INT,"
				+ "groupid INT,"
				+ "groupSubid INT,"
				+ "created LONG,"	
				+ "deleteStatus INT);";
		db.execSQL(createSQL);
		
		createSQL = "CREATE TABLE IF NOT EXISTS Collections (" 
				+ "id INTEGER PRIMARY KEY,"
				+ "mykid TEXT,"
				+ "msgkid TEXT,"
				+ "type INT,"
				+ "encrytype INT,"
				+ "content TEXT,"
				+ "url TEXT,"
				+ "extendmsg TEXT,"			
				+ "extenddata TEXT,"
				+ "attach TEXT,"
				+ "created LONG);";
		db.execSQL(createSQL);
		
		createSQL = "CREATE TABLE IF NOT EXISTS unreads (" 
				+ "id INTEGER PRIMARY KEY,"
				+ "mykid TEXT,"
				+ "msgkid TEXT,"
				+ "groupid INT,"
				+ "count INT);";
		db.execSQL(createSQL);
		
		createSQL = "CREATE TABLE IF NOT EXISTS lastmsg (" 
				+ "id INTEGER PRIMARY KEY,"
				+ "mykid TEXT,"
				+ "myappstr TEXT,"
				+ "msgkid TEXT,"
				+ "groupid INT,"
				+ "uiid INT,"				
				+ "top INT);";
		db.execSQL(createSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if ((oldVersion == 1 )&& (newVersion==2)) {
			try {
				String createSQL = "alter table Messages add groupSubid INT";
				db.execSQL(createSQL);
			} catch (Exception ex) {							
			}
			try {
				String deleteSQL = "DELETE FROM lastmsg";
				db.execSQL(deleteSQL);
			} catch (Exception ex) {							
			}
			
			try {
				String deleteSQL = "DELETE FROM Messages";
				db.execSQL(deleteSQL);
			} catch (Exception ex) {							
			}
		}
	}
}
