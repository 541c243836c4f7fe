/*
 * Stores workout records in a single SQLite table and reads them back by user and time range. The
 * helper opens sport.db at schema version 3: creating the database builds the sport table, and
 * upgrading from an older version drops the table with all its rows and builds it again.
 * insertSports writes one record with isUpload fixed at 0, and the two load methods turn matching
 * rows into SportsData objects, newest first. deleteSportsInRange removes a user's rows within a
 * range and returns SportsData built from whatever rows its cursor yields.
 */
package com.selvilix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvilix.activity.adapter.entity.SportsData;

import java.util.ArrayList;
import java.util.List;

public class SportDbHelper extends SQLiteOpenHelper {

    public SportDbHelper(Context context) {
        // Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
        // file, and onUpgrade empties the sport table.
        super(context, "sport.db", null, 3);//3为版本号
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id autoincrements, so every inserted row gets its own key even when all other columns
        // repeat.
        db.execSQL("CREATE TABLE if not exists sport (id integer primary key autoincrement,userid varchar, dataId varchar, begintime text, number varchar, deviceType varchar,deviceName varchar, deviceId varchar,deviceData1 varchar,deviceData2 varchar,deviceData3 varchar,deviceData4 varchar,bak varchar,isUpload int,maxspeed varchar,maxhearbead varchar,averageherarbead varchar,channel varchar,Sports_Scenes varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 把之前的删除，
        db.execSQL("DROP TABLE IF EXISTS sport");
        //然后重新创建新的。
        onCreate(db);
    }
    /**
     * Opens a writable handle on each call; the number and bak columns are not written and stay
     * NULL, and isUpload starts at 0 for every row.
     */
    public void insertSports(SportsData sport){
        SQLiteDatabase db = getWritableDatabase();
        // The sixteen placeholders line up in order with the sixteen listed columns, so adding a
        // column means adding it at the same position in both the column list and the argument
        // array.
        db.execSQL("insert into sport (userid,dataId,begintime,deviceType,deviceName,deviceId,deviceData1,deviceData2,deviceData3,deviceData4,isUpload,maxspeed,maxhearbead,averageherarbead,channel,Sports_Scenes) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{sport.getUser_id(),sport.dataId,sport.begin_time,sport.device_type,sport.device_name,sport.device_id,sport.deviceData1,sport.deviceData2,sport.deviceData3,sport.deviceData4,0,sport.maxspeed,sport.maxhearbead,sport.averageghearbead,sport.channel,sport.Sports_Scenes});
    }


    //按设备类型读取时间段内的运动记录
    public List<SportsData> loadSportsByType(String user_id, String startime,String endtime,String deviceID){
        // When no row matches, the returned list is empty.
        List<SportsData> list = new ArrayList<SportsData>();
        SQLiteDatabase db = getReadableDatabase();
        // BETWEEN includes both ends and compares text here, so startime and endtime must use the
        // stored begintime format for the range to be chronological; the fourth argument is
        // matched against the deviceType column.
        Cursor cursor = db.rawQuery("select distinct  * from sport where userid=? and ( begintime between ? and ?)" +
            		"and deviceType=? order by begintime desc",new String[]{user_id, startime, endtime, deviceID});
        while(cursor.moveToNext()){
        	// getColumnIndex finds each column by name, so these reads do not depend on the order
        	// of columns in the table.
        	String userid = cursor.getString(cursor.getColumnIndex("userid"));
            String dataId = cursor.getString(cursor.getColumnIndex("dataId"));
            String begintime = cursor.getString(cursor.getColumnIndex("begintime"));
            String deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
            String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
            String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
            String deviceData1 = cursor.getString(cursor.getColumnIndex("deviceData1"));
            String deviceData2 = cursor.getString(cursor.getColumnIndex("deviceData2"));
            String deviceData3 = cursor.getString(cursor.getColumnIndex("deviceData3"));
            String deviceData4 = cursor.getString(cursor.getColumnIndex("deviceData4"));
            String maxbeat = cursor.getString(cursor.getColumnIndex("maxspeed"));
            String maxhearbead = cursor.getString(cursor.getColumnIndex("maxhearbead"));
            String ghearbead = cursor.getString(cursor.getColumnIndex("averageherarbead"));
            String channel = cursor.getString(cursor.getColumnIndex("channel"));
            String Sports_Scenes = cursor.getString(cursor.getColumnIndex("Sports_Scenes"));
            int isUpload = cursor.getInt(cursor.getColumnIndex("isUpload"));
            int no = cursor.getInt(cursor.getColumnIndex("id"));
            // bak is always 0 in the loaded object, whatever the bak column holds.
            int  bak = 0;
            
            // deviceData2 comes before deviceData1 in the argument list, and the sixth and
            // eleventh arguments are empty strings.
            SportsData data = new SportsData(userid, deviceId,  deviceName, deviceType, begintime, "", deviceData2,  deviceData1, deviceData3, dataId,
     			      "", bak, maxbeat,  maxhearbead, ghearbead, channel, Sports_Scenes );
            list.add(data);
        }
        cursor.close();
        return list;
    }

    /**
     * Uses the same row mapping as loadSportsByType but covers every device type; rows come back
     * with the latest begintime first.
     */
    public List<SportsData> loadSportsInRange(String user_id,String startTime, String endTime) {
        List<SportsData> list = new ArrayList<SportsData>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorting text in descending order puts the latest begintime first only when the stored
        // format sorts the same way time does.
        Cursor cursor = db.rawQuery("select * from sport where userid=? and ( begintime between ? and ?) order by begintime desc",new String[]{user_id, startTime, endTime});
        while(cursor.moveToNext()){
        	String userid = cursor.getString(cursor.getColumnIndex("userid"));
            String dataId = cursor.getString(cursor.getColumnIndex("dataId"));
            String begintime = cursor.getString(cursor.getColumnIndex("begintime"));
            String deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
            String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
            String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
            String deviceData1 = cursor.getString(cursor.getColumnIndex("deviceData1"));
            String deviceData2 = cursor.getString(cursor.getColumnIndex("deviceData2"));
            String deviceData3 = cursor.getString(cursor.getColumnIndex("deviceData3"));
            String deviceData4 = cursor.getString(cursor.getColumnIndex("deviceData4"));
            String maxbeat = cursor.getString(cursor.getColumnIndex("maxspeed"));
            String maxhearbead = cursor.getString(cursor.getColumnIndex("maxhearbead"));
            String ghearbead = cursor.getString(cursor.getColumnIndex("averageherarbead"));
            String channel = cursor.getString(cursor.getColumnIndex("channel"));
            String Sports_Scenes = cursor.getString(cursor.getColumnIndex("Sports_Scenes"));
            int isUpload = cursor.getInt(cursor.getColumnIndex("isUpload"));
            int no = cursor.getInt(cursor.getColumnIndex("id"));
            int  bak = 0;
            
            // Built with the same argument layout as in loadSportsByType, so both loaders return
            // objects of the same shape.
            SportsData data = new SportsData(userid, deviceId,  deviceName, deviceType, begintime, "", deviceData2,  deviceData1, deviceData3, dataId,
       			      "", bak, maxbeat,  maxhearbead, ghearbead, channel, Sports_Scenes );
            list.add(data);
        }
        cursor.close();
        return list;
    }
    
    //通过rawQuery执行删除，删除语句的游标不返回行
    public List<SportsData> deleteSportsInRange(String user_id,String startTime, String endTime) {
        // Whatever rows the cursor yields become the return value; with no rows, the list is
        // empty.
        List<SportsData> list = new ArrayList<SportsData>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows are matched by user and by the same inclusive text range as the loaders, across all
        // device types.
        Cursor cursor = db.rawQuery("delete from sport  where userid=? and ( begintime between ? and ?)",new String[]{user_id, startTime, endTime});
        while(cursor.moveToNext()){
        	String userid = cursor.getString(cursor.getColumnIndex("userid"));
            String dataId = cursor.getString(cursor.getColumnIndex("dataId"));
            String begintime = cursor.getString(cursor.getColumnIndex("begintime"));
            String deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
            String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
            String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
            
            int no = cursor.getInt(cursor.getColumnIndex("isUpload"));
           
            
            // Only the user, device and begin-time values are filled in; every data argument is an
            // empty string and the int argument is 0.
            SportsData data = new SportsData(userid, deviceId,  deviceName, deviceType, begintime, "", "",  "", "","",
       			      "", 0, "",  "", "", "", "" );
           
            list.add(data);
        }
        cursor.close();
        return list;
    }





}
