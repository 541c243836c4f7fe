/*
 * Stores sports records in a local SQLite database, sport.db, in a single table named sport, and
 * returns them as SportsData objects. save writes a record with isUpload set to 0.
 * getAllSportsData reads back the rows whose isUpload is 0, and deleteAllSportsData reads those
 * whose isUpload is 1, so that flag splits the table into two lists. deleteSportsData removes rows
 * by dataId, and getCount counts every row. Each method opens the database through the helper
 * itself, so callers need nothing beyond the constructor.
 */
package com.selvilix.ledongym.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selvilix.activity.adapter.entity.SportsData;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 数据库
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASENAME = "sport.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * the table and rebuilds it.
	 */
	private static final int DATABASEVERSION = 2;

	public DBOpenHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is filled by autoincrement; save never writes the number and bak columns, so they
		// stay null for rows inserted through this class.
		db.execSQL("CREATE TABLE if not exists sport (id integer primary key autoincrement,userid varchar, dataId varchar, begintime text, number varchar, deviceType varchar,deviceName varchar, deviceId varchar,deviceData1 varchar,deviceData2 varchar,deviceData3 varchar,deviceData4 varchar,bak varchar,isUpload int)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade, whatever the old and new versions, throws away all stored rows before the
		// table is recreated.
		db.execSQL("DROP TABLE IF EXISTS sport");
		onCreate(db);
	}

	// 插入数据
	public void save(SportsData sportsData) {
		SQLiteDatabase sportsDatabase = getWritableDatabase();
		// The eleven placeholders bind in column order, and isUpload is always 0, so a freshly
		// saved record appears in getAllSportsData and not in deleteAllSportsData.
		sportsDatabase.execSQL("insert into sport (userid,dataId,begintime,deviceType,deviceName,deviceId,deviceData1,deviceData2,deviceData3,deviceData4,isUpload) values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {sportsData.getUser_id(), sportsData.dataId,
						sportsData.begin_time,
						sportsData.device_type, sportsData.device_name,
						sportsData.device_id, sportsData.deviceData1, sportsData.deviceData2, sportsData.deviceData3, sportsData.deviceData4, 0 });
	}

	public void deleteSportsData(SportsData sportsData) {
		SQLiteDatabase sportsDatabase = getWritableDatabase();
		// dataId has no unique constraint, so every row sharing the given dataId is removed, and
		// nothing happens if none matches.
		String sql = "delete from sport where dataId=?";
		sportsDatabase.execSQL(sql, new Object[] { sportsData.dataId });
	}

	/* 修改数据库里的字段 */
	@SuppressWarnings("unused")
	private void update(SQLiteDatabase db) {
		String sql = "update sport set snumber = 654321 where id = 1";
		db.execSQL(sql);
	}

	// 获取已上传的运动记录
	public List<SportsData> deleteAllSportsData() {
		List<SportsData> sportsDatas = new ArrayList<SportsData>();
		SQLiteDatabase sportsDatabase = getReadableDatabase();
		Cursor cursor = sportsDatabase.rawQuery("select * from sport where isUpload=1", null);
		while (cursor.moveToNext()) {
			String user_id = cursor.getString(cursor.getColumnIndex("userid"));
			String dataId = cursor.getString(cursor.getColumnIndex("dataId"));
			String begin_time = cursor.getString(cursor.getColumnIndex("begintime"));
			String device_type = cursor.getString(cursor.getColumnIndex("deviceType"));
			String device_name = cursor.getString(cursor.getColumnIndex("deviceName"));
			String device_id = cursor.getString(cursor.getColumnIndex("deviceId"));
			int isUpload = cursor.getInt(cursor.getColumnIndex("isUpload"));

			// Only user, device and begin time come from the row; the remaining constructor
			// arguments get empty strings and 0.
			SportsData sportsData = new SportsData(user_id, device_id, device_name, device_type, begin_time, "", "", "", "", "", "", 0, "", "", "", "", "");
			sportsData.dataId = dataId;
			sportsDatas.add(sportsData);
			Log.i("DBOpenHelper", sportsDatas.toString());
		}
		cursor.close();
		return sportsDatas;
	}
	
	/**
	 * Returns the rows still flagged isUpload=0, this time with deviceData1 to deviceData4 filled
	 * in; an empty table yields an empty list.
	 */
	public List<SportsData> getAllSportsData() {
		List<SportsData> sportsDatas = new ArrayList<SportsData>();
		SQLiteDatabase sportsDatabase = getReadableDatabase();
		Cursor cursor = sportsDatabase.rawQuery("select * from sport where isUpload=0", null);
		// Columns are looked up by name, so this loop depends on the column names in onCreate, not
		// on their order.
		while (cursor.moveToNext()) {
			String user_id = cursor.getString(cursor.getColumnIndex("userid"));
			String dataId = cursor.getString(cursor.getColumnIndex("dataId"));
			String begin_time = cursor.getString(cursor.getColumnIndex("begintime"));
			String device_type = cursor.getString(cursor.getColumnIndex("deviceType"));
			String device_name = cursor.getString(cursor.getColumnIndex("deviceName"));
			String device_id = cursor.getString(cursor.getColumnIndex("deviceId"));
			String deviceData1 = cursor.getString(cursor.getColumnIndex("deviceData1"));
			String deviceData2 = cursor.getString(cursor.getColumnIndex("deviceData2"));
			String deviceData3 = cursor.getString(cursor.getColumnIndex("deviceData3"));
			String deviceData4 = cursor.getString(cursor.getColumnIndex("deviceData4"));
			int isUpload = cursor.getInt(cursor.getColumnIndex("isUpload"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));

			SportsData sportsData = new SportsData(user_id, device_id, device_name, device_type, begin_time, "", "", "", "", "", "", 0, "", "", "", "", "");
			sportsData.dataId = dataId;
			sportsData.deviceData1 = deviceData1;
			sportsData.deviceData2 = deviceData2;
			sportsData.deviceData3 = deviceData3;
			sportsData.deviceData4 = deviceData4;
			sportsDatas.add(sportsData);
			Log.i("DBOpenHelper", "" + id + user_id + device_id + device_name + device_type + begin_time + dataId + isUpload);
		}
		cursor.close();
		return sportsDatas;
	}

	/* 获得记录的条数 */
	public long getCount() {
		SQLiteDatabase db = getReadableDatabase();
		// count(*) always returns exactly one row, so moveToFirst succeeds even on an empty table,
		// and the count is then 0.
		Cursor cursor = db.rawQuery("select count(*) from sport", null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
}
