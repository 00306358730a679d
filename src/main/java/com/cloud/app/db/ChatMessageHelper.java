/*
 * Stores chat messages in a local SQLite table and turns rows back into CloudChatMessageVO
 * objects. The constructor opens one database handle that every query, insert, update and delete
 * then shares, and the nested helper creates the table the first time the file is opened. Each
 * read method runs its own filter, copies every column of each row into a fresh VO by column name,
 * and closes the cursor before returning. Boolean fields are stored as 1 or 0 and read back as
 * true only when the stored value is exactly 1.
 */
package com.cloud.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cloud.app.vo.CloudChatMessageVO;

import java.util.ArrayList;

public class ChatMessageHelper {
	private final static String DB_NAME = "chat_msg.db";
	private final static String TABLE_NAME = "chat_msg";

	/**
	 * Opened once in the constructor and used by every method; it is not closed anywhere in this
	 * class.
	 */
	private SQLiteDatabase db;

	public ChatMessageHelper(Context context) {
		// Opening the database here triggers DBOpenHelper.onCreate when the file does not yet
		// exist, so the table is ready before any other method runs.
		db = new DBOpenHelper(context).getReadableDatabase();
	}

	/**
	 * 获取聊天列表
	 */
	public ArrayList<CloudChatMessageVO> getList(String chatId) {
		ArrayList<CloudChatMessageVO> msgList = new ArrayList<CloudChatMessageVO>();
		// No ORDER BY is given, so the order of the returned messages is not fixed by this query;
		// a chatId with no rows yields an empty list.
		Cursor cursor = db.query(TABLE_NAME, null, "chatId=?",
				new String[] { chatId }, null, null, null, null);
		while (cursor.moveToNext()) {
			CloudChatMessageVO msg = new CloudChatMessageVO();
			// Columns are looked up by name, so the column order in the CREATE TABLE statement
			// does not matter here; the _id primary key is never read.
			String msgChatId = cursor.getString(cursor.getColumnIndex("chatId"));
			msg.setChatId(msgChatId);
			int msgId = cursor.getInt(cursor.getColumnIndex("id"));
			msg.setId(msgId);
			String speakUUID = cursor.getString(cursor
					.getColumnIndex("speakUUID"));
			msg.setSpeakUUID(speakUUID);
			String msgStr = cursor.getString(cursor.getColumnIndex("msgStr"));
			msg.setMsgStr(msgStr);
			long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
			msg.setMsgTime(msgTime);
			String msgPath = cursor.getString(cursor.getColumnIndex("msgPath"));
			msg.setMsgPath(msgPath);
			long msgFileTime = cursor
					.getLong(cursor.getColumnIndex("msgFileTime"));
			msg.setMsgFileTime(msgFileTime);
			String msgUrl = cursor.getString(cursor.getColumnIndex("msgUrl"));
			msg.setMsgUrl(msgUrl);
			int voiceLength = cursor.getInt(cursor
					.getColumnIndex("voiceLength"));
			msg.setVoiceLength(voiceLength);
			String name = cursor.getString(cursor.getColumnIndex("name"));
			msg.setName(name);
			String nameLevel = cursor.getString(cursor
					.getColumnIndex("nameLevel"));
			msg.setNameLevel(nameLevel);
			String photoPath = cursor.getString(cursor
					.getColumnIndex("photoPath"));
			msg.setPhotoPath(photoPath);
			int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
			msg.setMsgType(msgType);
			int isVoicePlay = cursor.getInt(cursor
					.getColumnIndex("isVoicePlay"));
			// Any stored value other than 1 becomes false; the same rule holds for the three flags
			// below.
			msg.setVoicePlay(isVoicePlay == 1 ? true : false);
			int isSend = cursor.getInt(cursor.getColumnIndex("isSend"));
			msg.setSend(isSend == 1 ? true : false);
			int isSendWin = cursor.getInt(cursor.getColumnIndex("isSendWin"));
			msg.setSendWin(isSendWin == 1 ? true : false);
			int isLoadingWin = cursor.getInt(cursor
					.getColumnIndex("isLoadingWin"));
			msg.setLoadingWin(isLoadingWin == 1 ? true : false);
			msgList.add(msg);
		}
		cursor.close();
		return msgList;
	}

