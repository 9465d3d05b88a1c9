/*
 * Stores claim tasks and their photo records in a local SQLite database with two tables: tb_task,
 * keyed by serial number plus case number, and tb_image, with one row per captured picture holding
 * its paths, location, capture time and status text. Every public method opens a writable handle
 * through open(), runs its statement and calls close() in a finally block, so callers never manage
 * the connection. The handle sits in shared instance fields that each open() replaces and each
 * close() shuts. A method that calls another method here must therefore make that call before its
 * own open(). Errors during a query or write are caught inside the method and come back as false,
 * 0, null, an empty string or an empty list.
 */
package cn.com.fenrimex.estar.commom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sqlite操作类
 */
public class NewDBhelp {
	/**
	 * 定义表字段
	 */
	public class Contacts {
		/**
		 * Each constant is both the Java name and the literal SQL column name, so one value serves
		 * the schema, inserts and queries alike; onCreate only runs for a new database file, so
		 * changing a value leaves existing databases with the old column name.
		 */
		public static final String taskSerialNo = "taskSerialno";
		public static final String caseNo = "caseNo";
		public static final String taskStatus = "taskStatus";
		public static final String picState = "picState";
		public static final String reportNO = "reportNo";
		public static final String mobile = "mobile";
		public static final String objectName = "objectName";
		public static final String picType = "picType";
		public static final String picPath = "picPath";
		public static final String zipPicPath = "zipPicPath";
		public static final String phoneTime = "phoneTime";
		public static final String longitude = "longitude";
		public static final String latiude = "latiude";
		public static final String picName = "picName";
		/**
		 * The lowercase value matters: queryImageByPicType aliases its tb_task subquery as
		 * tasktype and then looks the column up through this constant.
		 */
		public static final String taskType = "tasktype";
		public static final String validCode = "validCode";
		public static final String promptState = "promptState";
		public static final String promptStatetwo = "promptStatetwo";
		public static final String optType = "optType";
	}

