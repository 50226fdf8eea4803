/*
 * Stores chat messages in the "chatrecord" table of a per-user SQLite database, opened through a
 * helper built from the given context and uid. Rows are inserted one at a time or in a batch, read
 * back newest first in pages of at most 20 per conversation, and deleted or updated by message id,
 * target id or time columns. The sendtimestamp column holds 0, -1 or a positive value, and several
 * updates match or rewrite rows by that value. Most methods reopen the writable database through
 * getSqLiteDatabase on each call.
 */
package com.alravio.xxztc.android.parents.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.alravio.xxztc.android.parents.db.helper.OperateSqliteOpenerHelper;
import com.alravio.xxztc.android.parents.model.bean.MessageEntry;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;

import java.util.ArrayList;
import java.util.List;

public class ChatDao implements DatabaseDaoInterface {
	private OperateSqliteOpenerHelper sqliteOpenerHelper;
	public ChatDao(Context context,long uid){
		sqliteOpenerHelper = new OperateSqliteOpenerHelper(context, uid);
	}

	@Override
	public SQLiteDatabase getSqLiteDatabase() {
		SQLiteDatabase db = sqliteOpenerHelper.getWritableDatabase();
		return db;
	}

	@Override
	public boolean excuteSql(String sql) {
		return false;
	}

	@Override
	public boolean excuteSql(String sql, String[] sqlParams) {
		return false;
	}