	/**
	 * 获取其他聊天中按文件时间排序最早的记录(最多30条)
	 */
	public ArrayList<CloudChatMessageVO> getOldTimeList(String chatId) {
		ArrayList<CloudChatMessageVO> msgList = new ArrayList<CloudChatMessageVO>();
		// Picks up to 30 messages from chats other than the given one, skipping msgType 1 and rows
		// whose msgFileTime is 0, oldest msgFileTime first; "limit 0,30" means skip none and take
		// 30. The quoted '1' and '0' compare as numbers because both columns are declared INTEGER.
		final String sqlStr = "select * from " + TABLE_NAME
				+ " where chatId <> ? and msgType <> '1'"
				+ " and msgFileTime <> '0' order by msgFileTime asc limit 0,30";
		// String.valueOf turns a null chatId into the text "null", so the query then excludes only
		// rows whose chatId is that text.
		Cursor cursor = db.rawQuery(sqlStr, new String[] { String.valueOf(chatId) });
		while (cursor.moveToNext()) {
			CloudChatMessageVO msg = new CloudChatMessageVO();
			String msgChatId = cursor.getString(cursor.getColumnIndex("chatId"));
			msg.setChatId(msgChatId);
			int msgId = cursor.getInt(cursor.getColumnIndex("id"));
			msg.setId(msgId);
			String speakUUID = cursor.getString(cursor
					.getColumnIndex("speakUUID"));
			msg.setSpeakUUID(speakUUID);
			String msgStr = cursor.getString(cursor.getColumnIndex("msgStr"));
			msg.setMsgStr(msgStr);
			long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
			msg.setMsgTime(msgTime);
			String msgPath = cursor.getString(cursor.getColumnIndex("msgPath"));
			msg.setMsgPath(msgPath);
			long msgFileTime = cursor.getLong(cursor
					.getColumnIndex("msgFileTime"));
			msg.setMsgFileTime(msgFileTime);
			String msgUrl = cursor.getString(cursor.getColumnIndex("msgUrl"));
			msg.setMsgUrl(msgUrl);
			int voiceLength = cursor.getInt(cursor
					.getColumnIndex("voiceLength"));
			msg.setVoiceLength(voiceLength);
			String name = cursor.getString(cursor.getColumnIndex("name"));
			msg.setName(name);
			String nameLevel = cursor.getString(cursor
					.getColumnIndex("nameLevel"));
			msg.setNameLevel(nameLevel);
			String photoPath = cursor.getString(cursor
					.getColumnIndex("photoPath"));
			msg.setPhotoPath(photoPath);
			int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
			msg.setMsgType(msgType);
			int isVoicePlay = cursor.getInt(cursor
					.getColumnIndex("isVoicePlay"));
			msg.setVoicePlay(isVoicePlay == 1 ? true : false);
			int isSend = cursor.getInt(cursor.getColumnIndex("isSend"));
			msg.setSend(isSend == 1 ? true : false);
			int isSendWin = cursor.getInt(cursor.getColumnIndex("isSendWin"));
			msg.setSendWin(isSendWin == 1 ? true : false);
			int isLoadingWin = cursor.getInt(cursor
					.getColumnIndex("isLoadingWin"));
			msg.setLoadingWin(isLoadingWin == 1 ? true : false);
			msgList.add(msg);
		}
		cursor.close();

		return msgList;
	}

