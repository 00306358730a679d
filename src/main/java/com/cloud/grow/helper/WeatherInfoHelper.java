/*
 * Keeps one WeatherBean in the private preference file grow_weather. The constructor opens that
 * file. saveWeather writes all ten keys in one editor and commits them. loadWeather reads each key
 * back with a null default. The key strings must match on both sides, and every helper built on
 * the same context shares the same stored reading.
 */
package com.cloud.grow.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.grow.bean.WeatherBean;

/**
 * 保存首页最近一次获取的天气。每次保存都覆盖全部字段，值为 null 的字段被移除，读出时为 null。
 */
public class WeatherInfoHelper {

	private SharedPreferences sharedPreferences;

	public WeatherInfoHelper(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app; the name is fixed, so all
		// instances see one file.
		sharedPreferences = context.getSharedPreferences("grow_weather",
				Context.MODE_PRIVATE);
	}

	public void saveWeather(WeatherBean w) {
		// w must not be null. commit writes synchronously and blocks the calling thread until the
		// file is stored, so a load right after it sees the new values.
		sharedPreferences.edit().putString("location", w.getLocation())
				.putString("currenttime", w.getCurrenttime())
				.putString("cityKey", w.getCityKey())
				.putString("type_day", w.getType_day())
				.putString("type_night", w.getType_night())
				.putString("wendu", w.getWendu())
				.putString("wendu_low", w.getWendu_low())
				.putString("wendu_high", w.getWendu_high())
				.putString("alarmType", w.getAlarmType())
				.putString("alarmDegree", w.getAlarmDegree()).commit();
	}

	/**
	 * 从未保存过时返回各字段均为 null 的对象，不返回 null。
	 */
	public WeatherBean loadWeather() {
		WeatherBean w = new WeatherBean();
		// Each key is read separately; a key missing from the file gives null for that field only.
		w.setLocation(sharedPreferences.getString("location", null));
		w.setCurrenttime(sharedPreferences.getString("currenttime", null));
		w.setCityKey(sharedPreferences.getString("cityKey", null));
		w.setType_day(sharedPreferences.getString("type_day", null));
		w.setType_night(sharedPreferences.getString("type_night", null));
		w.setWendu(sharedPreferences.getString("wendu", null));
		w.setWendu_low(sharedPreferences.getString("wendu_low", null));
		w.setWendu_high(sharedPreferences.getString("wendu_high", null));
		w.setAlarmType(sharedPreferences.getString("alarmType", null));
		w.setAlarmDegree(sharedPreferences.getString("alarmDegree", null));
		return w;
	}

}