	/**
	 * Inserts one MessageEntry, which the cast requires, and returns true unless insert reports
	 * -1. targetid is filled from the receiver uid, and datetime from the send timestamp. File
	 * columns and localcontent are written only when present, so they are otherwise left to the
	 * table's defaults.
	 */
	@Override
	public <T> boolean saveOrUpdate(T entry) {
		MessageEntry bean = (MessageEntry)entry;
		ContentValues cv = new ContentValues();
		cv.put("content",bean.getContent());
		cv.put("targetid",bean.getToUid());
		cv.put("id",bean.getId());
		cv.put("fromuid",bean.getFromUid());
		cv.put("touid",bean.getToUid());
		cv.put("type",bean.getType());
		cv.put("cursor",bean.getCursor());
		if(bean.getFile()!=null){
			cv.put("url",bean.getFile().getUrl());
			cv.put("smallurl",bean.getFile().getSmallUrl());
			cv.put("filetime",bean.getFile().getTime());
		}
		if(bean.getLocalcontent()!=null&&!TextUtils.isEmpty(bean.getLocalcontent())){
			cv.put("localcontent",bean.getLocalcontent());
		}
		cv.put("datetime", bean.getSendtimestamp());
		if(bean.getSendtimestamp() == 0){
			cv.put("sendtimestamp ", 0);
		}else{
			cv.put("sendtimestamp ", bean.getSendtimestamp());
		}
		if(getSqLiteDatabase().insert("chatrecord", null,cv)!=-1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Writes the whole list inside one transaction, reusing one compiled statement whose 13
	 * placeholders follow the column order in the SQL. Each message first removes any stored row
	 * with the same id, so re-saving a message replaces it instead of duplicating it.
	 */
	@Override
	public <T> boolean saveOrUpdate(List<T> enties) {
		SQLiteDatabase db = getSqLiteDatabase();
		String sql = "INSERT INTO chatrecord(id,targetid,fromuid,touid,localcontent,content,type,url,filetime,datetime,sendtimestamp,cursor,smallurl) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		try{
				for(int i=0;i<enties.size();i++){
					MessageEntry bean = (MessageEntry)enties.get(i);
					deleteByMsgId(bean.getId());
					stat.bindLong(1,bean.getId());
					stat.bindLong(2,bean.getTargetId());
					stat.bindLong(3,bean.getFrom().getUid());
					stat.bindLong(4,bean.getTo().getUid());
					// Null or empty text is bound as "", so the text columns receive an empty
					// string rather than SQL NULL.
					if(!TextUtils.isEmpty(bean.getLocalcontent())){
						stat.bindString(5,bean.getLocalcontent());
					}else{
						stat.bindString(5,"");
					}
					if(bean.getContent()!=null){
						stat.bindString(6,bean.getContent());
					}else{
						stat.bindString(6,"");
					}
					stat.bindLong(7,bean.getType());

					if(bean.getFile()!=null){
						stat.bindString(8,bean.getFile().getUrl()!=null?bean.getFile().getUrl():"");
						stat.bindLong(9,bean.getFile().getTime());
					}else{
						stat.bindString(8,"");
						stat.bindLong(9,0);
					}
					// The create time is multiplied by 1000 before storage, for example 1500
					// becomes 1500000, and every batch row gets sendtimestamp 0.
					stat.bindLong(10, bean.getCreateTime()*1000);
					stat.bindLong(11, 0);
					stat.bindLong(12, bean.getCursor());
					if(bean.getFile()!=null){
						if(TextUtils.isEmpty(bean.getFile().getSmallUrl())){
							stat.bindString(13, "");
						}else{
							stat.bindString(13, bean.getFile().getSmallUrl());
						}
					}else{
						stat.bindString(13, "");
					}
					// Returning here skips setTransactionSuccessful, so the endTransaction in
					// finally rolls back every row inserted earlier in this batch.
					if(stat.executeInsert()<0){
						return false;
					}
				}
				db.setTransactionSuccessful();
				return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			stat.close();
			db.endTransaction();
			db.close();
		}
	}

	@Override
	public MessageEntry queryWithId(String targetid) {
		SQLiteDatabase db = getSqLiteDatabase();
		Cursor cursor = null;
		MessageEntry bean = null;
		try {
			cursor = db.query("chatrecord",null,"id=?", 
								new String[]{targetid},null,null,null);
			bean = new MessageEntry();
			while(cursor.moveToNext()){

			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}finally{
			if (cursor != null) cursor.close();
			db.close();
		}		
		return bean;
	}

	@Override
	public <T> ArrayList<T> queryAllEnties() {
		return null;
	}

	/**
	 * Deletes every row and returns true only when at least one row was removed, so an already
	 * empty table yields false.
	 */
	@Override
	public <T> boolean deleteAll() {
		SQLiteDatabase db = getSqLiteDatabase();
		int result = db.delete("chatrecord", null,null);
		db.close();
		if(result>0){
			return true;
		}else{
			return false;
		}
	}

	public int deleteConversionByTargetId(long targetid){
		SQLiteDatabase db = getSqLiteDatabase();
		int result = db.delete("chatrecord", "targetid=?",new String[]{String.valueOf(targetid)});
		return result;
	}

	public int deleteBySendTime(long sendtime){
		SQLiteDatabase db = getSqLiteDatabase();
		int result = db.delete("chatrecord", "datetime=?",new String[]{String.valueOf(sendtime)});
		return result;
	}

	/**
	 * Finds the rows whose sendtimestamp equals sendTime and overwrites them with the bean's
	 * fields. datetime becomes the create time times 1000, and sendtimestamp is reset to 0, so a
	 * later call with the same sendTime no longer matches them. Returns the number of rows
	 * changed.
	 */
	public int updateBySendtimestamp(long sendTime,MessageEntry bean){
		SQLiteDatabase db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("content",bean.getContent());
		cv.put("targetid",bean.getTargetId());
		cv.put("id",bean.getId());
		cv.put("fromuid",bean.getFrom().getUid());
		cv.put("touid",bean.getTo().getUid());
		cv.put("type",bean.getType());
		cv.put("cursor",bean.getCursor());
		cv.put("datetime", bean.getCreateTime()*1000);
		if(bean.getFile()!=null){
			cv.put("url",bean.getFile().getUrl());
			cv.put("smallurl",bean.getFile().getSmallUrl());
			cv.put("filetime",bean.getFile().getTime());
		}
		cv.put("sendtimestamp", 0);
		int result = db.update("chatrecord",cv, "sendtimestamp=?",new String[]{String.valueOf(sendTime)});
		return result;
	}

	/**
	 * For rows whose sendtimestamp equals errorValue, stores that value in datetime and sets
	 * sendtimestamp to -1, for example 42 turns (datetime x, sendtimestamp 42) into (42, -1).
	 */
	public int updateBySendtimestamp(long errorValue){
		SQLiteDatabase db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("datetime", errorValue);
		cv.put("sendtimestamp", -1);
		int result = db.update("chatrecord",cv, "sendtimestamp=?",new String[]{String.valueOf(errorValue)});
		return result;
	}

	/**
	 * Sets sendtimestamp to -1 on every row where it is positive, leaving rows at 0 or -1
	 * untouched, and returns how many rows were marked.
	 */
	public int destoryBySendtimestamp(){
		SQLiteDatabase db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sendtimestamp", -1);
		int result = db.update("chatrecord", cv, "sendtimestamp>?", new String[]{"0"});
		return result;
	}

	/**
	 * Copies the create time into sendtimestamp for rows whose datetime equals it, so the
	 * overloads of updateBySendtimestamp can later find those rows by that same value.
	 */
	public int updateByCreateTime(long createTime){
		SQLiteDatabase db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sendtimestamp", createTime);
		int result = db.update("chatrecord",cv, "datetime=?", new String[]{String.valueOf(createTime)});
		return result;
	}

	public int deleteByMsgId(long msgId){
		SQLiteDatabase db = getSqLiteDatabase();
		int result = db.delete("chatrecord", "id=?",new String[]{String.valueOf(msgId)});
		return result;
	}

	public int deleteByDateTime(long datetime){
		SQLiteDatabase db = getSqLiteDatabase();
		int result = db.delete("chatrecord", "datetime=?",new String[]{String.valueOf(datetime)});
		return result;
	}

	/**
	 * Returns at most the 20 newest rows of one conversation, because the ORDER BY argument also
	 * carries the LIMIT clause. On an exception it prints the trace and returns whatever was
	 * collected, possibly an empty list, never null.
	 */
	public List<MessageEntry> queryAllWithTargetId(long targetid){
		SQLiteDatabase db = getSqLiteDatabase();
		Cursor cursor = null;
		List<MessageEntry> beans = new ArrayList<MessageEntry>();
		try {
			cursor = db.query("chatrecord",null,"targetid=?",
					new String[]{targetid + ""},null,null,"datetime desc limit 20");
			int count = cursor.getCount();
			if(count>0){
				while(cursor.moveToNext()){
					MessageEntry bean = new MessageEntry();
					bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
					bean.setCursor(cursor.getLong(cursor.getColumnIndex("cursor")));
					bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
					bean.setTargetId(cursor.getLong(cursor.getColumnIndex("targetid")));
					bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
					String localcontent = cursor.getString(cursor.getColumnIndex("localcontent"));
					bean.setLocalcontent(localcontent);
					String url = cursor.getString(cursor.getColumnIndex("url"));
					String smallUrl = cursor.getString(cursor.getColumnIndex("smallurl"));
					int filetime = cursor.getInt(cursor.getColumnIndex("filetime"));
					// Every returned bean gets a MessageNFile, even when the row's url and
					// smallurl are null.
					MessageNFile msgfile = new MessageNFile();
					msgfile.setUrl(url);
					msgfile.setSmallUrl(smallUrl);
					msgfile.setTime(filetime);
					bean.setFile(msgfile);
					bean.setCreateTime(cursor.getLong(cursor.getColumnIndex("datetime")));
					bean.setSendtimestamp(cursor.getLong(cursor.getColumnIndex("sendtimestamp")));
					bean.setFromUid(cursor.getLong(cursor.getColumnIndex("fromuid")));
					bean.setToUid(cursor.getLong(cursor.getColumnIndex("touid")));
					beans.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) cursor.close();
			db.close();
		}		
		return beans;
	}

	/**
	 * Same mapping as the single-argument overload, but only rows whose cursor column is below the
	 * given value are read, still newest 20 by datetime, which lets a caller page by passing a
	 * cursor value.
	 */
	public ArrayList<MessageEntry> queryAllWithTargetId(long targetid,long cursor) {
		SQLiteDatabase db = getSqLiteDatabase();
		Cursor querycursor = null;
		ArrayList<MessageEntry> beans = new ArrayList<MessageEntry>();
		try {
			querycursor = db.query("chatrecord",null,"targetid=? and cursor < ?",
					new String[]{targetid + "", cursor + ""},null,null,"datetime desc limit 20");
			while(querycursor.moveToNext()){
				MessageEntry bean = new MessageEntry();
				bean.setContent(querycursor.getString(querycursor.getColumnIndex("content")));
				bean.setCursor(querycursor.getLong(querycursor.getColumnIndex("cursor")));
				bean.setId(querycursor.getInt(querycursor.getColumnIndex("id")));
				bean.setTargetId(querycursor.getLong(querycursor.getColumnIndex("targetid")));
				bean.setType(querycursor.getInt(querycursor.getColumnIndex("type")));
				String localcontent = querycursor.getString(querycursor.getColumnIndex("localcontent"));
				bean.setLocalcontent(localcontent);
				String url = querycursor.getString(querycursor.getColumnIndex("url"));
				String smallUrl = querycursor.getString(querycursor.getColumnIndex("smallurl"));
				int filetime = querycursor.getInt(querycursor.getColumnIndex("filetime"));
				MessageNFile msgfile = new MessageNFile();
				msgfile.setUrl(url);
				msgfile.setSmallUrl(smallUrl);
				msgfile.setTime(filetime);
				bean.setFile(msgfile);
				bean.setCreateTime(querycursor.getLong(querycursor.getColumnIndex("datetime")));
				bean.setSendtimestamp(querycursor.getLong(querycursor.getColumnIndex("sendtimestamp")));
				bean.setFromUid(querycursor.getLong(querycursor.getColumnIndex("fromuid")));
				bean.setToUid(querycursor.getLong(querycursor.getColumnIndex("touid")));
				beans.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (querycursor != null) querycursor.close();
			db.close();
		}
		return beans;
	}
	
}