	/**
	 * 获取未加载完成的聊天列表
	 */
	public ArrayList<CloudChatMessageVO> getNoLoadingList(String chatId) {
		ArrayList<CloudChatMessageVO> msgList = new ArrayList<CloudChatMessageVO>();
		// Returns the messages of one chat whose isLoadingWin flag is stored as 0, in no fixed
		// order; rows with the flag set to 1 are left out.
		final String sqlStr = "select * from " + TABLE_NAME
				+ " where chatId = ? and isLoadingWin = '0'";
		Cursor cursor = db.rawQuery(sqlStr, new String[] { String.valueOf(chatId) });
		while (cursor.moveToNext()) {
			CloudChatMessageVO msg = new CloudChatMessageVO();
			String msgChatId = cursor.getString(cursor.getColumnIndex("chatId"));
			msg.setChatId(msgChatId);
			int msgId = cursor.getInt(cursor.getColumnIndex("id"));
			msg.setId(msgId);
			String speakUUID = cursor.getString(cursor
					.getColumnIndex("speakUUID"));
			msg.setSpeakUUID(speakUUID);
			String msgStr = cursor.getString(cursor.getColumnIndex("msgStr"));
			msg.setMsgStr(msgStr);
			long msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
			msg.setMsgTime(msgTime);
			String msgPath = cursor.getString(cursor.getColumnIndex("msgPath"));
			msg.setMsgPath(msgPath);
			long msgFileTime = cursor
					.getLong(cursor.getColumnIndex("msgFileTime"));
			msg.setMsgFileTime(msgFileTime);
			String msgUrl = cursor.getString(cursor.getColumnIndex("msgUrl"));
			msg.setMsgUrl(msgUrl);
			int voiceLength = cursor.getInt(cursor
					.getColumnIndex("voiceLength"));
			msg.setVoiceLength(voiceLength);
			String name = cursor.getString(cursor.getColumnIndex("name"));
			msg.setName(name);
			String nameLevel = cursor.getString(cursor
					.getColumnIndex("nameLevel"));
			msg.setNameLevel(nameLevel);
			String photoPath = cursor.getString(cursor
					.getColumnIndex("photoPath"));
			msg.setPhotoPath(photoPath);
			int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
			msg.setMsgType(msgType);
			int isVoicePlay = cursor.getInt(cursor
					.getColumnIndex("isVoicePlay"));
			msg.setVoicePlay(isVoicePlay == 1 ? true : false);
			int isSend = cursor.getInt(cursor.getColumnIndex("isSend"));
			msg.setSend(isSend == 1 ? true : false);
			int isSendWin = cursor.getInt(cursor.getColumnIndex("isSendWin"));
			msg.setSendWin(isSendWin == 1 ? true : false);
			int isLoadingWin = cursor.getInt(cursor
					.getColumnIndex("isLoadingWin"));
			msg.setLoadingWin(isLoadingWin == 1 ? true : false);
			msgList.add(msg);
		}
		cursor.close();
		return msgList;
	}

