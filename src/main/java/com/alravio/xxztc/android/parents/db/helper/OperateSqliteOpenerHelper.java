/*
 * Creates and upgrades one SQLite file per user, holding the contacts and chatrecord tables.
 * SQLiteOpenHelper calls onCreate when the file does not exist yet and onUpgrade when the stored
 * version is lower than database_version.
 */
package com.alravio.xxztc.android.parents.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OperateSqliteOpenerHelper extends SQLiteOpenHelper {

	/**
	 * 数据库名称
	 */
	private static String database_name = "alravio.db";

	/**
	 * 数据库版本
	 */
	private static int database_version = 2 ;

	/**
	 * Opens the database file of the given user, named by the uid followed by the database name.
	 * @param context
	 * @param uid
	 */
	public OperateSqliteOpenerHelper(Context context, long uid) {
		super(context,  uid+database_name, null, database_version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase) {
		createContactsDB(sqliteDatabase);
		createChatrecordDB(sqliteDatabase);
	}

	/**
	 * 创建聊天消息表
	 * @param sqliteDatabase
	 */
	private void createChatrecordDB(SQLiteDatabase sqliteDatabase) {
		StringBuilder sb = new StringBuilder();
		// "if not exists" makes the statement harmless when the table is already there.
		sb.append("CREATE TABLE if not exists ");
		sb.append("chatrecord");
		sb.append(" (");
		// smallurl is part of the fresh schema, so new version-2 files already have the column
		// that onUpgrade adds to version-1 files.
		sb.append("pk INTEGER PRIMARY KEY autoincrement,id INTEGER,targetid INTEGER,fromuid INTEGER,touid INTEGER,localcontent BLOB,content BLOB,type INTEGER,url BLOB,filetime INTEGER,datetime INTEGER,sendtimestamp INTEGER,cursor INTEGER,smallurl TEXT");
		sb.append(")").append(";");
		sqliteDatabase.execSQL(sb.toString());
	}

	/**
	 * 创建联系人数据库
	 * @param sqliteDatabase
	 */
	private void createContactsDB(SQLiteDatabase sqliteDatabase) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE if not exists ");
		sb.append("contacts");
		sb.append(" (");
		// There is no primary key, so several rows may carry the same uid.
		sb.append("uid INTEGER,name TEXT,type INTEGER,faceurl TEXT,firstletter TEXT");
		sb.append(")").append(";");
		sqliteDatabase.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 1 to 2 changes the schema; any other pair of versions leaves
		// the tables as they are.
		if(oldVersion == 1 && newVersion == 2){
			String sql = "alter table  chatrecord add smallurl TEXT";
			db.execSQL(sql);
		}
	}

}
