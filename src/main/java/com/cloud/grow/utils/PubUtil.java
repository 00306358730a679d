/*
 * Static helpers shared across the app: toasts, input checks, URL encoding, asset reading, date
 * strings, JSON response parsing, and a local SQLite store for farm rows and chat messages. The
 * database part keeps one shared DataBaseHelper and its database in static fields.
 * getDataBaseHelper must run once before setSQLite, getSQLite, setSQLite2, getSQLite2 or
 * clearSQLiteData, since those use the database field directly. Farm rows go in through setSQLite
 * and come back through getSQLite; chat messages go in through setSQLite2 and come back through
 * getSQLite2, filtered by a where clause the caller supplies.
 */
package com.cloud.grow.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.cloud.grow.R;
import com.cloud.grow.sqlite.DataBaseHelper;
import com.cloud.grow.vo.ChatMsg;
import com.cloud.grow.vo.MyFarm;
import com.cloud.grow.vo.SharedInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import leaf.mo.utils.LL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app方常使用方法
 */
public class PubUtil {
	public final static String  uuid = "YOUR_APP_UUID";
	
	//图片加载器
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options_h shows icon_nongmin while loading and on failure, and options_h2 shows loading;
	 * both cache in memory and on disc and decode as RGB_565, two bytes per pixel.
	 */
	public static DisplayImageOptions options_h = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_nongmin)
			.showImageOnFail(R.drawable.icon_nongmin).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	public static DisplayImageOptions options_h2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
    		.showImageOnFail(R.drawable.loading).cacheInMemory(true)
    		.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Set once by getDataBaseHelper and never reset; every database helper below needs it set
	 * first.
	 */
	private static SQLiteDatabase database;
	private static  DataBaseHelper basehelper;
	public static void ShowText(Context context,String text){
		Toast.makeText(context,text, Toast.LENGTH_SHORT).show();
	}
	public static boolean isMobile(String str) {   
	        Pattern p = null;  
	        Matcher m = null;  
	        // matches() needs the whole input to fit, so only 11 digits starting with 1 pass;
	        // 13800000000 passes, a 12-digit string fails.
	        p = Pattern.compile("1[0-9]{10}"); // 验证手机号  
	        m = p.matcher(str);  
	        return m.matches();  
	    } 
	public static boolean isNull(String name,String pass){
		// Null checks run first, so trim() is never reached on a null; whitespace-only input
		// counts as empty.
		return (name == null)||(pass == null)||("".equals(name.trim()))||"".equals(pass.trim());
	}
	public static boolean isNull(String name,String pass,String passagain){
		return (name == null)||(pass == null)||(passagain == null)||("".equals(name.trim()))||"".equals(pass.trim())||"".equals(passagain.trim());
	}
	public static String parseChineseUrl(String url){
	    String realPath = url;
       try {
       	// Spaces become + and characters such as ? and & stay percent-encoded; if UTF-8 were
       	// unsupported the input would come back unchanged.
       	realPath = URLEncoder.encode(realPath,"UTF-8");
       	realPath = realPath.replace("%3A", ":").replace("%2F", "/");
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       return realPath;
}
	public static DataBaseHelper getDataBaseHelper(Context context) {
		// The first call fixes the helper and opens the database with that context; later calls
		// ignore their context.
		if(basehelper==null){
			basehelper=new DataBaseHelper(context);
			database = basehelper.getReadableDatabase();
		}
		return basehelper;
		
	}
	/**
	 * 数据库操作
	 */
	public static void setSQLite(ArrayList<MyFarm> list){
		// Each entry keeps its own id as _id; insert returns -1 instead of throwing when that id
		// already exists, so such a row is skipped.
		for(int j = 0, length = list.size(); j<length;j++){
			MyFarm myf = list.get(j);
			ContentValues values = new ContentValues();
			values.put("_id", myf.getId());
			values.put("kinds", myf.getKinds());
			values.put("counts", myf.getCounts());
			database.insert(DataBaseHelper.MY_FARM_TABLE, null, values);
		}
		LL.i("SET DATA SUCCESS");
	}
	
	public static ArrayList<MyFarm> getSQLite(){
		ArrayList<MyFarm> arrayList = new ArrayList<MyFarm>();
		// An empty column array and empty arguments select every column of every row.
		Cursor cursor = database.query(DataBaseHelper.MY_FARM_TABLE, new String[0], null, new String[0], null, null,null);
			
			while(cursor.moveToNext()){
				MyFarm farm = new MyFarm();
				farm.setId(cursor.getString(cursor.getColumnIndex("_id")));
				farm.setKinds(cursor.getString(cursor.getColumnIndex("kinds")));
				farm.setCounts(cursor.getString(cursor.getColumnIndex("counts")));
				arrayList.add(farm);
			}
			cursor.close();
		return arrayList;
	}
	public static void clearSQLiteData(){
		// Empties both tables but keeps their schemas.
		database.execSQL("delete from  "+DataBaseHelper.MY_FARM_TABLE);
		database.execSQL("delete from  "+DataBaseHelper.CHAT_TABLE);
	}

	/**
	 * 解析assest 文件
	 */
	public static String parsingAssest(String paramString,Context context){
		String str = null;
		try {
			InputStream is = context.getResources().getAssets().open(paramString);
			// available() is taken as the whole asset size and read in one call; null is returned
			// if the asset cannot be opened or read.
			int i = is.available();
			byte[] b = new byte[i];
    		is.read(b);
    		is.close();
    		str = new String(b, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * _id is left out so SQLite assigns the next rowid; the two booleans are stored as 1 or 0,
	 * which getBoolean reads back.
	 */
	public static void setSQLite2(ChatMsg msg,String questionId,String uuUid){
		ContentValues values = new ContentValues();
		values.put("msgStr", msg.getMsgStr());
		values.put("msgTime", msg.getMsgTime());
		values.put("msgPath", msg.getMsgPath());
		values.put("msgUrl", msg.getMsgUrl());
		values.put("voiceLength", msg.getVoiceLength());
		values.put("name", msg.getName());
		values.put("nameLevel", msg.getNameLevel());
		values.put("picturePath", msg.getPhotoPath());
		values.put("msgType", msg.getMsgType());
		values.put("isVoicePlay", msg.isVoicePlay());
		values.put("isSend", msg.isSend());
		values.put("questionUUID",questionId);
		values.put("uUUID",uuUid);
		database.insert(DataBaseHelper.CHAT_TABLE, null, values);
		LL.i("SET DATA SUCCESS");
	}
	
	public static ArrayList<ChatMsg> getSQLite2(String key, String value){
		ArrayList<ChatMsg> arrayList = new ArrayList<ChatMsg>();
		// key is the where clause and value binds to its one ? placeholder, e.g. key
		// "questionUUID=?".
		Cursor cursor = database.query(DataBaseHelper.CHAT_TABLE, new String[0], key, new String[]{value}, null, null,null);
		
		while(cursor.moveToNext()){
			ChatMsg msg = new ChatMsg();
			msg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			msg.setMsgPath(cursor.getString(cursor.getColumnIndex("msgPath")));
			msg.setMsgStr(cursor.getString(cursor.getColumnIndex("msgStr")));
			msg.setMsgTime(cursor.getString(cursor.getColumnIndex("msgTime")));
			msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
			msg.setMsgUrl(cursor.getString(cursor.getColumnIndex("msgUrl")));
			msg.setName(cursor.getString(cursor.getColumnIndex("name")));
			msg.setNameLevel(cursor.getString(cursor.getColumnIndex("nameLevel")));
			msg.setPhotoPath(cursor.getString(cursor.getColumnIndex("picturePath")));
			msg.setSend(getBoolean(cursor.getInt(cursor.getColumnIndex("isSend"))));
			msg.setVoicePlay(getBoolean(cursor.getInt(cursor.getColumnIndex("isVoicePlay"))));
			// SQLite converts the stored text, so "12" reads as 12 and non-numeric text as 0.
			msg.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voiceLength")));
			arrayList.add(msg);
		}
		cursor.close();
		return arrayList;
	}
	
	public static boolean getBoolean(int data){
		// Only 1 maps to true; 0 and every other value give false.
		return (1==data); 
	}
	
	public static String systemDay(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date da = new Date();
		// Keeps the third field, the two-digit day of month, e.g. day 2 gives "02".
		return sdf.format(da).split("-")[2];
	}
	
	public static boolean isNotEmptyString(String str){
		return (!(null == str) && !"".equals(str) && !"null".equals(str)) ;
	}
	
	public static String getStringToday() {
		 Date currentTime = new Date();
         // A 14-digit local timestamp, year through seconds, with no separators.
         SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
         return formatter.format(currentTime);
	}
	
	
	
	public static String getStringToday(String data) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// data holds milliseconds, as a digit string
		return formatter.format(Long.valueOf(data));
	}
	/**
	 * 解析错误编码
	 */
	public static int getCode(String responseString) {
		int code = 0;
		// Returns 0 for an empty response, invalid JSON or a missing code field; a null
		// responseString throws.
		if(!responseString.isEmpty()){
			try {
				JSONObject ob = new JSONObject(responseString);
				code =ob.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return code;
	}
	
	/**
	 * 初始化分享变量
	 */
	public static SharedInfo getShareInfo(String responseString){
		SharedInfo share = new SharedInfo();
		try {
			// A missing field throws at that point and the catch below leaves the remaining
			// SharedInfo fields unset.
			if(responseString.length()>0){
				JSONObject ob = new JSONObject(responseString);
				JSONObject data = ob.getJSONObject("data");
				share.setContent(data.getString("content"));
				share.setTarget(data.getString("target"));
				share.setTitle(data.getString("title"));
				share.setPic(data.getString("pic"));
				share.setCode(data.getString("code"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return share;
	}
	
}
