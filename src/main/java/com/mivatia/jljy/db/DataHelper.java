/*
 * Stores tree-node rows in the send table and user names in the login history table, and reads
 * them back, through SQLite. Every method opens the database from a DatabaseHelper, does one
 * insert, query or delete, and closes the database before returning, so no connection is held
 * between calls. A bean's desc is written to the oid column and read back from it into desc.
 */
package com.mivatia.jljy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivatia.jljy.customtreeview.bean.MyNodeBean;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {
	private static String TB_NAME = "send_tb";
    private static String TB_NAME_LOGIN_HIS="login_his_tb";
    
	/**
	 * Inserts every bean in lst, then counts the table's rows through a second helper.
	 */
	public static void initData(Context context,List<MyNodeBean> lst){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		insertAndUpdate(lst, databaseHelper);
		int num = getSendCount(context);
	}
	
	/**
	 * 获取已发送文件数
	 * @param context
	 * @return
	 */
	private  static Integer getSendCount(Context context){
		// Stays 0 on an empty table because moveToNext fails there; otherwise getCount gives the
		// total, for example 12 rows give 12.
		Integer count  = 0 ;
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sqliteDatabase = databaseHelper.getReadableDatabase();
		
		Cursor cursor = sqliteDatabase.query(TB_NAME, null, null, null, null, null, null);
		if(cursor.moveToNext())
		{
			count = cursor.getCount();
		}
		cursor.close();
		sqliteDatabase.close();
		return count ;
	}
	
	
	/**
	 * 新增机构树形状态
	 * @param treeNodeBeans
	 * @param databaseHelper
	 */
	private static void insertAndUpdate(List<MyNodeBean> treeNodeBeans,DatabaseHelper databaseHelper){
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		// Each bean becomes its own insert. An empty list inserts nothing but still opens and
		// closes the database.
		for(MyNodeBean bean :treeNodeBeans){
			ContentValues cv = new ContentValues();
			cv.put("parentId", bean.getPid());
			cv.put("name", bean.getName());
			cv.put("oid", bean.getDesc());
			sqliteDatabase.insert(TB_NAME, null, cv);
		}
		sqliteDatabase.close();
	}
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public static long insert(Context context,MyNodeBean bean){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
			
			ContentValues cv = new ContentValues();
			cv.put("parentId",bean.getPid());
			cv.put("name", bean.getName());
			cv.put("oid", bean.getDesc());
		long uid = sqliteDatabase.insert(TB_NAME, null, cv);
		sqliteDatabase.close();
		return uid;
	}
	/**
	 * 清空本地所有数据
	 * @param databaseHelper
	 * @return
	 */
	public static  Integer truncateAll(DatabaseHelper databaseHelper){
		// Returns 0 in every case.
		Integer count = 0;
		SQLiteDatabase sqliteDatabase = databaseHelper.getReadableDatabase();
		sqliteDatabase.delete(TB_NAME, null, null);
		
		ContentValues cv = new ContentValues();
		cv.put("name", TB_NAME);
		// Resets the table's counter in sqlite_sequence, so the next AUTOINCREMENT id starts from
		// 1 again.
		sqliteDatabase.execSQL("update sqlite_sequence set seq=0 where name='" + TB_NAME+"'");
		
		sqliteDatabase.close();
		return count;
	}
	
	/**
	 * 清空本地所有数据
	 * @param databaseHelper
	 * @return
	 */
	public static  Integer dropAll(DatabaseHelper databaseHelper){
		// Unlike truncateAll, this leaves the counter in sqlite_sequence untouched and always
		// returns 0.
		Integer count = 0;
		SQLiteDatabase sqliteDatabase = databaseHelper.getReadableDatabase();
		sqliteDatabase.delete(TB_NAME, null, null);
		sqliteDatabase.close();
		return count;
	}
	
	/**
	 * 删除指定机构
	 * @param oid
	 * @param databaseHelper
	 * @return
	 */
	private static  Integer drop(String oid,DatabaseHelper databaseHelper){
		Integer count = 0;
		SQLiteDatabase sqliteDatabase = databaseHelper.getReadableDatabase();
		// Deletes only rows whose oid equals the bound argument; an oid with no match deletes
		// nothing.
		sqliteDatabase.delete(TB_NAME, "oid=?", new String[]{oid});
		sqliteDatabase.close();
		return count;
	}
	
	/**
	 * 判断当前机构是否已经存在本地
	 * @param oid
	 * @param databaseHelper
	 * @return
	 */
	private static boolean getFileBean(String oid,DatabaseHelper databaseHelper){
		boolean state = false;
		SQLiteDatabase sqliteDatabase = databaseHelper.getReadableDatabase();
		Cursor cursor = sqliteDatabase.query(TB_NAME, new String[]{"id"}, "oid=?", new String[]{oid}, null, null, null);
		// Any matching row sets state to true, so the result only says whether a row with this oid
		// exists.
		while(cursor.moveToNext())
		{
			cursor.getInt(cursor.getColumnIndex("id"));//当前已存在，ID大于0；
			state = true ;
		}
		cursor.close();
		sqliteDatabase.close();
		return state;
	}
	/**
	 * 得到所有机构通讯录节点
	 * @param context
	 */
	public static List<MyNodeBean> getMyNodeBeanListInfo(Context context){
		
		List<MyNodeBean> lst = new ArrayList<MyNodeBean>();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sqliteDatabase = databaseHelper.getReadableDatabase();
		// Reads id, parentId, name and oid from every row, with no ORDER BY.
		Cursor cursor = sqliteDatabase.query(TB_NAME, new String[]{"id,parentId,name,oid"}, null, null, null, null, null);
		MyNodeBean fileBean = null ;
		while(cursor.moveToNext())
		{
			fileBean = new MyNodeBean();
			// Columns are found by name, so each must be in the select list above.
			fileBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			fileBean.setPid(cursor.getInt(cursor.getColumnIndex("parentId")));
			fileBean.setName(cursor.getString(cursor.getColumnIndex("name")));
			fileBean.setDesc(cursor.getString(cursor.getColumnIndex("oid")));
			lst.add(fileBean);
		}
		cursor.close();
		sqliteDatabase.close();
		return lst ;
	}
	
		
	/**
	 * 记录登录历史，密码不保存明文
	 * @param context
	 * @param uName
	 * @param uPasswd
	 * @return
	 */
	public static long insertLoginHis(Context context,String uName,String uPasswd){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
			cv.put("name", uName);
			// The password column always receives the fixed text "***", so uPasswd is never
			// written.
			cv.put("passwd", "***");
		long uid = sqliteDatabase.insert(TB_NAME_LOGIN_HIS, null, cv);
		sqliteDatabase.close();
		return uid;
	}
	
	/**
	 * 获取本地所有登录过的用户名
	 * @param context
	 * @return
	 */
	public static List<String> getLoginHis(Context context){
		
		List<String> list = new ArrayList<String>();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sqliteDatabase = databaseHelper.getReadableDatabase();
		// Grouping by name makes each user name appear once, even after several logins.
		Cursor cursor = sqliteDatabase.query(TB_NAME_LOGIN_HIS, new String[]{"name"}, null, null, "name", null, null);
		while(cursor.moveToNext())
		{
			String name = cursor.getString(cursor.getColumnIndex("name"));
			list.add(name);
		}
		cursor.close();
		sqliteDatabase.close();
		return list ;
	}
}