	/**
	 * 添加一条聊天记录
	 */
	public void addMsg(CloudChatMessageVO vo) {
		// The id written here is the message's own id, not the table's _id primary key, which
		// SQLite assigns on insert.
		ContentValues cv = new ContentValues();
		cv.put("chatId", vo.getChatId());
		cv.put("id", vo.getId());
		cv.put("speakUUID", vo.getSpeakUUID());
		cv.put("msgStr", vo.getMsgStr());
		cv.put("msgTime", vo.getMsgTime());
		cv.put("msgPath", vo.getMsgPath());
		cv.put("msgFileTime", vo.getMsgFileTime());
		cv.put("msgUrl", vo.getMsgUrl());
		cv.put("voiceLength", vo.getVoiceLength());
		cv.put("name", vo.getName());
		cv.put("nameLevel", vo.getNameLevel());
		cv.put("photoPath", vo.getPhotoPath());
		cv.put("msgType", vo.getMsgType());
		cv.put("isVoicePlay", vo.isVoicePlay() ? 1 : 0);
		cv.put("isSend", vo.isSend() ? 1 : 0);
		cv.put("isSendWin", vo.isSendWin() ? 1 : 0);
		cv.put("isLoadingWin", vo.isLoadingWin() ? 1 : 0);
		// The schema puts no unique constraint on id, so adding a message whose id is already
		// stored creates a second row, and later updates by id change both.
		db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 根据chatId删除聊天记录
	 */
	public void deleteMsg(Integer chatId) {
		// The value is compared with chatId, not id. Zero deletes nothing, and chatId must not be
		// null because this comparison unboxes it.
		if (chatId != 0) {
			// toString gives the decimal text that the VARCHAR chatId column holds, e.g. 42
			// deletes every row whose chatId is "42".
			db.delete(TABLE_NAME, "chatId=?", new String[] { chatId.toString() });
		}
	}

	/**
	 * 根据id更新数据
	 */
	public void updateMsg(CloudChatMessageVO vo) {
		// Every column is overwritten with the VO's current values, not just the changed ones.
		ContentValues cv = new ContentValues();
		cv.put("chatId", vo.getChatId());
		cv.put("id", vo.getId());
		cv.put("speakUUID", vo.getSpeakUUID());
		cv.put("msgStr", vo.getMsgStr());
		cv.put("msgTime", vo.getMsgTime());
		cv.put("msgPath", vo.getMsgPath());
		cv.put("msgFileTime", vo.getMsgFileTime());
		cv.put("msgUrl", vo.getMsgUrl());
		cv.put("voiceLength", vo.getVoiceLength());
		cv.put("name", vo.getName());
		cv.put("nameLevel", vo.getNameLevel());
		cv.put("photoPath", vo.getPhotoPath());
		cv.put("msgType", vo.getMsgType());
		cv.put("isVoicePlay", vo.isVoicePlay() ? 1 : 0);
		cv.put("isSend", vo.isSend() ? 1 : 0);
		cv.put("isSendWin", vo.isSendWin() ? 1 : 0);
		cv.put("isLoadingWin", vo.isLoadingWin() ? 1 : 0);
		// Rows are matched on the message id column; getId() must not return null because toString
		// is called on it, and if no row has that id nothing is written.
		db.update(TABLE_NAME, cv, "id=?", new String[] { vo.getId().toString() });
	}
	
	/**
	 * 根据临时id更新数据
	 */
	public void updateSendMsg(CloudChatMessageVO vo) {
		ContentValues cv = new ContentValues();
		cv.put("chatId", vo.getChatId());
		cv.put("id", vo.getId());
		cv.put("speakUUID", vo.getSpeakUUID());
		cv.put("msgStr", vo.getMsgStr());
		cv.put("msgTime", vo.getMsgTime());
		cv.put("msgPath", vo.getMsgPath());
		cv.put("msgFileTime", vo.getMsgFileTime());
		cv.put("msgUrl", vo.getMsgUrl());
		cv.put("voiceLength", vo.getVoiceLength());
		cv.put("name", vo.getName());
		cv.put("nameLevel", vo.getNameLevel());
		cv.put("photoPath", vo.getPhotoPath());
		cv.put("msgType", vo.getMsgType());
		cv.put("isVoicePlay", vo.isVoicePlay() ? 1 : 0);
		cv.put("isSend", vo.isSend() ? 1 : 0);
		cv.put("isSendWin", vo.isSendWin() ? 1 : 0);
		cv.put("isLoadingWin", vo.isLoadingWin() ? 1 : 0);
		// Rows are found by the temporary id but rewritten with getId(), so the stored id changes:
		// with tempID 5 and id 1200, the row whose id was 5 afterwards has id 1200, and later
		// updateMsg calls find it under 1200.
		db.update(TABLE_NAME, cv, "id=?", new String[] { vo.getTempID().toString() });
	}

	/**
	 * 获取聊天记录总数
	 */
	public long getMsgDataLength() {
		// count(*) always returns exactly one row, so moveToFirst succeeds and an empty table
		// gives 0.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "count(*)" }, null,
				null, null, null, null);
		// 将光标移动到首位
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	/**
	 * 获取单个聊天记录总数
	 */
	public long getMsgDataLength(String chatId) {
		// Counts only the rows of one chat; the same one-row rule gives 0 for a chatId with no
		// messages.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "count(*)" },
				"chatId=?", new String[] { chatId }, null, null, null);
		// 将光标移动到首位
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	/**
	 * 清理聊天记录数据
	 */
	public void clearMsgData() {
		// Removes all rows but keeps the table, so the other methods keep working afterwards.
		db.execSQL("DELETE FROM  " + TABLE_NAME);
	}

	/**
	 * 聊天记录数据库打开帮助类
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			// Version 1: onCreate runs only when the file is first created, and onUpgrade runs
			// only when this number is raised above the version stored in an existing file.
			super(context, DB_NAME, null, 1);
		}

		/**
		 * Builds the table with an autoincrement _id key and the message id as an ordinary,
		 * non-unique column; SQLite does not enforce the VARCHAR lengths.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建聊天记录表
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatId VARCHAR(30), id INTEGER, msgStr TEXT, msgTime INTEGER, msgPath VARCHAR(50), msgFileTime INTEGER, msgUrl VARCHAR(50), voiceLength INTEGER, name VARCHAR(10), nameLevel VARCHAR(10), photoPath VARCHAR(50), msgType INTEGER, isVoicePlay INTEGER, isSend INTEGER, isSendWin INTEGER, isLoadingWin INTEGER, speakUUID VARCHAR(30))");
		}

		/**
		 * Has no body, so raising the version number leaves the existing table and its rows
		 * unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 消息表的数据库版本如果改动 在这里写
		}
	}
}