	/**
	 * Creates and migrates the two tables; SQLiteOpenHelper compares the stored schema version
	 * with 2 when the database is first opened and calls onCreate or onUpgrade accordingly.
	 */
	private class DataBaseHelpe extends SQLiteOpenHelper {
		DataBaseHelpe(Context context) {
			super(context, DB_NAME, null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// The composite primary key makes a second row with the same serial and case
				// number fail, which is why addTask checks isExistsTask first; the promptState
				// columns start at "0" in addTask.
				String task_sql = "create table tb_task(" + Contacts.taskSerialNo + " text,"
						+ Contacts.caseNo + " text," + Contacts.taskStatus + " text,"
						+ Contacts.reportNO + " text," + Contacts.mobile + " text,"
						+ Contacts.objectName + " text," + Contacts.taskType + " text,"
						+ Contacts.validCode + " text," + Contacts.promptState + " text, "
						+ Contacts.promptStatetwo + " text, " + "primary key("
						+ Contacts.taskSerialNo + "," + Contacts.caseNo + "))";
				db.execSQL(task_sql);
				// The autoincrement id is the only key, so nothing in the schema stops two rows
				// for the same serial, case and picture type; addImage and addreshootImage delete
				// an existing match before inserting.
				String image_sql = "create table "
						+ TABLE_IMAGE
						+ "( c_image_id INTEGER PRIMARY KEY autoincrement,"
						+ Contacts.taskSerialNo
						+ " text,"
						+ Contacts.caseNo
						+ " text,"
						+ Contacts.taskStatus
						+ " text,"
						+ Contacts.mobile
						+ " text,"
						+ Contacts.objectName
						+ " text,"
						+ Contacts.picType
						+ " text,"
						+ Contacts.picPath
						+ " text,"
						+ Contacts.zipPicPath
						+ " text,"
						+ Contacts.phoneTime
						+ " text,"
						+ Contacts.longitude
						+ " text,"
						+ Contacts.latiude
						+ " text,"
						+ Contacts.picState
						+ " text,"
						+ Contacts.picName
						+ " text,"
						+ Contacts.optType
						+ " text)";
				db.execSQL(image_sql);
				LogUtil.i("111", "Create Table t_user ok");
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.v("111", "Create Table t_user err,table exists.");
			}
		}
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Going from 1 to 2 only adds optType; rows written before the change hold NULL there,
			// and NULL never equals a bound value, so those rows drop out of every "optType = ?"
			// query.
			if (oldVersion == 1 && newVersion == 2) {
				String sql = "ALTER TABLE " + TABLE_IMAGE + " ADD " + Contacts.optType + " "
						+ "varchar(10)";
				db.execSQL(sql);
			} else {
				// Any other version pair reruns onCreate, which creates the tables only if they
				// are missing.
				onCreate(db);
			}
		}
	}

	/**
	 * Only keeps the context; no database is opened until a method runs.
	 */
	public NewDBhelp(Context context) {
		this.context = context;
	}

	/**
	 * Shared handle state: open() overwrites these references and close() closes whatever they
	 * point to at that moment.
	 */
	private Context context = null;
	private DataBaseHelpe dataBaseHelpe = null;
	private SQLiteDatabase db = null;
	public static final String DB_NAME = "cpic_sql.db";
	public static final String TABLE_TASK = "tb_task";
	public static final String TABLE_IMAGE = "tb_image";

	// Database open/upgrade help
	public void open() {
		// A new helper is built on every open(); the first getWritableDatabase on a device creates
		// the file and runs onCreate or onUpgrade.
		dataBaseHelpe = new DataBaseHelpe(context);
		db = dataBaseHelpe.getWritableDatabase();
	}

	public void close() {
		// close() does nothing if open() was never called, and the isOpen check lets it run twice
		// without error.
		if (null != dataBaseHelpe) {
			if (null != db && db.isOpen()) {
				db.close();
			}
			dataBaseHelpe.close();
		}
	}

	/**
	 * 检测案件是否存在
	 * 
	 * @param taskSerialNo
	 * @param caseNo
	 * @return
	 */
	public boolean isExistsTask(String taskSerialNo, String caseNo) {
		Cursor cursor = null;
		open();
		try {
			// A count(*) query always yields exactly one row, so after moving to it getInt(0) is
			// the match count, e.g. 1 for an existing task, giving true.
			cursor = db.query(TABLE_TASK, new String[] { "count(*)" }, Contacts.taskSerialNo
					+ "= ? and " + Contacts.caseNo + " = ?",
					new String[] { taskSerialNo, caseNo }, null, null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToNext();
			}
			if (cursor.getInt(0) > 0) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 添加案件信息
	 * 
	 * @param task
	 */
	public void addTask(ReturnNewTaskVO task) {
		// The existence check opens and closes its own handle before this method opens one.
		if (!isExistsTask(task.getTaskSerialNo(), task.getCaseNo())) {
			// Opened only after the check has returned, because the check's own close() would have
			// shut a handle opened earlier.
			open();
			try {
				ContentValues cv = new ContentValues();
				cv.put(Contacts.taskSerialNo, task.getTaskSerialNo());
				cv.put(Contacts.caseNo, task.getCaseNo());
				cv.put(Contacts.taskStatus, task.getTaskStatus());
				cv.put(Contacts.reportNO, task.getReportno());
				cv.put(Contacts.mobile, task.getMobile());
				cv.put(Contacts.objectName, task.getObjectName());
				cv.put(Contacts.taskType, task.getTaskType());
				cv.put(Contacts.validCode, task.getTaskType());
				// Both prompt flags start at "0"; promptstate_value_1 and promptstate_value_2 read
				// them back and update() is the only method here that can change them.
				cv.put(Contacts.promptState, "0");
				cv.put(Contacts.promptStatetwo, "0");
				// SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails, so
				// a duplicate key reaching this line is silently ignored.
				db.insert(TABLE_TASK, "", cv);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close();
			}
		}
	}

	/**
	 * 检测照片是否存在
	 * 
	 * @param taskSerialNo
	 * @param caseNo
	 * @param picType
	 * @return
	 */
	public boolean isExistsPic(String taskSerialNo, String caseNo, String picType, String optType) {
		Cursor cursor = null;
		open();
		try {
			// Arguments bind in selection order, which differs from the parameter order: serial,
			// picType, caseNo, then optType.
			cursor = db.query(TABLE_IMAGE, new String[] { "count(*)" }, Contacts.taskSerialNo
					+ " = ? and " + Contacts.picType + " = ? and  " + Contacts.caseNo
					+ " = ? and  " + Contacts.optType + " = ?",
					new String[] { taskSerialNo, picType, caseNo, optType }, null, null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToNext();
			}
			if (cursor.getInt(0) > 0) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return false;
	}

	public boolean isreshootExistsPic(String taskSerialNo, String caseNo, String picType,
			String optType) {
		Cursor cursor = null;
		open();
		try {
			// Same match as isExistsPic, narrowed to rows whose taskStatus is the text '4', the
			// value addreshootImage writes.
			cursor = db.query(TABLE_IMAGE, new String[] { "count(*)" }, Contacts.taskSerialNo
					+ " = ? and " + Contacts.picType + " = ? and  " + Contacts.caseNo
					+ " = ? and  " + Contacts.taskStatus + " ='4' and  " + Contacts.optType
					+ " = ?", new String[] { taskSerialNo, picType, caseNo, optType }, null,
					null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToNext();
			}
			if (cursor.getInt(0) > 0) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 添加照片信息
	 * 
	 * @param savePicVO
	 * @param pictype
	 */
	public void addImage(SavePicVO savePicVO, String pictype) {
		// The check matches optType, but deletImage matches only serial, case and picture type, so
		// once a match is found, rows of every optType for that picture type are removed.
		if (isExistsPic(savePicVO.getTaskSerialNo(), savePicVO.getCaseNo(), pictype,
				savePicVO.getOptType())) {
			deletImage(savePicVO.getTaskSerialNo(), savePicVO.getCaseNo(), pictype);
		}

		// Opened only after the existence check and delete have finished, since both close the
		// shared handle on their way out.
		open();
		try {

			ContentValues cv = new ContentValues();
			cv.put(Contacts.taskSerialNo, savePicVO.getTaskSerialNo());
			cv.put(Contacts.caseNo, savePicVO.getCaseNo());
			cv.put(Contacts.taskStatus, savePicVO.getTaskStatus());
			cv.put(Contacts.mobile, savePicVO.getMobile());
			cv.put(Contacts.objectName, savePicVO.getObjectName());
			cv.put(Contacts.picType, savePicVO.getPicType());
			cv.put(Contacts.picPath, savePicVO.getPicPath());
			cv.put(Contacts.zipPicPath, savePicVO.getZipPath());
			cv.put(Contacts.phoneTime, savePicVO.getPhoneTime());
			cv.put(Contacts.longitude, savePicVO.getLongitude());
			cv.put(Contacts.latiude, savePicVO.getLatiude());
			// New pictures always start with picState "0"; ReshootpicNo, DocumentpicNo and
			// queryImageByPicType with isQueryOnlyNotUpload filter on that value.
			cv.put(Contacts.picState, "0");
			cv.put(Contacts.picName, savePicVO.getPicName());
			cv.put(Contacts.optType, savePicVO.getOptType());
			db.insert(TABLE_IMAGE, "", cv);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
	}

	public void addreshootImage(SavePicVO savePicVO, String pictype) {
		if (isExistsPic(savePicVO.getTaskSerialNo(), savePicVO.getCaseNo(), pictype,
				savePicVO.getOptType())) {
			deletImage(savePicVO.getTaskSerialNo(), savePicVO.getCaseNo(), pictype);
		}

		open();
		try {

			ContentValues cv = new ContentValues();
			cv.put(Contacts.taskSerialNo, savePicVO.getTaskSerialNo());
			cv.put(Contacts.caseNo, savePicVO.getCaseNo());
			// The integer 4 is stored as the text '4' because the column has text affinity, which
			// is what the taskStatus ='4' filters elsewhere compare against.
			cv.put(Contacts.taskStatus, 4);
			cv.put(Contacts.mobile, savePicVO.getMobile());
			cv.put(Contacts.objectName, savePicVO.getObjectName());
			cv.put(Contacts.picType, savePicVO.getPicType());
			cv.put(Contacts.picPath, savePicVO.getPicPath());
			cv.put(Contacts.zipPicPath, savePicVO.getZipPath());
			cv.put(Contacts.phoneTime, savePicVO.getPhoneTime());
			cv.put(Contacts.longitude, savePicVO.getLongitude());
			cv.put(Contacts.latiude, savePicVO.getLatiude());
			cv.put(Contacts.picState, "0");
			cv.put(Contacts.picName, savePicVO.getPicName());
			// optType is always "1" here, whatever the value object holds; ReshootNoPhotoMin looks
			// for exactly optType '1' with taskStatus '4'.
			cv.put(Contacts.optType, "1");
			db.insert(TABLE_IMAGE, "", cv);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * 删除照片
	 * 
	 * @param taskSerialNo
	 * @param caseNo
	 * @param picType
	 */
	public void deletImage(String taskSerialNo, String caseNo, String picType) {
		LogUtil.i("DBHelp", "图片删除taskSerailNo=" + taskSerialNo + "-----------pictype" + picType);
		open();
		try {
			// The number of deleted rows is only logged; any exception is swallowed without a
			// trace, and optType plays no part in the match.
			int i = db.delete(TABLE_IMAGE, Contacts.taskSerialNo + " = ? and " + Contacts.caseNo
					+ " = ? and " + Contacts.picType + "=?", new String[] { taskSerialNo, caseNo,
					picType });
			LogUtil.i("DBHelp", "图片删除成功+code=" + i);
		} catch (Exception ex) {
		} finally {
			close();
		}
	}

	public void deletReshootImage(String taskSerialNo, String caseNo, String picType) {
		LogUtil.i("DBHelp", "图片删除taskSerailNo=" + taskSerialNo + "-----------pictype" + picType);
		open();
		try {
			// The unquoted 5 is compared against a text column, so SQLite converts it to '5' and
			// only rows with picState '5' are deleted.
			int i = db.delete(TABLE_IMAGE, Contacts.taskSerialNo + " = ? and " + Contacts.caseNo
					+ " = ? and " + Contacts.picType + "=? and " + Contacts.picState + " =  5 ",
					new String[] { taskSerialNo, caseNo, picType });
			LogUtil.i("DBHelp", "图片删除成功+code=" + i);
		} catch (Exception ex) {
		} finally {
			close();
		}
	}

	public void deletDocumentImage(String taskSerialNo, String caseNo, String picType) {
		LogUtil.i("DBHelp", "图片删除taskSerailNo=" + taskSerialNo + "-----------pictype" + picType);
		open();
		try {
			// Two deletes run in turn: picState 5 with optType 2, then picState '1' with optType
			// '2'; the log reports only the first count and the second is printed to standard
			// output.
			int i = db.delete(TABLE_IMAGE, Contacts.taskSerialNo + " = ? and " + Contacts.caseNo
					+ " = ? and " + Contacts.picType + "=? and " + Contacts.picState + " = 5  and "
					+ Contacts.optType + " = 2 ", new String[] { taskSerialNo, caseNo, picType });
			System.out.println(db.delete(TABLE_IMAGE, Contacts.taskSerialNo + " = ? and "
					+ Contacts.caseNo + " = ? and " + Contacts.picType + "=? and "
					+ Contacts.picState + " ='1' and " + Contacts.optType + " ='2'", new String[] {
					taskSerialNo, caseNo, picType }));
			LogUtil.i("DBHelp", "图片删除成功+code=" + i);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * 查询手机上记录的拍照时间
	 * 
	 * @param TaskSerailNO
	 * @param caseNO
	 * @param picType
	 * @return
	 */
	public String queryPhonetime(String TaskSerailNO, String caseNO, String picType) {
		String Phonetime = null;
		open();
		Cursor cursor = null;
		try {
			// With several matches the first row's time is returned; with none, getString on the
			// unpositioned cursor throws, the exception is caught, and null is returned.
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.phoneTime }, "taskSerialno"
					+ " = ? and " + Contacts.picType + " = ? and " + Contacts.caseNo + " = ?",
					new String[] { TaskSerailNO, picType, caseNO }, null, null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
			}
			Phonetime = cursor.getString(cursor.getColumnIndex(Contacts.phoneTime));
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return Phonetime;
	}

	/**
	 * 按压缩图片路径查询指定字段的值
	 * 
	 * @param zipPicPath
	 * @param where
	 *            要查询的字段名
	 * @return
	 */
	public String querywhere(String zipPicPath, String where) {
		String value = "";
		open();
		Cursor cursor = null;
		try {
			// The where argument is a column name used both as the projection and for the index
			// lookup; an unknown name or no matching row ends in the catch, and the initial empty
			// string is returned.
			cursor = db.query(TABLE_IMAGE, new String[] { where }, Contacts.zipPicPath + " = ?",
					new String[] { zipPicPath }, null, null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
			}
			value = cursor.getString(cursor.getColumnIndex(where));
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * 获取图片路径
	 * 
	 * @param taskSerialNo
	 * @param caseNo
	 * @param picType
	 * @return
	 */
	public String queryPicPath(String taskSerialNo, String caseNo, String picType, String optType) {
		String PicPath = null;
		open();
		Cursor cursor = null;
		try {
			// Returns the zipPicPath of the first row matching all four keys, or null when nothing
			// matches, because the read happens only inside the count check.
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.zipPicPath }, "taskSerialno"
					+ " = ? and " + Contacts.picType + " = ? and " + Contacts.caseNo
					+ " = ? and " + Contacts.optType + " = ?",
					new String[] { taskSerialNo, picType, caseNo, optType }, null, null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				PicPath = cursor.getString(cursor.getColumnIndex(Contacts.zipPicPath));
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return PicPath;
	}

	public String queryreshootPicPath(String taskSerialNo, String caseNo, String picType,
			String optType) {
		String PicPath = null;
		open();
		Cursor cursor = null;
		try {
			// Same lookup as queryPicPath, limited to rows whose taskStatus is '4'.
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.zipPicPath }, "taskSerialno"
					+ " = ? and " + Contacts.picType + " = ? and " + Contacts.caseNo
					+ " = ? and " + Contacts.taskStatus + " ='4' and " + Contacts.optType
					+ " = ?", new String[] { taskSerialNo, picType, caseNo, optType }, null,
					null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				PicPath = cursor.getString(cursor.getColumnIndex(Contacts.zipPicPath));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return PicPath;
	}

	public List<SavePicVO> queryAllPicPath(String taskSerialNo, String caseNo, String optType) {
		List<SavePicVO> picList = new ArrayList<SavePicVO>();
		open();
		Cursor cursor = null;
		String caseNO, taskSerial, picPath, picTyp, taskStatus = "";
		SavePicVO savePicVO;
		try {
			// null 参数按字符串 "null" 匹配，避免进入下面的升级分支
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picPath, Contacts.caseNo,
					Contacts.taskSerialNo, Contacts.taskStatus, Contacts.phoneTime,
					Contacts.picType, Contacts.zipPicPath }, Contacts.caseNo + "= ? and "
					+ Contacts.taskSerialNo + "= ?  and " + Contacts.optType
					+ "= ? order by  picType *1  asc", new String[] { String.valueOf(caseNo),
					String.valueOf(taskSerialNo), String.valueOf(optType) }, null, null, null);
			// Rows whose picPath file no longer exists on disk are skipped, and a null path makes
			// new File throw, which the inner catch turns into skipping just that row.
			while (cursor.moveToNext()) {
				savePicVO = new SavePicVO();
				try {
					int picPathIndex = cursor.getColumnIndex(Contacts.picPath);
					picPath = cursor.getString(picPathIndex);
					if (new File(picPath).exists()) {
						caseNO = cursor.getString(cursor.getColumnIndex(Contacts.caseNo));
						taskSerial = cursor.getString(cursor.getColumnIndex(Contacts.taskSerialNo));
						taskStatus = cursor.getString(cursor.getColumnIndex(Contacts.taskStatus));
						picTyp = cursor.getString(cursor.getColumnIndex(Contacts.picType));
						savePicVO.setPicPath(picPath);
						savePicVO.setTaskSerialNo(taskSerial);
						savePicVO.setCaseNo(caseNO);
						savePicVO.setTaskStatus(taskStatus);
						savePicVO.setPicType(picTyp);
						savePicVO.setZipPath(cursor.getString(cursor.getColumnIndex(Contacts.zipPicPath)));
						picList.add(savePicVO);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			// Any failure of the query or loop runs the version 1-to-2 step, which adds the
			// optType column to tb_image.
			dataBaseHelpe.onUpgrade(db, 1, 2);
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return picList;
	}

	public List<SavePicVO> queryReshootAllPicPath(String taskSerialNo, String caseNo, String optType) {
		List<SavePicVO> picList = new ArrayList<SavePicVO>();
		open();
		Cursor cursor = null;
		String caseNO, taskSerial, picPath, picTyp, taskStatus = "";
		SavePicVO savePicVO;
		try {
			// Like queryAllPicPath but only rows with taskStatus '4', and without the upgrade step
			// in its catch.
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picPath, Contacts.caseNo,
					Contacts.taskSerialNo, Contacts.taskStatus, Contacts.phoneTime,
					Contacts.picType, Contacts.zipPicPath }, Contacts.caseNo + "= ? and "
					+ Contacts.taskSerialNo + "= ?  and " + Contacts.optType + "= ? and "
					+ Contacts.taskStatus + "= '4'" + "order by  picType *1  asc",
					new String[] { caseNo, taskSerialNo, optType }, null, null, null);
			while (cursor.moveToNext()) {
				savePicVO = new SavePicVO();
				try {
					int picPathIndex = cursor.getColumnIndex(Contacts.picPath);
					picPath = cursor.getString(picPathIndex);
					if (new File(picPath).exists()) {
						caseNO = cursor.getString(cursor.getColumnIndex(Contacts.caseNo));
						taskSerial = cursor.getString(cursor.getColumnIndex(Contacts.taskSerialNo));
						taskStatus = cursor.getString(cursor.getColumnIndex(Contacts.taskStatus));
						picTyp = cursor.getString(cursor.getColumnIndex(Contacts.picType));
						savePicVO.setPicPath(picPath);
						savePicVO.setTaskSerialNo(taskSerial);
						savePicVO.setCaseNo(caseNO);
						savePicVO.setTaskStatus(taskStatus);
						savePicVO.setPicType(picTyp);
						savePicVO.setZipPath(cursor.getString(cursor.getColumnIndex(Contacts.zipPicPath)));
						picList.add(savePicVO);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return picList;
	}

	/**
	 * 查询条件自定义
	 * 
	 * @param where
	 * @return
	 */
	public List<SavePicVO> queryByWhere(String where) {
		List<SavePicVO> picList = new ArrayList<SavePicVO>();
		open();
		Cursor cursor = null;

		SavePicVO savePicVO;
		try {
			// The caller's where is used verbatim with no bound arguments; null selects every row
			// of tb_image.
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picPath, Contacts.caseNo,
					Contacts.taskSerialNo, Contacts.picState, Contacts.taskStatus,
					Contacts.phoneTime, Contacts.picType, Contacts.zipPicPath,
					Contacts.mobile,
					Contacts.objectName, Contacts.picName, Contacts.latiude, Contacts.longitude },
					where, null, null, null, null);
			while (cursor.moveToNext()) {
				savePicVO = new SavePicVO();
				try {
					int picPathIndex = cursor.getColumnIndex(Contacts.picPath);
					String picPath = cursor.getString(picPathIndex);
					// Only pictures whose original file still exists are returned; unlike the path
					// queries, this also fills mobile, object name, location, picState and
					// picName.
					if (new File(picPath).exists()) {
						String taskSerialNo = cursor.getString(cursor
								.getColumnIndex(Contacts.taskSerialNo));
						savePicVO.setTaskSerialNo(taskSerialNo);
						String caseNo = cursor
								.getString(cursor.getColumnIndex(Contacts.caseNo));
						savePicVO.setCaseNo(caseNo);
						String taskStatus = cursor.getString(cursor
								.getColumnIndex(Contacts.taskStatus));
						savePicVO.setTaskStatus(taskStatus);
						String mobile = cursor.getString(cursor
								.getColumnIndex(Contacts.mobile));
						savePicVO.setMobile(mobile);
						String objectName = cursor.getString(cursor
								.getColumnIndex(Contacts.objectName));
						savePicVO.setObjectName(objectName);
						String picType = cursor.getString(cursor
								.getColumnIndex(Contacts.picType));
						savePicVO.setPicType(picType);
						String zipPicPath = cursor.getString(cursor
								.getColumnIndex(Contacts.zipPicPath));
						savePicVO.setZipPath(zipPicPath);
						String phoneTime = cursor.getString(cursor
								.getColumnIndex(Contacts.phoneTime));
						savePicVO.setPhoneTime(phoneTime);
						String longitude = cursor.getString(cursor
								.getColumnIndex(Contacts.longitude));
						savePicVO.setLongitude(longitude);
						String latiude = cursor.getString(cursor
								.getColumnIndex(Contacts.latiude));
						savePicVO.setLatiude(latiude);
						String picState = cursor.getString(cursor
								.getColumnIndex(Contacts.picState));
						savePicVO.setPicState(picState);
						String picName = cursor.getString(cursor
								.getColumnIndex(Contacts.picName));
						savePicVO.setPicName(picName);
						savePicVO.setPicPath(picPath);
						picList.add(savePicVO);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return picList;
	}

	/**
	 * 查询条件自定义
	 * 
	 * @param where
	 * @return
	 */
	public List<SavePicVO> queryByWheres(String where) {
		List<SavePicVO> picList = new ArrayList<SavePicVO>();
		open();
		Cursor cursor = null;

		SavePicVO savePicVO;
		try {
			// Same query and file check as queryByWhere, but the returned objects are rewritten
			// before they go back.
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picPath, Contacts.caseNo,
					Contacts.taskSerialNo, Contacts.picState, Contacts.taskStatus,
					Contacts.phoneTime, Contacts.picType, Contacts.zipPicPath,
					Contacts.mobile,
					Contacts.objectName, Contacts.picName, Contacts.latiude, Contacts.longitude },
					where, null, null, null, null);
			while (cursor.moveToNext()) {
				savePicVO = new SavePicVO();
				try {
					int picPathIndex = cursor.getColumnIndex(Contacts.picPath);
					String picPath = cursor.getString(picPathIndex);
					if (new File(picPath).exists()) {
						String taskSerialNo = cursor.getString(cursor
								.getColumnIndex(Contacts.taskSerialNo));
						savePicVO.setTaskSerialNo(taskSerialNo);
						String caseNo = cursor
								.getString(cursor.getColumnIndex(Contacts.caseNo));
						savePicVO.setCaseNo(caseNo);
						String taskStatus = cursor.getString(cursor
								.getColumnIndex(Contacts.taskStatus));
						// The stored taskStatus is read and then replaced, so every returned
						// object carries "4" regardless of the row.
						taskStatus = "4";
						savePicVO.setTaskStatus(taskStatus);
						String mobile = cursor.getString(cursor
								.getColumnIndex(Contacts.mobile));
						savePicVO.setMobile(mobile);
						String objectName = cursor.getString(cursor
								.getColumnIndex(Contacts.objectName));
						savePicVO.setObjectName(objectName);
						String picType = cursor.getString(cursor
								.getColumnIndex(Contacts.picType));
						savePicVO.setPicType(picType);
						String zipPicPath = cursor.getString(cursor
								.getColumnIndex(Contacts.zipPicPath));
						savePicVO.setZipPath(zipPicPath);
						String phoneTime = cursor.getString(cursor
								.getColumnIndex(Contacts.phoneTime));
						savePicVO.setPhoneTime(phoneTime);
						String longitude = cursor.getString(cursor
								.getColumnIndex(Contacts.longitude));
						savePicVO.setLongitude(longitude);
						String latiude = cursor.getString(cursor
								.getColumnIndex(Contacts.latiude));
						savePicVO.setLatiude(latiude);
						String picState = cursor.getString(cursor
								.getColumnIndex(Contacts.picState));
						// picState is likewise forced to "1", and optType to "1" below, so the
						// results describe the rows in reshoot form rather than as stored.
						picState = "1";
						savePicVO.setPicState(picState);
						String picName = cursor.getString(cursor
								.getColumnIndex(Contacts.picName));
						savePicVO.setPicName(picName);
						savePicVO.setPicPath(picPath);
						savePicVO.setOptType("1");
						picList.add(savePicVO);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return picList;
	}

	/**
	 * 当前检测案件图片张数
	 * 
	 * @param TaskSerailNO
	 * @param caseNO
	 * @return
	 */
	public int picNo(String TaskSerailNO, String CaseNO, String optType) {
		int imageno = 0;
		open();
		Cursor cursor = null;
		try {
			// Counts matching rows by cursor size; the early return of 0 still runs the finally
			// block, so the handle is closed.
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picType }, "taskSerialno"
					+ " = ? and " + Contacts.caseNo + " = ? and " + Contacts.optType + " = ?",
					new String[] { TaskSerailNO, CaseNO, optType }, null, null, null);
			if (cursor.getCount() == 0) {
				return 0;
			}
			cursor.moveToFirst();
			imageno = cursor.getCount();
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return imageno;
	}

	public int ReshootpicNo(String TaskSerailNO, String CaseNO, String optType) {
		int imageno = 0;
		open();
		Cursor cursor = null;
		try {
			// Counts rows still at picState '0' with taskStatus '4' for the given optType.
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picType }, "taskSerialno"
					+ " = ? and " + Contacts.caseNo + " = ? and " + Contacts.optType
					+ " = ? and " + Contacts.picState + " ='0' and " + Contacts.taskStatus
					+ " ='4'", new String[] { TaskSerailNO, CaseNO, optType }, null, null, null);
			if (cursor.getCount() == 0) {
				return 0;
			}
			cursor.moveToFirst();
			imageno = cursor.getCount();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return imageno;
	}

	public int DocumentpicNo(String TaskSerailNO, String CaseNO, String optType) {
		int imageno = 0;
		open();
		Cursor cursor = null;
		try {
			// The filter is identical to ReshootpicNo's; only the optType the caller passes tells
			// the two counts apart.
			cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picType }, "taskSerialno"
					+ " = ? and " + Contacts.caseNo + " = ? and " + Contacts.optType
					+ " = ? and " + Contacts.picState + " ='0' and " + Contacts.taskStatus
					+ " ='4'", new String[] { TaskSerailNO, CaseNO, optType }, null, null, null);
			if (cursor.getCount() == 0) {
				return 0;
			}
			cursor.moveToFirst();
			imageno = cursor.getCount();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return imageno;
	}

	/**
	 * 返回符合查询条件张数
	 * 
	 * @param where
	 * @return
	 */
	public int picNobyWhere(String where) {
		int imageno = 0;
		open();
		Cursor cursor = null;
		try {
			// count(*) returns a single row, so getInt(0) is the match count; a null where counts
			// every row in tb_image.
			cursor = db.query(TABLE_IMAGE, new String[] { "count(*)" }, where, null, null, null,
					null);
			if (cursor.getCount() == 0) {
				return 0;
			}
			cursor.moveToFirst();
			imageno = cursor.getInt(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return imageno;
	}

	/**
	 * update数据库
	 * 
	 * @param table
	 * @param values
	 * @param condition
	 * @return
	 * @throws SQLException
	 */
	public boolean update(String table, ContentValues values, String condition)
			throws SQLException {
		boolean flag = false;
		try {
			open();
			// condition is used with no arguments, and the keys in values must be column names;
			// the result is true only when at least one row changed, and any exception leaves it
			// false.
			if (db.update(table, values, condition, null) > 0) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {

		} finally {
			close();
		}
		return flag;
	}

	/**
	 * 查询案件的promptState
	 * 
	 * @param taskSerialNo
	 * @param caseNo
	 * @return
	 */
	public String promptstate_value_1(String taskSerialNo, String caseNo) {
		String promptstate_value = null;
		open();
		Cursor cursor = null;
		try {
			// Reads promptState from the task row; if no row exists, getString throws, the
			// exception is caught, and null is returned.
			cursor = db.query(TABLE_TASK, new String[] { Contacts.promptState }, Contacts.taskSerialNo
					+ " = ? and " + Contacts.caseNo + " = ?", new String[] { taskSerialNo, caseNo },
					null, null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
			}
			promptstate_value = cursor.getString(cursor
					.getColumnIndex(Contacts.promptState));
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return promptstate_value;
	}

	/**
	 * 查询案件的promptStatetwo
	 * 
	 * @param taskSerialNo
	 * @param caseNo
	 * @return
	 */
	public String promptstate_value_2(String taskSerialNo, String caseNo) {
		String promptstate_value = null;
		open();
		Cursor cursor = null;
		try {
			// Same as promptstate_value_1 for the second prompt flag, with null when the task row
			// is missing.
			cursor = db.query(TABLE_TASK, new String[] { Contacts.promptStatetwo }, Contacts.taskSerialNo
					+ " = ? and " + Contacts.caseNo + " = ?", new String[] { taskSerialNo, caseNo },
					null, null, null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
			}
			promptstate_value = cursor.getString(cursor
					.getColumnIndex(Contacts.promptStatetwo));
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return promptstate_value;
	}

	/**
	 * isQueryOnlyNotUpload adds picState = '0', keeping only pictures not yet marked otherwise.
	 * Rows without a file on disk are skipped. The task type is read from the task's tb_task
	 * row.
	 */
	public List<SavePicVO> queryImageByPicType(String taskSerialNo, String caseNo,
			String imgType, boolean isQueryOnlyNotUpload) {
		List<SavePicVO> picList = new ArrayList<SavePicVO>();
		open();
		Cursor cursor = null;
		String caseNO, taskSerial, picPath, picTyp, taskStatus, taskType, latiude, longitude, phoneTime = "";
		SavePicVO savePicVO;
		try {
			// The correlated subquery pulls tasktype from the matching tb_task row; it yields NULL
			// when that row is missing, so taskType can be null in the results.
			cursor = db.query(
					TABLE_IMAGE,
					new String[] { Contacts.picPath, Contacts.caseNo,
							Contacts.taskSerialNo, Contacts.taskStatus, Contacts.phoneTime,
							Contacts.picType, Contacts.picName, Contacts.longitude,
							Contacts.latiude, "(select tasktype from tb_task t where t.taskSerialno = tb_image.taskSerialno"
									+ " and t.caseNo = tb_image.caseNo) as tasktype", Contacts.zipPicPath },
					Contacts.caseNo + "= ? and " + Contacts.taskSerialNo + "= ? and "
							+ Contacts.picType + "= ?"
							+ (isQueryOnlyNotUpload ? " and picState = '0' " : ""),
					new String[] { caseNo, taskSerialNo, imgType }, null, null, null);
			while (cursor.moveToNext()) {
				savePicVO = new SavePicVO();
				try {
					int picPathIndex = cursor.getColumnIndex(Contacts.picPath);
					picPath = cursor.getString(picPathIndex);
					// Rows whose file is gone are left out, so the list can be shorter than the
					// number of matching rows.
					if (new File(picPath).exists()) {
						caseNO = cursor.getString(cursor.getColumnIndex(Contacts.caseNo));
						taskSerial = cursor.getString(cursor.getColumnIndex(Contacts.taskSerialNo));
						taskStatus = cursor.getString(cursor.getColumnIndex(Contacts.taskStatus));
						taskType = cursor.getString(cursor.getColumnIndex(Contacts.taskType));
						picTyp = cursor.getString(cursor.getColumnIndex(Contacts.picType));
						longitude = cursor.getString(cursor.getColumnIndex(Contacts.longitude));
						latiude = cursor.getString(cursor.getColumnIndex(Contacts.latiude));
						phoneTime = cursor.getString(cursor.getColumnIndex(Contacts.phoneTime));
						savePicVO.setPicPath(picPath);
						savePicVO.setTaskSerialNo(taskSerial);
						savePicVO.setCaseNo(caseNO);
						savePicVO.setTaskStatus(taskStatus);
						savePicVO.setTaskType(taskType);
						savePicVO.setPicType(picTyp);
						savePicVO.setLatiude(latiude);
						savePicVO.setLongitude(longitude);
						savePicVO.setPhoneTime(phoneTime);
						savePicVO.setPicName(cursor.getString(cursor
								.getColumnIndex(Contacts.picName)));
						savePicVO.setZipPath(cursor.getString(cursor
								.getColumnIndex(Contacts.zipPicPath)));
						picList.add(savePicVO);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return picList;
	}

	public int NoPhotoMin(String taskSerailNO, String CaseNO, String optType) {
		int simage = 1;
		open();
		Cursor cursor = null;
		try {
			// Checks picture types "1" through "7" in order and returns the first one with no row;
			// e.g. with 1 and 2 present and 3 absent it returns 3, and if all seven exist the loop
			// ends and 8 is returned.
			while (simage < 8) {
				String picType = String.valueOf(simage);
				cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picType }, "taskSerialno ="
						+ " ? and " + Contacts.picType + " = ? and  " + Contacts.caseNo
						+ " = ? and  " + Contacts.optType + " = ?",
						new String[] { taskSerailNO, picType, CaseNO, optType }, null, null, null);
				if (cursor.getCount() != 0) {
					// Each cursor is closed before the next query reuses the variable; the last
					// one is closed in finally.
					cursor.close();
					simage++;
				} else {
					return simage;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return simage;
	}

	public int ReshootNoPhotoMin(String taskSerailNO, String CaseNO, String[] picType) {
		int simage = 0;
		open();
		Cursor cursor = null;
		try {
			// Returns an index into picType, not a type value: for {"3","5","9"} with reshoot rows
			// for 3 and 5 only it returns 2, and picType.length when every type has a row.
			while (simage < picType.length) {
				String picTypes = picType[simage];
				cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picType }, "taskSerialno ="
						+ " ? and " + Contacts.picType + " = ? and  " + Contacts.caseNo
						+ " = ? and  " + Contacts.optType + " ='1' and  " + Contacts.taskStatus
						+ " ='4'", new String[] { taskSerailNO, picTypes, CaseNO }, null, null, null);
				if (cursor.getCount() != 0) {
					cursor.close();
					simage++;
				} else {
					return simage;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return simage;
	}

	public int DocumentNoPhotoMin(String taskSerailNO, String CaseNO, String[] picType) {
		int simage = 0;
		open();
		Cursor cursor = null;
		try {
			// Same index scan as ReshootNoPhotoMin, but a row counts when its optType is '2',
			// whatever its taskStatus.
			while (simage < picType.length) {
				String picTypes = picType[simage];
				cursor = db.query(TABLE_IMAGE, new String[] { Contacts.picType }, "taskSerialno ="
						+ " ? and " + Contacts.picType + " = ? and  " + Contacts.caseNo
						+ " = ? and " + Contacts.optType + " = '2'",
						new String[] { taskSerailNO, picTypes, CaseNO }, null, null, null);
				if (cursor.getCount() != 0) {
					cursor.close();
					simage++;
				} else {
					return simage;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
			if (null != cursor) {
				cursor.close();
			}
		}
		return simage;
	}
}
