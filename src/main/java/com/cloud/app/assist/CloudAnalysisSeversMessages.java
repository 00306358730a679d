/*
 * Parses server JSON replies. signIn reads the login response: code 102 throws
 * LoginTimeOutException, and code 100 records whether later payloads are gzip-compressed and
 * encrypted, along with the key. It then saves species lists, question types, user info with the
 * token, and optional update info to user preferences. initJsonState handles later responses: it
 * checks the code and passes the data string through initJSONData, which decodes it using the
 * flags set at sign-in. These flags are instance state shared by both paths, so payloads decode
 * correctly only after a successful signIn on the same instance.
 */
package com.cloud.app.assist;

import com.cloud.app.control.CloudApplication;
import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.CloudUserInfo;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.app.vo.UpdateVersion;
import com.selrabex.data.GrowEncrypt;
import com.selrabex.data.GzipUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CloudAnalysisSeversMessages {
	
	/**
	 * Both flags stay false until signIn receives code 100.
	 */
	protected boolean isCompress = false;/*是否压缩了*/
	protected boolean isEncryption = false;/*是否加密了*/
	protected String encryptKey;
	
	protected CloudApplication appContext;
	
	public CloudAnalysisSeversMessages(CloudApplication application){
		appContext = application;
	}
	
	public void signIn(String json) throws JSONException{
		JSONObject jO = new JSONObject(json);
		int code = jO.getInt("code");
		if(code == 102)
			throw new LoginTimeOutException();
		if(code == 100){
			isCompress = jO.getBoolean("compressed");
			jO = jO.getJSONObject("data");
			// Only the value 1 turns decryption on. The key is read only in that case, so the
			// previous encryptKey is kept otherwise.
			isEncryption = jO.getInt("useEncrypt") == 1 ? true : false;
			if(isEncryption)
			   encryptKey = jO.getString("decryptKey");
			// The "species" object holds the full plant and animal catalogues, while "mySpecies"
			// holds the user's own selection.
			JSONObject tempJO = jO.getJSONObject("species");
			appContext.getUserPreferencesInstance()
			.saveSpecies(getSpeciesData(jO.getJSONArray("mySpecies"), 
					tempJO.getJSONArray("plants"), tempJO.getJSONArray("animals")));
			// The questionTypes value is read as a string and turned into a map, and its key set
			// is saved alongside it.
			HashMap<String, String> questionMap = StringTool.json2HashMap(jO.getString("questionTypes"));
			appContext.getUserPreferencesInstance().saveQuestionType(
					questionMap, questionMap.keySet());
			appContext.getUserPreferencesInstance()
			.saveSignIn(getUserInfo(jO.getJSONObject("userInfo")), jO.getString("token"));
			if(jO.has("update"))
				appContext.getUserPreferencesInstance().saveVersion(getVersionInfo(jO.getJSONObject("update")));
		}else
			LL.i("Analysis-->JSON-->Sign_code:"+code);
	}

	protected CloudUserInfo getUserInfo(JSONObject jO) throws JSONException{
		CloudUserInfo userInfo = new CloudUserInfo();
		userInfo.setUuid(jO.getString("uuid"));
		userInfo.setName(jO.getString("name"));
		userInfo.setLocation(jO.getString("location"));
		// headImg is optional. Any other missing field makes getString throw JSONException.
		if(jO.has("headImg"))
			userInfo.setHeadImg(jO.getString("headImg"));
		userInfo.setDeviceNo(jO.getString("deviceNo"));
		userInfo.setPhoneNo(jO.getString("phoneNo"));
		userInfo.setGrade(jO.getString("grade"));
		userInfo.setImName(jO.getString("imAccount"));
		userInfo.setImPsd(jO.getString("imPassword"));
		return userInfo;
	}
	
	protected UpdateVersion getVersionInfo(JSONObject jO) throws JSONException{
		UpdateVersion updateVersion = new UpdateVersion();
		updateVersion.setVersionId(jO.getString("id"));
		updateVersion.setCurrentVersionInside(jO.getString("currentVersionInside"));
		updateVersion.setReleaseDate(jO.getString("releaseDate"));
		updateVersion.setDownloadURL(jO.getString("downloadURL"));
		updateVersion.setCurrentVersionOutside(jO.getString("currentVersionOutside"));
		updateVersion.setForceUpdate(jO.getString("forceUpdate"));
		updateVersion.setUpdateDesc(jO.getString("updateDesc"));
		return updateVersion;
	}
	
	/**
	 * Always returns the two catalogue entries and adds the two MY_SPECIES entries only when
	 * mySpecies is non-empty. Example: mySpecies entries with type_id 1, 2 and 1 give two plants
	 * and one animal.
	 */
	protected HashMap<String, ArrayList<SpeciesVO>> getSpeciesData(JSONArray jA_My, 
			JSONArray jA_P, JSONArray jA_A) throws JSONException{
		HashMap<String, ArrayList<SpeciesVO>> result = new HashMap<String, ArrayList<SpeciesVO>>();
		int length = jA_My.length();
		if(length > 0){
		   ArrayList<SpeciesVO> pList = new ArrayList<SpeciesVO>();
		   ArrayList<SpeciesVO> aList = new ArrayList<SpeciesVO>();
		   for(int i = 0; i < length; i++){
		    JSONObject tempJO = jA_My.getJSONObject(i);
		    SpeciesVO ssO = new SpeciesVO();
		    ssO.setId(tempJO.getString("specieId"));
		    ssO.setName(tempJO.getString("specie"));
		    // Any type_id other than 1 is filed under animals.
		    if(1 == tempJO.getInt("type_id"))
		       pList.add(ssO);
		    else
		       aList.add(ssO);
		   }
		   result.put("MY_SPECIES_PLANTS", pList);/*植物*/
		   result.put("MY_SPECIES_ANIMALS", aList);/*动物*/
		}
		result.put("SPECIES_PLANTS", getSpeciesList(jA_P));
		result.put("SPECIES_ANIMALS", getSpeciesList(jA_A));
		return result;
	}
	
	/**
	 * Builds a two-level tree in which the items of each entry's subList become children that have
	 * no sub-lists of their own.
	 */
	protected ArrayList<SpeciesVO> getSpeciesList(JSONArray jA) throws JSONException{
		ArrayList<SpeciesVO> ssList = new ArrayList<SpeciesVO>();
		int length = jA.length();
		for(int i = 0; i < length; i++){
			JSONObject tempJO = jA.getJSONObject(i);
			SpeciesVO ssO = new SpeciesVO();
			ssO.setId(tempJO.getString("id"));
			ssO.setName(tempJO.getString("name"));
			JSONArray tempJA = tempJO.getJSONArray("subList");
			int tempLength = tempJA.length();
			if(tempLength > 0){
				ArrayList<SpeciesVO> subList = 
						new ArrayList<SpeciesVO>();
				for(int j = 0; j < tempLength; j++){
					tempJO = tempJA.getJSONObject(j);
					SpeciesVO sO = new SpeciesVO();
					sO.setId(tempJO.getString("id"));
					sO.setName(tempJO.getString("name"));
					subList.add(sO);
				}
				ssO.setSubList(subList);
			}else{
		        // An empty subList is stored as null rather than an empty list, so readers must
		        // check for null.
		        ssO.setSubList(null);
			}
			ssList.add(ssO);
		}
		return ssList;
	}
	
	/**
	 * Decompression runs before decryption, and a new GrowEncrypt is built from encryptKey on
	 * every call.
	 */
	protected String initJSONData(String json) throws IOException{
		if(isCompress)
			json = GzipUtil.unCompress(json);
		if(isEncryption){
			GrowEncrypt encrypt = new GrowEncrypt(encryptKey);
			json = encrypt.decode(json);
		}
		return json;
	}

	/**
	 * Example: code 100 returns the decoded data, code 102 throws LoginTimeOutException, and any
	 * other code such as 101 decodes data and throws NetCodeCloudException carrying its msg field.
	 */
	protected String initJsonState(String json) throws JSONException, IOException, NetCodeCloudException, LoginTimeOutException{
		JSONObject jO = new JSONObject(json);
		int code = jO.getInt("code");
		if(code == 100)
			return initJSONData(jO.getString("data"));
		else if(code == 102)
			throw new LoginTimeOutException();
		else{
			LL.i("Analysis-->JSON-->Code:"+code);
			    // Error payloads go through the same decoding, so they must be compressed and
			    // encrypted in the same way as successful ones.
			    JSONObject jO1 = new JSONObject(initJSONData(jO.getString("data")));
			    throw new NetCodeCloudException(jO1.getString("msg"));
		}
	}
}
