/*
 * Keeps system messages in their own SQLite file and converts rows to and from SystemMsgVO. The
 * constructor opens the handle that every method reuses; the public single and list forms of
 * delete and update each forward to a private method that does the work on that handle. Flags are
 * stored as 1 or 0, and rows are matched by the message's own text id rather than the _id key.
 */
package com.cloud.app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cloud.app.vo.SystemMsgVO;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgHelper {
	private final static String DB_NAME = "system_msg.db";
	private final static String TABLE_NAME = "system_msg";

	private DBOpenHelper dbOpenHelper;
	private SQLiteDatabase db;

	public SystemMsgHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		db = dbOpenHelper.getReadableDatabase();
	}

	/**
	 * 获取系统消息列表
	 */
	@SuppressLint("UseValueOf")
	public ArrayList<SystemMsgVO> getList() {
		ArrayList<SystemMsgVO> msgList = new ArrayList<SystemMsgVO>();
		// No filter or ORDER BY, so every stored message is returned in an order the query does
		// not fix.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String target = cursor.getString(cursor.getColumnIndex("target"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			int isReadInt = cursor.getInt(cursor.getColumnIndex("isRead"));
			int isURLInt = cursor.getInt(cursor.getColumnIndex("isURL"));
			int isChatInt = cursor.getInt(cursor.getColumnIndex("isChat"));
			String chatId = cursor.getString(cursor.getColumnIndex("chatId"));
			// The constructor takes target before content and the three flags after time, unlike
			// the table's column order; a flag counts as true only when stored as exactly 1.
			msgList.add(new SystemMsgVO(id, title, target, content, time,
					isReadInt == 1 ? true : false, isURLInt == 1 ? true : false,
					isChatInt == 1 ? true : false, chatId));
		}
		cursor.close();
		return msgList;
	}

	/**
	 * 添加一条系统消息
	 */
	public void addMsg(SystemMsgVO vo) {
		ContentValues cv = new ContentValues();
		cv.put("id", vo.getId());
		cv.put("title", vo.getTitle());
		cv.put("content", vo.getContent());
		cv.put("time", vo.getTime());
		cv.put("isRead", vo.isRead() ? 1 : 0);
		cv.put("isURL", vo.isURL() ? 1 : 0);
		cv.put("isChat", vo.isChat() ? 1 : 0);
		cv.put("chatId", vo.getChatId());
		cv.put("target", vo.getTarget());
		// No unique constraint exists on id, so adding an id already stored creates a second row
		// that later deletes and updates by id also hit.
		db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 根据id列表删除系统消息
	 */
	public void deleteMsg(List<String> idList) {
		// Each id is deleted in its own statement; an empty list deletes nothing.
		for (String id : idList) {
			deleteMsg(db, id);
		}
	}

	/**
	 * 根据id删除系统消息
	 */
	public void deleteMsg(String id) {
		deleteMsg(db, id);
	}

	/**
	 * 根据id删除系统消息
	 */
	private void deleteMsg(SQLiteDatabase db, String id) {
		db.delete(TABLE_NAME, "id=?", new String[] { id.toString() });
	}

	/**
	 * 根据id修改数据
	 */
	public void updateMsg(List<SystemMsgVO> voList) {
		for (SystemMsgVO vo : voList) {
			updateMsg(db, vo);
		}
	}

	/**
	 * 根据id修改数据
	 */
	public void updateMsg(SystemMsgVO vo) {
		updateMsg(db, vo);
	}

	/**
	 * 根据id修改数据
	 */
	private void updateMsg(SQLiteDatabase db, SystemMsgVO vo) {
		ContentValues cv = new ContentValues();
		cv.put("id", vo.getId());
		cv.put("title", vo.getTitle());
		cv.put("content", vo.getContent());
		cv.put("time", vo.getTime());
		cv.put("isRead", vo.isRead() ? 1 : 0);
		cv.put("isURL", vo.isURL() ? 1 : 0);
		cv.put("isChat", vo.isChat() ? 1 : 0);
		cv.put("chatId", vo.getChatId());
		cv.put("target", vo.getTarget());
		// Matching uses the VO's current id, so an update never changes a message's id; if no row
		// has that id nothing is stored.
		db.update(TABLE_NAME, cv, "id=?", new String[] { vo.getId().toString() });
	}

	/**
	 * 获取系统消息总数
	 */
	public long getMsgDataLength() {
		// count(*) yields one row even on an empty table, so the result there is 0.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "count(*)" }, null, null, null, null, null);
		// 将光标移动到首位
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	/**
	 * 清理系统消息数据
	 */
	public void clearMsgData() {
		db.execSQL("DELETE FROM  " + TABLE_NAME);
	}

	/**
	 * 系统消息数据库打开帮助类
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			// Version 1; onUpgrade below has no body, so raising this number does not change an
			// existing table.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建系统消息表
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "id VARCHAR(24),"
					+ "title VARCHAR(20), "
					+ "content TEXT, "
					+ "time VARCHAR(20), "
					+ "isRead INTEGER, "
					+ "isURL INTEGER, "
					+ "isChat INTEGER, "
					+ "chatId VARCHAR(20), "
					+ "target VARCHAR(50))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 消息表的数据库版本如果改动 在这里写
		}
	}
}
