/*
 * Runs the app's home screen: a title bar with a message icon, a weather card, two expert
 * shortcuts, an ask-a-question button and a bottom tab bar. initialized shows the cached weather
 * at once, then, if the cached time is stale, calls getWeather to fetch fresh data on a worker
 * thread. The worker writes weatherBean and the location and time fields, saves the result and
 * posts a code that receptionMessage handles by showing a toast and, on success, calling updateUI
 * again. Tabs for questions, the personal page and putting a question require login and otherwise
 * open a shared login dialog.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.bean.WeatherBean;
import com.cloud.grow.control.assist.ATYResultOrRequest;
import com.cloud.grow.control.assist.SignInPreferences;
import com.cloud.grow.helper.WeatherInfoHelper;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.view.HomePutQuestionCircleView;
import com.selrabex.util.StringUtil;

import java.util.Calendar;
import java.util.TimeZone;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.LL;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAcitivity extends BaseHandlerActivity {

	@ViewInject(id = R.id.topLeaf)
	private TextView topLeaf;
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(click = "click", id = R.id.topRight)
	private TextView topRight;

	/**
	 * These btn_ fields and the bottom* fields below are bound to the same five view ids, so both
	 * names refer to one tab each; setupViews checks btn_home and onResume checks bottomHome.
	 */
	@ViewInject(click = "click", id = R.id.bottomHome)
	private RadioButton btn_home;
	@ViewInject(click = "click", id = R.id.bottomQuestion)
	private RadioButton btn_question;
	@ViewInject(click = "click", id = R.id.bottomMeQuestion)
	private RadioButton btn_questionAnswer;
	@ViewInject(click = "click", id = R.id.bottomOpinion)
	private RadioButton btn_idea;
	@ViewInject(click = "click", id = R.id.bottomMe)
	private RadioButton btn_person;

	
	
	@ViewInject(click = "click", id = R.id.bottomHome)
	private RadioButton bottomHome;
	@ViewInject(click = "click", id = R.id.bottomQuestion)
	private RadioButton bottomQuestion;
	@ViewInject(click = "click", id = R.id.bottomMeQuestion)
	private RadioButton bottomMeQuestion;
	@ViewInject(click = "click", id = R.id.bottomOpinion)
	private RadioButton bottomOpinion;
	@ViewInject(click = "click", id = R.id.bottomMe)
	private RadioButton bottomMe;
	/**
	 * Must be set before updateMessageShow runs, which is why initialized assigns it first.
	 */
	private SignInPreferences signInPreferences;
	@ViewInject(click = "click", id = R.id.home_put_question)
	private HomePutQuestionCircleView btnPutQuestion;
	
	private WeatherInfoHelper weatherInfoHelper;
	/**
	 * Shared between the worker thread in getWeather, which replaces it on success, and updateUI,
	 * which reads it after message 1 arrives.
	 */
	private WeatherBean weatherBean;

	@ViewInject(click = "click", id = R.id.weather_city)
	private TextView weather_city;
	@ViewInject(id = R.id.weather_type)
	private TextView weather_type;
	
	@ViewInject(id = R.id.weather_temperature)
	private TextView weather_temperature;
	
	@ViewInject(id = R.id.weather_temperatureInterval)
	private TextView weather_temperatureInterval;

	@ViewInject(click = "click", id = R.id.weather_warning)
	private TextView weather_warning;

	@ViewInject(id = R.id.weather_date)
	private TextView weather_date;
	@ViewInject(click = "click", id = R.id.tv_home_plant_specialst)
	private TextView findExpert_plant;
	
	@ViewInject(click = "click", id = R.id.tv_home_animals_specialst)
	private TextView findExpert_animals;
	
	
	@ViewInject( id = R.id.weather_icon)
	private ImageView weather_icon;

	/**
	 * Location sent to the weather request; replaced by the cached location and, when the cache is
	 * stale, by the stored preference location.
	 */
	private String dw_locationStr = "全国";
	private String dw_currenttime = "";

	/**
	 * Both hold numbers parsed from digit-only time strings; loadtime stays 0 when no time is
	 * cached.
	 */
	private long loadtime = 0;
	private long nowtime = 0;
	/**
	 * Request code for the message center; onActivityResult reacts only to 1, so changing it here
	 * means changing that check too.
	 */
	private int requestCode=1;
	

	/**
	 * Written by StringData each time the date line is built; static only because StringData is
	 * static.
	 */
	private static String mMonth;
	private static String mDay;
	private static String mWay;

	@Override
	protected void setupViews() {
		// The left title view is hidden and the message icon on the right is shown.
		topLeaf.setVisibility(View.GONE);
		topTitle.setText("云种养");
		
		topRight.setVisibility(View.VISIBLE);
		btn_home.setChecked(true);
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_home;
	}

	@Override
	protected void initialized() {
		signInPreferences = (SignInPreferences) appContext.getUserPreferencesInstance();
	
		updateMessageShow();
		weatherInfoHelper = new WeatherInfoHelper(appContext);
		weatherBean = weatherInfoHelper.loadWeather();

		if (PubUtil.isNotEmptyString(weatherBean.getCurrenttime())) {
			dw_currenttime = weatherBean.getCurrenttime();
		}

		if (PubUtil.isNotEmptyString(weatherBean.getLocation())) {
			dw_locationStr = weatherBean.getLocation();
		}

		updateUI();
		
		// currenttime is parsed as a long, which works because getWeather saves it with every
		// separator stripped.
		if (PubUtil.isNotEmptyString(weatherBean.getCurrenttime())) {
			loadtime = Long.parseLong(weatherBean.getCurrenttime());
		}
		nowtime = Long.parseLong(PubUtil.getStringToday());
		// With no cached time loadtime is 0, so the refresh runs whenever the parsed now value is
		// above 30000.
		if ((nowtime - loadtime) > 30000) {
			// Both values come from user preferences; if the location is empty, getWeather posts 3
			// and the user sees the failure toast.
			dw_locationStr = appContext.getUserPreferencesInstance()
					.getBaiDuLocation();

			dw_currenttime = appContext.getUserPreferencesInstance()
					.getBaiTime();

			getWeather();
		}

	}
	
	
	private void updateMessageShow() {

		if (signInPreferences.getNewMessage()) {
			// Drawables are cleared first and then the top drawable is set, so only one icon ever
			// shows: top_news for unread messages, top_news_null otherwise.
			topRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			topRight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_news, 0, 0);
		}else{
			topRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			topRight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_news_null, 0, 0);
		}

	}

	@Override
	protected void bindingData() {

	}

	public void click(View v) {
		switch (v.getId()) {
		// bottomHome has no case, so tapping the current tab does nothing.
		case R.id.home_put_question:
			
			if(appContext.getUserPreferencesInstance().getLoginState()){
				startActivity(PutQuestionOneActivity.class);
				}
				else{
					showLoginDialog();
				}
	
			break;
		case R.id.tv_home_plant_specialst:
			// ExpertsActivity gets the category under the key "specia", either "plant" or
			// "animals".
			Bundle bundle = new Bundle();
			bundle.putString("specia", "plant");
			startActivity(ExpertsActivity.class,bundle);
			break;
		case R.id.tv_home_animals_specialst:
			Bundle bundleanimals = new Bundle();
			bundleanimals.putString("specia", "animals");
			startActivity(ExpertsActivity.class,bundleanimals);
			break;
		case R.id.bottomQuestion:
			startActivity(HotProblemActivity.class);
			break;
		case R.id.bottomMeQuestion:
			
			if(appContext.getUserPreferencesInstance().getLoginState()){
				startActivity(QuestionListActivity.class);
			}
			else{
				showLoginDialog();
			}
			break;
		case R.id.bottomOpinion:
			
			startActivity(FeedBackActivity.class);
			break;
		case R.id.bottomMe:
			if(appContext.getUserPreferencesInstance().getLoginState()){
				startActivity(PersonActivity.class);
			}
			else{
				showLoginDialog();
			}
			
			break;
		case R.id.topRight:
			// Opened for a result so that returning with request code 1 refreshes the
			// unread-message icon through onActivityResult.
			startActivityForResult(MessageCenterActivity.class,requestCode);
			break;
		}

	}
	/**
	 * 显示登录提示对话框
	 */
	
	LeafDialog dialog = null;
	
	private void showLoginDialog() {
		initDialog();
		dialog.show();
		
	}
	/**
	 * 初始化对话框
	 */
	private void initDialog() {
		// The dialog and its listeners are built only on first use and then reused; each button
		// dismisses it before acting.
		if (dialog == null) {
			dialog = new LeafDialog(this);
			/**
			 * LeafDialog 弹出登录 dialog_login_close 关闭按钮;dialog_login_go 跳转去登录
			 */
			View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_login_hint,null);

			dialog.setContentView(layout);
			layout.findViewById(R.id.dialog_login_close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			layout.findViewById(R.id.dialog_login_go).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							 // Login opens for a result with HOME_ATY_REQUEST; onActivityResult
							 // acts only on code 1.
							 startActivityForResult(LoginActivity.class,ATYResultOrRequest.HOME_ATY_REQUEST);
						}
					});

		}

	}

	/**
	 * Runs on a worker thread. It posts what = 1 after saving the new weather, 3 for an empty
	 * location, a non-100 code, bad JSON or a failed request, and -2333 when no server instance
	 * exists.
	 */
	private void getWeather() {
		
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();

					// mMesg is an inherited field; a null instance is reported as NETWORK_NULL
					// rather than attempting the request.
					mMesg = ((GrowApplication) appContext)
							.getServersMsgInstance();
					if (mMesg != null) {
						if(StringUtil.isEmpty(dw_locationStr)){
							msg.what=3;
						}
						else{
							String result = ((ServersMessage) mMesg)
									.sendWeather(dw_locationStr);

							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("code")) {
									if (jsonObject.getString("code").equals("100")) {
										// A fresh bean is built, so any key missing from "data"
										// stays at the bean's default and is not carried over from
										// the cached weather.
										weatherBean = new WeatherBean();
										String data = jsonObject.getString("data");
										JSONObject jsonpageData = new JSONObject(data);
										
										if(jsonpageData.has("type_day"))
											weatherBean.setType_day(jsonpageData.getString("type_day"));
										
										if(jsonpageData.has("type_night"))
											weatherBean.setType_night(jsonpageData.getString("type_night"));
										
										if (jsonpageData.has("cityKey"))
												weatherBean.setCityKey(jsonpageData.getString("cityKey"));
										
										if (jsonpageData.has("alarmType"))
												weatherBean.setAlarmType(jsonpageData.getString("alarmType"));
										
										if (jsonpageData.has("wendu"))
											weatherBean.setWendu(jsonpageData.getString("wendu"));
										if (jsonpageData.has("wendu_high"))
											weatherBean.setWendu_high(jsonpageData.getString("wendu_high"));
										
										if (jsonpageData.has("wendu_low"))
											weatherBean.setWendu_low(jsonpageData.getString("wendu_low"));
										
										if (jsonpageData.has("alarmDegree"))
												weatherBean.setAlarmDegree(jsonpageData.getString("alarmDegree"));
										
										if (PubUtil.isNotEmptyString(dw_currenttime)) {
											// Separators are stripped so a value like "yyyy-MM-dd
											// HH:mm:ss" is stored as "yyyyMMddHHmmss", which
											// initialized later parses with Long.parseLong.
											String time = dw_currenttime.replace("-", "").replace(":", "").replace(" ", "");
											weatherBean.setCurrenttime(time);
										} 

										weatherBean.setLocation(dw_locationStr);

										// Saved before msg.what is set to 1, so the next launch
										// can use this data through loadWeather even if the
										// message is never handled.
										weatherInfoHelper.saveWeather(weatherBean);

										msg.what = 1;

									} else {
										msg.what = 3;
									}
								} else {
									msg.what = 3;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								msg.what = 3;
							}
						}
						
					} else {
						msg.what = NETWORK_NULL;
					}
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request (no reply) is shown as a failed update.
					if (uIHandler != null) {
						uIHandler.sendEmptyMessage(3);
					}
				}
			}


		});
	}
	@Override
	protected void onResume() {
		// Re-checks the home tab on every return, because tapping another tab checks it before the
		// new screen opens.
		bottomHome.setChecked(true);
		super.onResume();
	}
	
	private void updateUI() {
		// Dots are removed from the location before it is shown.
		weather_city.setText(dw_locationStr.replace(".", ""));
		LL.i(dw_currenttime);

		if(PubUtil.isNotEmptyString(dw_currenttime)){
			// The hour (HH) of the time string, saved as "yyyy-MM-dd HH:mm:ss" or digits only, chooses
			// between the day and night types.
			String time = dw_currenttime.replace("-", "").replace(":", "").replace(" ", "").substring(8, 10);
		
			// Needs at least 10 characters after stripping. The bound is exclusive, so hour 07 and
			// hour 20 both show the night type and its icon.
			int timeI = Integer.parseInt(time);
			// 8:00-20:00 为白天
			if(timeI >= 8 && timeI < 20){
				weather_type.setText(weatherBean.getType_day());
				changeWeath(weatherBean.getType_day());
			}else{
				weather_type.setText(weatherBean.getType_night());
				changeWeath(weatherBean.getType_night());
			}
		}
		
		
		// The temperature and the low~high range each change only when their values are non-empty,
		// so otherwise the views keep their previous text.
		if (PubUtil.isNotEmptyString(weatherBean.getWendu())) {
			weather_temperature.setText(weatherBean.getWendu()+ "℃");
		}
		
		if (PubUtil.isNotEmptyString(weatherBean.getWendu_low())
				&& PubUtil.isNotEmptyString(weatherBean.getWendu_high())) {
				weather_temperatureInterval.setText(weatherBean.getWendu_low()
							+ "~" + weatherBean.getWendu_high());
		}

		// The warning shows only when cityKey, alarmType and alarmDegree are all non-empty;
		// INVISIBLE keeps its layout space.
		if (PubUtil.isNotEmptyString(weatherBean.getCityKey())) {
			if(PubUtil.isNotEmptyString(weatherBean.getAlarmType())&&PubUtil.isNotEmptyString(weatherBean.getAlarmDegree())){
				weather_warning.setVisibility(View.VISIBLE);
				weather_warning.setText(weatherBean.getAlarmType()
						+ weatherBean.getAlarmDegree()+"预警");
			}
			else{
				weather_warning.setVisibility(View.INVISIBLE);
			}
			
		} else {
			weather_warning.setVisibility(View.INVISIBLE);
		}
		// The date line always comes from the device clock, not from the weather data.
		weather_date.setText(StringData());
	}
	// 根据天气类型设置图标,类型为空时显示晴
	private void changeWeath(String weatherType) {
		if(!PubUtil.isNotEmptyString(weatherType)){
			weather_icon.setBackgroundResource(R.drawable.tq_qing);
		}else{
			// The checks are independent ifs on distinct strings, so at most one matches; a
			// non-empty type that matches none leaves the previous icon in place.
			if("中到大雨".equals(weatherType)||"中雨".equals(weatherType)){
				weather_icon.setBackgroundResource(R.drawable.tq_zhongyu);
			}
			if("多云".equals(weatherType)){
				weather_icon.setBackgroundResource(R.drawable.tq_duoyun);
			}
			if("大到暴雨".equals(weatherType)||"大雨".equals(weatherType)){
				weather_icon.setBackgroundResource(R.drawable.tq_baoyu);
			}
			if("小到中雨".equals(weatherType)||"小雨".equals(weatherType)){
				weather_icon.setBackgroundResource(R.drawable.tq_xiaoyu);
			}
			if("晴".equals(weatherType)){
				weather_icon.setBackgroundResource(R.drawable.tq_qing);
			}
			if("阴".equals(weatherType)){
				weather_icon.setBackgroundResource(R.drawable.tq_yin);
			}
			if("阵雨".equals(weatherType)){
				weather_icon.setBackgroundResource(R.drawable.tq_zhengyu);
			}
			if("雷阵雨".equals(weatherType)){
				weather_icon.setBackgroundResource(R.drawable.tq_leizhenyu);
			}
			if("雾".equals(weatherType)){
				weather_icon.setBackgroundResource(R.drawable.tq_wu);
			}
		}
	}

	private static String StringData() {
		Calendar c = Calendar.getInstance();
		// The fields are read in GMT+8 whatever the device zone is.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		// Calendar.MONTH is zero-based, so January (0) becomes "1".
		mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
		mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

		// DAY_OF_WEEK 1 is Sunday, so it maps to "天" and yields "星期天"; 2 to 7 map to 一 through 六.
		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}

		return mMonth + "月" + mDay + "日" + "/星期" + mWay;
	}
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		// Only success redraws the card; the failure codes just show a toast and keep the cached
		// display.
		case 1:
			showShortToast("天气更新成功");
			updateUI();
			break;
		case 2:
			showShortToast("天气获取失败");
			break;
		case 3:
			showShortToast("天气获取失败");
			break;

		}
	}

	private long mExitTime;
	private Vibrator mVibrator;
	@Override
	protected boolean backKeyDown() {
		// mExitTime starts at 0, so the first press always shows the hint; a second press within
		// 1800 ms exits, and true consumes the key either way.
		if ((System.currentTimeMillis() - mExitTime) > 1800) {
			showShortToast("再按一次退出程序");
			mExitTime = System.currentTimeMillis();
		} else {
			defaultFinish();
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This parameter shadows the requestCode field, but both use 1 for the message center.
		if(1 == requestCode){
			updateMessageShow();
		}
	};
		@Override
		public void defaultFinish() {
			// AppStartActivity is started with IS_LOGIN_OUT set to true before this activity
			// finishes.
			Intent intent = new Intent(this, AppStartActivity.class);
			intent.putExtra("IS_LOGIN_OUT", true);
			startActivity(intent);
			super.defaultFinish();
	}

}
