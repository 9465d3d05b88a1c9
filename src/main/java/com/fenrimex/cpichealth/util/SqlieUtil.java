/*
 * Keeps received push messages in an encrypted SQLCipher database, with one table per login name
 * and columns id, message, title, isread, isdelete, pushPlateform and pushTime. Each insert,
 * update, delete and select method first maps the login name through tableName and opens the
 * database via openSqlite if the shared handle is null. It then runs one statement, closes the
 * handle and sets it to null, so the handle is not kept between those calls. Table names are
 * wrapped by quoteName, while row values go through bound parameters.
 */
package com.fenrimex.cpichealth.util;

import android.content.ContentValues;
import android.content.Context;

import belletec.frame.encrypt.MD5;

import com.fenrimex.cpichealth.entity.PushSysInfo;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlieUtil {
	private String DATABASE_NAME = "cmp_cpic.db";
	/**
	 * Shared handle; null means closed, and each operation reopens it via openSqlite and closes
	 * and nulls it when done.
	 */
	private SQLiteDatabase db;
	private String password;

	/**
	 * Returns "creatsuccess" when the table already answers a select. It returns "fail" when that
	 * select throws, after which it tries to create the table; "fail" thus means the table was
	 * missing and a create was attempted, not that the create failed. The key comes from
	 * MD5.encrypt of the package name.
	 */
	public String openSqlite(Context context, String longinName) {
		File dbfile = context.getDatabasePath(DATABASE_NAME);
		if (!dbfile.exists()) {
			dbfile.getParentFile().mkdirs();
		}
		password = MD5.encrypt(context.getPackageName());
		db = SQLiteDatabase.openOrCreateDatabase(dbfile, password, null);
		// Callers already pass mapped names, and a mapped name starts with c or a non-digit, so
		// mapping it again leaves it unchanged.
		longinName = tableName(longinName);
		String status = "creatsuccess";
		try {
			db.rawQuery("select * from " + quoteName(longinName), new String[0]);
		} catch (Exception e) {
			status = "fail";
			try {
				db.execSQL("CREATE TABLE "
						+ quoteName(longinName)
						+ " (id VARCHAR PRIMARY KEY, message VARCHAR, title VARCHAR,"
						+ " isread VARCHAR,isdelete VARCHAR,"
						+ "pushPlateform VARCHAR,pushTime VARCHAR )");
			} catch (Exception e1) {
				L.e("create table" + e1.getMessage());
			}
		}
		return status;
	}

	/**
	 * 将接收到的消息插入到表中
	 * 
	 * @param pushSysInfo
	 * @param context
	 * @param longinName
	 */
	public void insertInfo(PushSysInfo pushSysInfo, Context context,
			String longinName) {
		// Binds the seven values in table column order. A duplicate id breaks the primary key, and
		// that error is only logged; finally closes the handle either way.
		longinName = tableName(longinName);
		if (db == null) {
			openSqlite(context, longinName);
		}
		try {
			db.execSQL(
					"INSERT INTO " + quoteName(longinName) + " VALUES (?,?,?,?,?,?,?)",
					new Object[] { pushSysInfo.getId(),
							pushSysInfo.getMessage(), pushSysInfo.getTitle(),
							pushSysInfo.getIsRead(), pushSysInfo.getIsDelete(),
							pushSysInfo.getPushPlateform(),
							pushSysInfo.getPushTime(), });
		} catch (Exception e) {
			L.e("insert to table" + e.getMessage());
		} finally {
			db.close();
			db = null;
		}
	}

	/**
	 * 根据id、message删除数据
	 * 
	 * @param appId
	 * @param message
	 * @param invalidTime
	 * @param longinName
	 * @param context
	 */
	public void deleteInfo(String appId, String message, String title,
			String isRead, String isDelete, String invalidTime,
			String pushPlateform, String longinName, Context context) {
		longinName = tableName(longinName);
		if (db == null) {
			openSqlite(context, longinName);
		}
		// Only a row matching both id and message is removed.
		db.delete(quoteName(longinName), "id = ? and message = ?", new String[] { appId,
				message });
		db.close();
		db = null;
	}

	/**
	 * 删除表中所有数据
	 * 
	 * @param longinName
	 * @param context
	 * @return
	 */
	public boolean deleteInfo(String longinName, Context context) {
		longinName = tableName(longinName);
		// Also reopens when the handle is non-null but already closed.
		if (db == null || !db.isOpen()) {
			openSqlite(context, longinName);
		}
		try {
			// Removes every row but keeps the table; returns false only if the statement throws.
			db.execSQL("delete from " + quoteName(longinName));
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
			db = null;
		}
		return true;
	}

	/**
	 * 根据id删除数据
	 * 
	 * @param id
	 * @param longinName
	 * @param context
	 * @return
	 */
	public boolean deleteInfoById(String id, String longinName, Context context) {
		longinName = tableName(longinName);
		if (db == null) {
			openSqlite(context, longinName);
		}
		try {
			// The number of deleted rows is not checked, so an id with no row still returns true.
			db.delete(quoteName(longinName), "id = ? ", new String[] { id });
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
			db = null;
		}
		return true;
	}

	/**
	 * 更新数据
	 * 
	 * @param id
	 * @param longinName
	 * @param context
	 * @param isDelete
	 * @return
	 */
	public boolean updateStateDelete(String id, String longinName,
			Context context, String isDelete) {
		longinName = tableName(longinName);
		ContentValues cv = new ContentValues();
		cv.put("isdelete", isDelete);
		String[] whereArgs = { id };
		if (db == null) {
			openSqlite(context, longinName);
		}
		try {
			// Sets isdelete on the row with this id; a missing id still returns true, since the
			// updated row count is not checked.
			db.update(quoteName(longinName), cv, "id=?", whereArgs);
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
			db = null;
		}
		return true;
	}

	public boolean updateStateRead(String id, String longinName,
			Context context, String isRead) {
		longinName = tableName(longinName);
		ContentValues cv = new ContentValues();
		cv.put("isread", isRead);
		String[] whereArgs = { id };
		if (db == null) {
			openSqlite(context, longinName);
		}
		try {
			// Same flow as updateStateDelete, applied to the isread column.
			db.update(quoteName(longinName), cv, "id=?", whereArgs);
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
			db = null;
		}
		return true;
	}

	public JSONArray selectInfoAll(Context context, String longinName) {
		longinName = tableName(longinName);
		if (db == null) {
			openSqlite(context, longinName);
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + quoteName(longinName), new String[0]);
			cursor.getCount();
			JSONArray array = new JSONArray();
			while (cursor.moveToNext()) {
				JSONObject jsonObj = new JSONObject();
				// Lookups use the table's lower-case column names while the JSON keys are camel
				// case, so column isdelete becomes key isDelete. Appending "" turns a null id into
				// the text "null".
				String id = cursor.getString(cursor.getColumnIndex("id"))
						+ "";
				String pushPlateform = cursor.getString(cursor
						.getColumnIndex("pushPlateform"));
				String isDelete = cursor.getString(cursor
						.getColumnIndex("isdelete"));
				String isRead = cursor.getString(cursor
						.getColumnIndex("isread"));
				String message = cursor.getString(cursor
						.getColumnIndex("message"));
				String title = cursor.getString(cursor
						.getColumnIndex("title"));
				String pushTime = cursor.getString(cursor
						.getColumnIndex("pushTime"));

				jsonObj.put("id", id);
				jsonObj.put("pushPlateform", pushPlateform);
				jsonObj.put("isRead", isRead);
				jsonObj.put("isDelete", isDelete);
				jsonObj.put("message", message);
				jsonObj.put("title", title);
				jsonObj.put("pushTime", pushTime);
				array.put(jsonObj);
			}
			// An empty table yields an empty array; any exception yields null after the handle is
			// closed.
			db.close();
			db = null;
			return array;
		} catch (Exception e) {
			L.d("db", "lenth = error");
			db.close();
			db = null;
			return null;
		}

	}
	

	public JSONArray selectInfo(Context context, String longinName,String unReadId) {
		longinName = tableName(longinName);
		if (db == null) {
			openSqlite(context, longinName);
		}
		Cursor cursor = null;
		try {
			// The id is bound as a parameter, and because id is the primary key the array holds at
			// most one object.
			cursor = db.rawQuery("select * from " + quoteName(longinName) + " where id=?", new String[]{unReadId});
			cursor.getCount();
			JSONArray array = new JSONArray();
			while (cursor.moveToNext()) {
				JSONObject jsonObj = new JSONObject();
				String id = cursor.getString(cursor.getColumnIndex("id"))
						+ "";
				String pushPlateform = cursor.getString(cursor
						.getColumnIndex("pushPlateform"));
				String isDelete = cursor.getString(cursor
						.getColumnIndex("isdelete"));
				String isRead = cursor.getString(cursor
						.getColumnIndex("isread"));
				String message = cursor.getString(cursor
						.getColumnIndex("message"));
				String title = cursor.getString(cursor
						.getColumnIndex("title"));
				String pushTime = cursor.getString(cursor
						.getColumnIndex("pushTime"));

				jsonObj.put("id", id);
				jsonObj.put("pushPlateform", pushPlateform);
				jsonObj.put("isRead", isRead);
				jsonObj.put("isDelete", isDelete);
				jsonObj.put("message", message);
				jsonObj.put("title", title);
				jsonObj.put("pushTime", pushTime);
				array.put(jsonObj);
			}
			db.close();
			db = null;
			return array;
		} catch (Exception e) {
			L.d("db", "lenth = error");
			db.close();
			db = null;
			return null;
		}
	}

	/**
	 * 登录名首字符为数字时加上前缀c，作为表名
	 * 
	 * @param longinName
	 * @return
	 */
	private String tableName(String longinName) {
		// Adds the prefix c when the first character parses as a digit, so "123abc" becomes
		// "c123abc" while "abc" is kept; an empty name makes substring throw.
		String first = longinName.substring(0, 1);
		try {
			Integer.parseInt(first);
			longinName = "c" + longinName;
		} catch (NumberFormatException e) {
		}
		return longinName;
	}

	private static String quoteName(String name) {
		// Wraps the name in double quotes and doubles any quotes inside, so a"b becomes "a""b" and
		// SQLite reads it as one identifier.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
