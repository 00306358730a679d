/*
 * Creates and opens the SQLite database file NAME at version 1, building two tables when the file
 * is first made: farm rows keyed by _id with kinds and counts text, and chat messages with text,
 * paths, voice length, sender name and level, type, play and send flags and two UUID columns. The
 * upgrade hook only logs, so raising VERSION leaves existing tables as they are.
 */
package com.cloud.grow.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
 * 此类是针对的DataBaseHelper类
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * MY_FARM_TABLE and CHAT_TABLE are table names. The database file itself is NAME.
	 */
	public static final String  MY_FARM_TABLE = "farm_myFarm";
	public static final String  CHAT_TABLE = "farm_chart";
	private static final  String SQL = 
			"create table " + MY_FARM_TABLE + "(_id INTEGER primary key  , " +
			"kinds TEXT , counts TEXT)";
	
	private static final  String SQL2 = 
			"create table " + CHAT_TABLE + "(_id INTEGER primary key  , " +
			"msgStr TEXT , msgTime varchar(100),msgPath TEXT , msgUrl TEXT , " +
			"voiceLength varchar(100) ,name varchar(100), nameLevel varchar(100) , " +
			"picturePath TEXT,msgType  INTEGER  , isVoicePlay  Booean  , " +
			"isSend  Booean  ,questionUUID TEXT, uUUID TEXT)";
	private static final int VERSION = 1;
	private static final String TAG = DataBaseHelper.class.getName();
	public static final String  NAME = "MYFARM";
	
	public DataBaseHelper(Context context) {
		// A null cursor factory gives the default cursors; the file is opened or created only when
		// a readable or writable database is first requested.
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "创建数据库");
		// Runs only when the file does not exist yet.
		db.execSQL(SQL);
		db.execSQL(SQL2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG,"更新数据库");
	}

}
