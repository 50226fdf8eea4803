/*
 * Runs SQL statements against the per-user database, each one inside its own transaction, and
 * reports the outcome as a boolean. The entity methods return false or null without touching the
 * database.
 */
package com.alravio.xxztc.android.parents.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alravio.xxztc.android.parents.db.helper.OperateSqliteOpenerHelper;

import java.util.ArrayList;
import java.util.List;

public class TestInfoDao implements DatabaseDaoInterface {

	private OperateSqliteOpenerHelper sqliteOpenerHelper;
    public TestInfoDao(Context context,long uid) {
    	sqliteOpenerHelper = new OperateSqliteOpenerHelper(context,uid);
		
	}
	@Override
	public SQLiteDatabase getSqLiteDatabase() {
		return sqliteOpenerHelper.getWritableDatabase();
	}

	@Override
	public boolean excuteSql(String sql) {
		boolean isSuccess = false;
		// The database is opened outside the try block, so a failure to open reaches the caller as
		// an exception rather than as false.
		SQLiteDatabase sqliteDatabase = getSqLiteDatabase();
		try{
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL(sql);
				sqliteDatabase.setTransactionSuccessful();
			}finally{
				// The inner finally ends the transaction before the outer catch runs, so a failing
				// statement is rolled back first and then reported as false.
				sqliteDatabase.endTransaction();
			}
			// This is reached only when both the statement and the commit succeeded.
			isSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
			isSuccess = false;
		}finally{
			// The handle is closed after each call, so the next call reopens it through the
			// helper.
			sqliteDatabase.close();
			// returning here also swallows any other throwable, reporting failure
			return isSuccess;
		}
	}

	@Override
	public boolean excuteSql(String sql, String[] sqlParams) {
		boolean isSuccess = false;
		SQLiteDatabase sqliteDatabase = getSqLiteDatabase();
		try{
			sqliteDatabase.beginTransaction();
			try{
				// The values in sqlParams are bound in order to the ? placeholders in sql.
				sqliteDatabase.execSQL(sql,sqlParams);
				sqliteDatabase.setTransactionSuccessful();
			}finally{
				sqliteDatabase.endTransaction();
			}
			isSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
			isSuccess = false;
		}finally{
			sqliteDatabase.close();
			// returning here also swallows any other throwable, reporting failure
			return isSuccess;
		}
	}

	@Override
	public <T> boolean saveOrUpdate(T entry) {
		return false;
	}

	@Override
	public <T> boolean saveOrUpdate(List<T> enties) {
		return false;
	}

	@Override
	public <T> T queryWithId(String id) {
		return null;
	}

	@Override
	public <T> ArrayList<T> queryAllEnties() {
		return null;
	}

	@Override
	public <T> boolean deleteAll() {
		return false;
	}

}
