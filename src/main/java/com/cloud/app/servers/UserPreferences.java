/*
 * Stores the signed-in user's profile, login and header-image flags, app update info and last
 * location in a SharedPreferences store, and hands species and question-type data to a
 * SpeciesInfoHelper. A subclass supplies both the store and the file through initialized, which
 * the constructor calls before it builds the helper from that file. Each setter writes through
 * edit() and commit(), and each string getter returns "" when its key was never written.
 * saveSpecies also keeps in-memory copies for the deprecated getters, and those copies reflect
 * only the last saveSpecies call on this instance.
 */
package com.cloud.app.servers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.app.vo.CloudUserInfo;
import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.app.vo.UpdateVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public abstract class UserPreferences {
	/**
	 * Set by the subclass in initialized and read once by the constructor to build sH.
	 */
	protected File file;
	/**
	 * Set by the subclass in initialized; every preference read and write below goes through it,
	 * so it must be non-null once initialization ends.
	 */
	protected SharedPreferences sharedPreferences;
	protected SpeciesInfoHelper sH;

	/**
	 * initialized runs here, before any subclass field initializer or constructor body, so file
	 * and sharedPreferences must be assigned inside initialized itself.
	 */
	public UserPreferences(Context context) {
		initialized(context);
		sH = new SpeciesInfoHelper(file);
	}

	/**
	 * 获取个人信息
	 * 
	 * @return
	 */
	public abstract CloudUserInfo getUserInfo();

	/**
	 * Writes the full profile plus the token. commit() writes synchronously and its boolean result
	 * is ignored.
	 */
	public void saveSignIn(CloudUserInfo s, String token) {
		sharedPreferences.edit().putString("uuid", s.getUuid())
				.putString("token", token).putString("name", s.getName())
				.putString("imName", s.getImName())
				.putString("phoneNo", s.getPhoneNo())
				.putString("headImg", s.getHeadImg())
				.putString("imPsd", s.getImPsd())
				.putString("deviceNo", s.getDeviceNo())
				.putString("grade", s.getGrade()).commit();
	}

	/**
	 * 保存登录账号信息
	 * 
	 * @param s
	 */
	public void saveLogin(CloudUserInfo s) {
		// Unlike saveSignIn, this leaves token and headImg untouched, so values from an earlier
		// saveSignIn stay readable through getToken and getHeadImg.
		sharedPreferences.edit().putString("uuid", s.getUuid())
				.putString("name", s.getName())
				.putString("imName", s.getImName())
				.putString("imPsd", s.getImPsd())
				.putString("phoneNo", s.getPhoneNo())
				.putString("deviceNo", s.getDeviceNo())
				.putString("grade", s.getGrade()).commit();
	}

	/**
	 * 保存版本信息
	 * 
	 * @param s
	 */
	public void saveVersion(UpdateVersion s) {
		// forceUpdate is kept as a string. AppStartActivity treats any non-empty value other than
		// "false" as a forced update.
		sharedPreferences.edit().putString("versionId", s.getVersionId())
				.putString("currentVersionInside", s.getCurrentVersionInside())
				.putString("releaseDate", s.getReleaseDate())
				.putString("downloadURL", s.getDownloadURL())
				.putString("currentVersionOutside", s.getCurrentVersionOutside())
				.putString("forceUpdate", s.getForceUpdate())
				.putString("updateDesc", s.getUpdateDesc()).commit();
	}

	/**
	 * 设置用户名字
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		sharedPreferences.edit().putString("name", userName).commit();

	}

	public void setHeadImg(String headImg) {
		sharedPreferences.edit().putString("headImg", headImg).commit();

	}

	/**
	 * 设置头像是否已更新
	 * @param isUpdataHeadImg
	 */
	public void setUpdateHeadImg(boolean isUpdataHeadImg) {
		sharedPreferences.edit().putBoolean("isUpdataHeadImg", isUpdataHeadImg)
				.commit();

	}
	/**
	 * 获取头像是否已更新
	 * @return
	 */
	public boolean getUpdateHeadImgState(){
		// Returns false until setUpdateHeadImg has stored a value under the same key.
		return sharedPreferences.getBoolean("isUpdataHeadImg", false);
	}

	public void setLoginState(boolean islogin) {
		sharedPreferences.edit().putBoolean("isLogin", islogin).commit();

	}

	public boolean getLoginState() {
		// Returns false until setLoginState(true) has been committed.
		return sharedPreferences.getBoolean("isLogin", false);

	}

	/**
	 * 获取用户电话号码
	 * 
	 * @return
	 */
	public String getPhoneNo() {
		return sharedPreferences.getString("phoneNo", "");
	}

	/**
	 * 获取用户uuid
	 * 
	 * @return
	 */
	public String getUserUuid() {
		return sharedPreferences.getString("uuid", "");
	}

	/**
	 * 获取用户名字
	 * 
	 * @return
	 */
	public String getUserName() {
		return sharedPreferences.getString("name", "");
	}

	/**
	 * 获取用户 TOKEN
	 * 
	 * @return
	 */
	public String getToken() {
		return sharedPreferences.getString("token", "");
	}

	/**
	 * 获取用户头像
	 * 
	 * @return
	 */
	public String getHeadImg() {
		return sharedPreferences.getString("headImg", "");
	}

	/**
	 * 获取用户环信ID
	 * 
	 * @return
	 */
	public String getImName() {
		return sharedPreferences.getString("imName", "");
	}

	/**
	 * 获取用户环信密码
	 * 
	 * @return
	 */
	public String getImPsd() {
		return sharedPreferences.getString("imPsd", "");
	}

	/**
	 * 保存目前环信用户
	 * 
	 * @param NowHXUser
	 */
	public void setNowHXUser(String NowHXUser) {
		sharedPreferences.edit().putString("NowHXUser", NowHXUser).commit();
	}

	/**
	 * 获取目前环信用户
	 * 
	 * @return
	 */
	public String getNowHXUser() {
		return sharedPreferences.getString("NowHXUser", "");
	}

	/**
	 * 获取版本下载地址
	 * 
	 * @return
	 */
	public String getDownloadURL() {
		return sharedPreferences.getString("downloadURL", "");
	}

	/**
	 * 获取版本说明
	 * 
	 * @return
	 */
	public String getUpdateDesc() {
		return sharedPreferences.getString("updateDesc", "");
	}

	/**
	 * 获取版本内部版本号
	 * 
	 * @return
	 */
	public String getCurrentVersionInside() {
		return sharedPreferences.getString("currentVersionInside", "");
	}

	/**
	 * 获取版本显示版本号
	 * 
	 * @return
	 */
	public String getCurrentVersionOutside() {
		return sharedPreferences.getString("currentVersionOutside", "");
	}

	/**
	 * 获取是否强制更新
	 * 
	 * @return
	 */
	public String getForceUpdate() {
		return sharedPreferences.getString("forceUpdate", "");
	}

	/**
	 * 保存物种信息
	 * 
	 * @param mSpecies
	 */
	public void saveSpecies(HashMap<String, ArrayList<SpeciesVO>> mSpecies) {
		// The helper persists the map; the lines below only refresh in-memory fields for the
		// deprecated getters. A missing key yields a null entry: for example, a map without
		// MY_SPECIES_ANIMALS puts a null list under that key in mSpecies_.
		sH.saveSpecies(mSpecies);
		// 兼容性数据
		animalsList = mSpecies.get("SPECIES_ANIMALS");
		plantsList = mSpecies.get("SPECIES_PLANTS");
		mSpecies_ = new HashMap<String, ArrayList<SpeciesVO>>();
		mSpecies_.put("MY_SPECIES_PLANTS", mSpecies.get("MY_SPECIES_PLANTS"));
		mSpecies_.put("MY_SPECIES_ANIMALS", mSpecies.get("MY_SPECIES_ANIMALS"));
	}

	/**
	 * 获取物种信息 key SPECIES_ANIMALS SPECIES_PLANTS
	 * 
	 * @return
	 */
	public HashMap<String, ArrayList<SpeciesVO>> loadSpecies() {
		return sH.loadSpecies();
	}

	/**
	 * 保存问题数据
	 * 
	 * @param questionMap
	 * @param key
	 */
	public void saveQuestionType(HashMap<String, String> questionMap,
			Set<String> key) {
		sH.saveSpeciesQuestionType(questionMap, key);
	}

	public ArrayList<QuestionTypeVO> loadQuestionType(String keyStr) {
		return sH.loadSpeciesQuestionType(keyStr);
	}

	public void addSpeciesMe(SpeciesVO s, boolean isP) {
		// isP selects which stored list is read here and written back below, P when true and A
		// when false. A null load starts from an empty list.
		ArrayList<SpeciesVO> data = isP ? sH.loadMeSpeciesP() : sH
				.loadMeSpeciesA();
		if (data == null)
			data = new ArrayList<SpeciesVO>();
		// The new entry is appended first. inspectSpeciesMe then replaces every entry sharing its
		// name with s, and the result overwrites the stored list.
		data.add(s);
		data = inspectSpeciesMe(data, s);
		if (isP) {
			sH.saveMeSpeciesP(data);
		} else {
			sH.saveMeSpeciesA(data);
		}
	}

	/**
	 * Builds a new list of the same size and order in which each element whose name equals s's
	 * name becomes s itself; for example, [A, B, C] with s named like B gives [A, s, C]. A null
	 * name on s throws NullPointerException, while elements with null names are kept unchanged.
	 */
	private ArrayList<SpeciesVO> inspectSpeciesMe(ArrayList<SpeciesVO> data,
			SpeciesVO s) {
		String name = s.getName();
		ArrayList<SpeciesVO> temp = new ArrayList<SpeciesVO>();
		for (SpeciesVO ss : data) {
			if (name.equals(ss.getName())) {
				temp.add(s);
			} else {
				temp.add(ss);
			}
		}
		return temp;
	}

	/**
	 * Overwrites the stored P or A list with data exactly as given, with no name matching.
	 */
	public void inspectSpeciesMe(ArrayList<SpeciesVO> data, boolean isP) {
		if (isP) {
			sH.saveMeSpeciesP(data);
		} else {
			sH.saveMeSpeciesA(data);
		}
	}

	public ArrayList<SpeciesVO> getSpeciesMe(boolean isP) {
		return isP ? sH.loadMeSpeciesP() : sH.loadMeSpeciesA();
	}

	/**
	 * 保存百度定位位置信息
	 * 
	 * @param location 位置信息
	 * @param time 当前时间
	 * @param LatitudeLongitude 经纬度
	 */
	public void saveBaiDuLoc(String location, String time,
			String LatitudeLongitude) {
		// AppStartActivity passes the third value as longitude, then latitude, joined by a comma,
		// for example "113.32,23.13".
		sharedPreferences.edit()
				.putString("baidu_location", location)
				.putString("baidu_time", time)
				.putString("baidu_LatitudeLongitude", LatitudeLongitude)
				.commit();
	}

	/**
	 * 获取百度定位位置
	 * 
	 * @return
	 */
	public String getBaiDuLocation() {
		return sharedPreferences.getString("baidu_location", "");
	}

	public String getBaiTime() {
		return sharedPreferences.getString("baidu_time", "");
	}

	public String getLatitudeLongitude() {
		return sharedPreferences.getString("baidu_LatitudeLongitude", "");
	}

	/**
	 * <b>功能描述：</b>初始化<br>
	 * 
	 * @param context
	 */
	protected abstract void initialized(Context context);

	/**
	 * Returns null until saveSpecies has run on this instance; the value is never reloaded from
	 * sH.
	 */
	@Deprecated
	public ArrayList<SpeciesVO> loadSpeciesAnimals() {
		return animalsList;
	}

	@Deprecated
	public ArrayList<SpeciesVO> loadSpeciesPlants() {
		return plantsList;
	}

	@Deprecated
	private ArrayList<SpeciesVO> animalsList;
	@Deprecated
	private ArrayList<SpeciesVO> plantsList;
	@Deprecated
	private HashMap<String, ArrayList<SpeciesVO>> mSpecies_;

	/**
	 * Holds only the MY_SPECIES_PLANTS and MY_SPECIES_ANIMALS entries from the last saveSpecies
	 * call, or null before any call.
	 */
	@Deprecated
	public HashMap<String, ArrayList<SpeciesVO>> getmSpecies() {
		return mSpecies_;
	}

}
