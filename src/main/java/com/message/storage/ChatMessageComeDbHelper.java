package com.message.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatMessageComeDbHelper extends SQLiteOpenHelper{
	public ChatMessageComeDbHelper(Context context,String name, CursorFactory factory) {
		super(context, name, factory, 2);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE IF NOT EXISTS msgidtable (" 
				+ "msgid LONG ,"		
				+ "mykid TEXT,"
				+ "msgkid TEXT,"
				+ "groupid INT,"
				+ "created LONG,"	
				+ "msgstate INT);";
		db.execSQL(createSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if ((oldVersion == 1 )&& (newVersion==2)) {
			try {
				String deleteSQL = "DROP TABLE msgidtable";
				db.execSQL(deleteSQL);			
				String createSQL = "create table msgidtable(" 
						+ "msgid LONG ,"		
						+ "mykid TEXT,"
						+ "msgkid TEXT,"			
						+ "groupid INT,"
						+ "created LONG,"		
						+ "msgstate INT)";
				db.execSQL(createSQL);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
