/*
 * Declares what each DAO here offers: a writable database handle, raw SQL execution, single and
 * batch saves, a lookup by key string, listing and bulk deletion.
 */
package com.alravio.xxztc.android.parents.db.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作数据库Dao层的接口
 */
public interface DatabaseDaoInterface {
	
	/**
	 * 获取sqLiteDatabase
	 * @return
	 */
	public SQLiteDatabase getSqLiteDatabase();
	
	/**
	 * 执行语句
	 * @param sql
	 * @return
	 */
	public boolean excuteSql(String sql);
	
	/**
	 * 执行带参数的sql语句
	 * @param sql
	 * @param sqlParams
	 * @return
	 */
	public boolean excuteSql(String sql,String[] sqlParams);
	
	public <T> boolean saveOrUpdate(T entry);
	
	public <T> boolean saveOrUpdate(List<T> enties);
	
	/**
	 * T is inferred at each call; ContactsDao narrows it to a list of UserBean.
	 */
	public <T> T queryWithId(String id);
	
	public <T> ArrayList<T> queryAllEnties();
	
	public <T> boolean deleteAll();
}
