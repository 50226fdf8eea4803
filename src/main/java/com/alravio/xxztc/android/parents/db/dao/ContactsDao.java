/*
 * Stores and reads one user's contacts in the "contacts" table of the per-user database that
 * OperateSqliteOpenerHelper opens. Each working method gets a writable handle through
 * getSqLiteDatabase. The batch insert and both queries close that handle when they finish, while
 * the single insert and the deletes leave it open. Rows are written from UserBean objects and
 * looked up by their sort letter, and clearing the table also resets its sequence entry.
 */
package com.alravio.xxztc.android.parents.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alravio.xxztc.android.parents.db.helper.OperateSqliteOpenerHelper;
import com.alravio.xxztc.android.parents.model.bean.ContactsData;
import com.alravio.xxztc.android.parents.model.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class ContactsDao implements DatabaseDaoInterface {

	private OperateSqliteOpenerHelper sqliteOpenerHelper;

	/**
	 * The uid selects the database file, so uid 42 opens "42alravio.db" and contacts of different
	 * users never share a table.
	 */
	public ContactsDao(Context context, long uid) {
		sqliteOpenerHelper = new OperateSqliteOpenerHelper(context, uid);
	}

	@Override
	public SQLiteDatabase getSqLiteDatabase() {
		// The first call on a new file runs the helper's onCreate, or onUpgrade for an older
		// version, before the handle is returned.
		SQLiteDatabase database = sqliteOpenerHelper.getWritableDatabase();
		return database;
	}

	@Override
	public boolean excuteSql(String sql) {
		return false;
	}

	@Override
	public boolean excuteSql(String sql, String[] sqlParams) {
		return false;
	}

	@Override
	public <T> boolean saveOrUpdate(T entry) {
		// The entry must be a UserBean; any other type fails here with a ClassCastException.
		UserBean data = (UserBean) entry;
		ContentValues cv = new ContentValues();
		cv.put("uid", data.getUid());
		cv.put("name", data.getName());
		cv.put("type", data.getType());
		cv.put("faceurl", data.getAvatar());
		cv.put("firstletter", data.getSortLetters());

		SQLiteDatabase database = getSqLiteDatabase();
		// insert returns -1 on failure instead of throwing; the table has no unique key, so saving
		// the same uid twice adds a second row.
		long id = database.insert("contacts", null, cv);
		return id != -1 ? true : false;
	}

	@Override
	public <T> boolean saveOrUpdate(List<T> enties) {
		SQLiteDatabase database = getSqLiteDatabase();
		String sql = "INSERT INTO contacts(uid,name,type,faceurl) values(?,?,?,?)";
		// The statement is compiled once and reused for every row, and all four parameters are
		// rebound each pass so no value leaks from the previous row.
		SQLiteStatement stat = database.compileStatement(sql);
		// All inserts share one transaction, so the rows are committed together or not at all.
		database.beginTransaction();
		try {
			for (int i = 0; i < enties.size(); i++) {
				UserBean data = (UserBean) enties.get(i);
				DatabaseUtils.bindObjectToProgram(stat, 1, data.getUid());
				DatabaseUtils.bindObjectToProgram(stat, 2, data.getName());
				DatabaseUtils.bindObjectToProgram(stat, 3, data.getType());
				DatabaseUtils.bindObjectToProgram(stat, 4, data.getAvatar());
				// Returning here skips setTransactionSuccessful, so the finally block rolls back
				// every row inserted so far.
				if (stat.executeInsert() < 0) {
					return false;
				}
			}
			database.setTransactionSuccessful();
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		finally {
			database.endTransaction();
			database.close();
		}

		return true;
	}

	@Override
	public List<UserBean> queryWithId(String id) {
		Cursor cursor = null;
		List<UserBean> lists = new ArrayList<UserBean>();
		SQLiteDatabase database = getSqLiteDatabase();
		try {
			// The argument is matched against firstletter, not uid, so "A" returns every contact
			// sorted under A, or an empty list if there is none.
			cursor = database.query("contacts", null, "firstletter=?",
					new String[] { id }, null, null, null);
			while (cursor.moveToNext()) {
				UserBean data = new UserBean();
				data.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				data.setName(cursor.getString(cursor.getColumnIndex("name")));
				data.setType(cursor.getInt(cursor.getColumnIndex("type")));
				data.setAvatar(cursor.getString(cursor
						.getColumnIndex("faceurl")));
				data.setSortLetters(cursor.getString(cursor.getColumnIndex("firstletter")));
				lists.add(data);
			}
			return lists;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		// This is reached only after a caught exception, so callers must handle null as well as an
		// empty list.
		return null;
	}

	@Override
	public <T> ArrayList<T> queryAllEnties() {
		SQLiteDatabase database = getSqLiteDatabase();
		Cursor cursor = null;
		List<ContactsData> listDatas = new ArrayList<ContactsData>();
		try {
			cursor = database.query("contacts", null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				ContactsData data = new ContactsData();
				listDatas.add(data);
			}
			return (ArrayList<T>) listDatas;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		// Unlike queryWithId, a caught exception still yields the list built so far, never null.
		return (ArrayList<T>) listDatas;
	}

	@Override
	public <T> boolean deleteAll() {
		SQLiteDatabase db = getSqLiteDatabase();
		String sql = "delete from contacts";
		// Every row is removed; the result is true unless execSQL throws.
		db.execSQL(sql);
		return true;
	}

	public void clearFeedTable() {
		String sql = "DELETE FROM contacts;";
		SQLiteDatabase db = getSqLiteDatabase();
		db.execSQL(sql);
		revertSeq();
	}

	/**
	 * Resets the autoincrement sequence of the contacts table.
	 */
	private void revertSeq() {
		String sql = "update sqlite_sequence set seq=0 where name='contacts'";
		SQLiteDatabase db = getSqLiteDatabase();
		db.execSQL(sql);

	}

}
