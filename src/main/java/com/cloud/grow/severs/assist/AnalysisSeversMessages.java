/*
 * Turns server JSON responses into app state and value objects for login, registration, question
 * chats, question status, species lists and farm data. Most parsers hand the raw text to the
 * inherited initJsonState and read fields from the string it returns. login and register instead
 * check code 100 themselves and read the inherited compression flag, with login also setting the
 * encryption fields. Chat parsers build CloudChatMessageVO lists that start with an entry made
 * from the question itself and add every entry to the application's chat store. The constructor
 * prepares the photo and voice directories under basePath.
 */
package com.cloud.grow.severs.assist;

import com.cloud.app.assist.CloudAnalysisSeversMessages;
import com.cloud.app.control.CloudApplication;
import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.vo.MyFarm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器回来的数据
 * 
 */
public class AnalysisSeversMessages extends CloudAnalysisSeversMessages {

	private String photoDir;

	private String voiceDir;

	public AnalysisSeversMessages(CloudApplication appContext) {
		super(appContext);
		photoDir = appContext.cFilePath.basePath + "/photo";
		File file = new File(photoDir);
		if (!file.exists()) {
			// mkdir creates only this last level, so basePath must already exist for it to
			// succeed.
			file.mkdir();
		}
		voiceDir = appContext.cFilePath.basePath + "/voice";
		file = new File(voiceDir);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * 登陆信息
	 */
	public boolean login(String content) throws NetCodeCloudException,
	JSONException, IOException {
		JSONObject jO = new JSONObject(content);
		// Code 100 is the success case. Any other code decodes "data" with initJSONData and throws
		// NetCodeCloudException carrying its "msg".
		if (jO.getInt("code") == 100) {
			isCompress=jO.getBoolean("compressed");
			jO = jO.getJSONObject("data");
			// decryptKey is read only when useEncrypt equals 1; otherwise encryptKey keeps
			// whatever value it held before.
			isEncryption=(jO.getInt("useEncrypt")==1);
			if (isEncryption) {
				encryptKey = jO.getString("decryptKey");
			}
			appContext.getUserPreferencesInstance().saveSignIn(getUserInfo(jO.getJSONObject("userInfo")),
					jO.getString("token"));
			appContext.getUserPreferencesInstance().setLoginState(true);
			// myFarmInfo re-parses the full response, not the "data" object. Its own errors are
			// caught, so login still succeeds, possibly with an empty farm list.
			ArrayList<MyFarm> list=myFarmInfo(content);
			PubUtil.getDataBaseHelper(appContext);
			PubUtil.setSQLite(list);
		} else {
			LL.e("JSON--code: !100");
			jO = new JSONObject(initJSONData(jO.getString("data")));
			throw new NetCodeCloudException(jO.getString("msg"));
		}
		return true;
	}
	
	/**
	 * 注册时发送验证码
	 */
	public String registerSendCode(String content)
			throws NetCodeCloudException, JSONException, IOException {
		JSONObject jO = new JSONObject(initJsonState(content));
		return jO.getString("msg");
	}

	/**
	 * 注册信息
	 */
	public boolean register(String content) throws NetCodeCloudException,
			JSONException, IOException {
		JSONObject jO = new JSONObject(content);
		if (jO.getInt("code") == 100) {
			isCompress=jO.getBoolean("compressed");
			jO = jO.getJSONObject("data");
			appContext.getUserPreferencesInstance().saveLogin(getUserInfo(jO.getJSONObject("userInfo")));
			appContext.getUserPreferencesInstance().setLoginState(true);
		} else {
			LL.e("JSON--code: !100");
			jO = new JSONObject(initJSONData(jO.getString("data")));
			throw new NetCodeCloudException(jO.getString("msg"));
		}
		return true;
	}

	/**
	 * 忘记密码
	 */
	public boolean findPassword(String content) throws NetCodeCloudException,
			JSONException, IOException {
		// Success is signalled only by initJsonState not throwing, so the return value is always
		// true.
		initJsonState(content);
		return true;
	}

	public ArrayList<CloudChatMessageVO> firstChatMessage(String content)
			throws NetCodeCloudException, JSONException, IOException {
		JSONObject jO = new JSONObject(initJsonState(content));
		JSONArray jA = jO.getJSONArray("askAnswers");
		String chatId = jO.getString("questionUUID");
		ArrayList<CloudChatMessageVO> list = new ArrayList<CloudChatMessageVO>();
		// The first entry is built from the question: id is chatId.hashCode(), type 1, marked as
		// sent, with the title as its text.
		CloudChatMessageVO textMsg = new CloudChatMessageVO();
		textMsg.setChatId(chatId);
		textMsg.setId(chatId.hashCode());
		textMsg.setMsgType(1);
		textMsg.setSend(true);
		textMsg.setMsgTime(Long.valueOf(jO.getString("createTime")));
		if (jO.has("askerHeadImg")) {
			textMsg.setPhotoPath(jO.getString("askerHeadImg"));
		}
		textMsg.setMsgStr(jO.getString("title"));
		textMsg.setSpeakUUID(jO.getString("askerUUID"));
		if (jO.has("askerName")) {
			textMsg.setName(jO.getString("askerName"));
		}
		list.add(textMsg);
		int length = jA.length();
		if (length > 0) {
			int i = 0;
			for (; i < length; i++) {
				jO = jA.getJSONObject(i);
				CloudChatMessageVO chatMsg = new CloudChatMessageVO();
				chatMsg.setChatId(chatId);
				chatMsg.setId(jO.getInt("id"));
				int msgType = jO.getInt("contentType");
				chatMsg.setMsgType(msgType);
				chatMsg.setMsgTime(Long.valueOf(jO.getString("createTime")));
				// A speakerType of "1" marks the reply as sent by this side.
				chatMsg.setSend(("1".equals(jO.getString("speakerType"))));
				if (jO.has("speakerPic")) {
					chatMsg.setPhotoPath(jO.getString("speakerPic"));
				}
				if (jO.has("speakerName")) {
					chatMsg.setName(jO.getString("speakerName"));
				}
				chatMsg.setSpeakUUID(jO.getString("speakerUUID"));
				// Content lands in msgStr for type 1 and in msgUrl for types 2 and 3. Other types
				// keep only the shared fields.
				switch (msgType) {
				case 1:
					chatMsg.setMsgStr(jO.getString("content"));
					break;
				case 2:
					chatMsg.setMsgUrl(jO.getString("content"));
					break;
				case 3:
					if (jO.has("remark")) {
						// remark holds the voice length as text, e.g. "12" becomes 12; non-numeric
						// text throws NumberFormatException to the caller.
						chatMsg.setVoiceLength(Integer.valueOf(jO.getString("remark")));
						chatMsg.setMsgUrl(jO.getString("content"));
					} else {
						chatMsg.setVoiceLength(0);
						chatMsg.setMsgUrl(jO.getString("content"));
					}
					break;
				}
				list.add(chatMsg);
			}
		}
		for (CloudChatMessageVO msg : list) {
			appContext.getChatMsgInstance().addMsg(msg);
		}
		return list;
	}

	/**
	 * 检查问题是否关闭
	 */
	public int getQuestionStep(String content) throws JSONException,
			NetCodeCloudException, IOException {
		JSONObject jO = new JSONObject(initJsonState(content));
		boolean isComment = jO.getBoolean("isComment");
		boolean isFavorite = jO.getBoolean("isFavorite");
		int step = jO.getInt("step");
		// The magnitude encodes step and comment state, and the sign encodes favourite. Step 1
		// gives ±1, step 2 gives ±2 or ±3 when commented, and step 3 gives ±4 or ±5. For example,
		// step 3, not favourite and commented gives -5. Any other step returns -10.
		switch (step) {
		case 1:
			return isFavorite ? 1 : -1;
		case 2:
			if (isFavorite) {
				return isComment ? 3 : 2;
			}
			return isComment ? -3 : -2;
		case 3:
			if (isFavorite) {
				return isComment ? 5 : 4;
			}
			return isComment ? -5 : -4;
		}
		return -10;
	}

	public String submitFavoriteQuestion(String content)
			throws NetCodeCloudException, LoginTimeOutException,
			JSONException, IOException {
		JSONObject jO = new JSONObject(initJsonState(content));
		return jO.getString("msg");
	}

	public HashMap<String, ArrayList<SpeciesVO>> getExpertSpecies(String content)
			throws NetCodeCloudException, LoginTimeOutException,
			JSONException, IOException {
		JSONObject jO = new JSONObject(initJsonState(content));
		HashMap<String, ArrayList<SpeciesVO>> reMap = new HashMap<String, ArrayList<SpeciesVO>>();
		// Plants and animals are parsed by the inherited getSpeciesList into the keys
		// SPECIES_PLANTS and SPECIES_ANIMALS.
		reMap.put(
				"SPECIES_PLANTS",
				getSpeciesList(jO.getJSONArray("plants")));
		reMap.put(
				"SPECIES_ANIMALS",
				getSpeciesList(jO.getJSONArray("animals")));
		return reMap;
	}

	/**
	 * 发表问题处理
	 */
	public String putQuestion(String content) throws JSONException,
			IOException, NetCodeCloudException {
		JSONObject jO = new JSONObject(initJsonState(content));
		// The string returned to the caller is "dispatch", not "msg".
		String msg = jO.getString("dispatch");
		jO = jO.getJSONObject("question");
		String questionUUID = jO.getString("questionUUID");
		ArrayList<CloudChatMessageVO> list = new ArrayList<CloudChatMessageVO>();
		CloudChatMessageVO chatMesg = new CloudChatMessageVO();
		chatMesg.setChatId(questionUUID);
		chatMesg.setId(questionUUID.hashCode());
		chatMesg.setMsgType(1);
		chatMesg.setMsgStr(jO.getString("title"));
		chatMesg.setMsgTime(Long.valueOf(jO.getString("createTime")));
		chatMesg.setSpeakUUID(jO.getString("askerUUID"));
		chatMesg.setSend(true);
		// The question entry takes its photo and name from the stored user preferences, not from
		// the response.
		chatMesg.setPhotoPath(appContext.getUserPreferencesInstance().getHeadImg());
		chatMesg.setName(appContext.getUserPreferencesInstance().getUserName());
		list.add(chatMesg);
		JSONArray jA = jO.getJSONArray("askAnswers");
		int length = jA.length();
		if (length > 0) {
			int i = 0;
			for (; i < length; i++) {
				jO = jA.getJSONObject(i);
				CloudChatMessageVO chatMsg = new CloudChatMessageVO();
				int msgType = jO.getInt("contentType");
				chatMsg.setChatId(questionUUID);
				chatMsg.setId(jO.getInt("id"));
				chatMsg.setMsgTime(Long.valueOf(jO.getString("createTime")));
				chatMsg.setMsgType(msgType);
				// Each listed answer is marked as sent and given the local user's photo and name.
				// Only types 2 and 3 copy "content".
				chatMsg.setSend(true);
				chatMsg.setSpeakUUID(jO.getString("speakerUUID"));
				chatMsg.setName(jO.getString("speakerName"));
				chatMsg.setPhotoPath(appContext.getUserPreferencesInstance().getHeadImg());
				chatMsg.setName(appContext.getUserPreferencesInstance().getUserName());
				switch (msgType) {
				case 2:
					chatMsg.setMsgUrl(jO.getString("content"));
					break;
				case 3:
					if (jO.has("remark")) {
						chatMsg.setVoiceLength(Integer.valueOf(jO.getString("remark")));
						chatMsg.setMsgUrl(jO.getString("content"));
					} else {
						chatMsg.setVoiceLength(0);
						chatMsg.setMsgUrl(jO.getString("content"));
					}
					break;
				}
				list.add(chatMsg);

			}
		}
		for (CloudChatMessageVO message : list) {
			appContext.getChatMsgInstance().addMsg(
					message);
		}
		// The list and question UUID are also kept as transfer data under these two keys for later
		// retrieval.
		appContext.savaTransferData("put_question_chat_list", list);
		appContext.savaTransferData("put_question_question", questionUUID);
		return msg;
	}
	
	public ArrayList<MyFarm> myFarmInfo(String info)
	{
		ArrayList<MyFarm> list = new ArrayList<MyFarm>();
		try
		{
			// Each farm field is turned into text with string concatenation, e.g. quantity 5
			// becomes "5". A parse error part way through returns the farms read so far.
			JSONObject jO = new JSONObject(initJsonState(info));
			JSONArray myFarmInfos = jO.getJSONArray("myFarmInfo");
			int length = myFarmInfos.length();
			MyFarm farm;
			for(int resultsCount = 0;resultsCount < length;resultsCount++)
			{
				farm=new MyFarm();
				jO = myFarmInfos.getJSONObject(resultsCount);
				farm.setId(""+jO.get("specieId"));
				farm.setKinds(""+jO.get("specie"));
				farm.setCounts(""+jO.get("quantity"));
				list.add(farm);
			}
		}catch(Exception e)
		{
			ERR.printStackTrace(e);
		}
		return list;
	}
   /**
     * 提交发送消息服务器返回数据处理，服务器数据不全，需补足数据
     */
	public CloudChatMessageVO submitSendMsg(String content,
			CloudChatMessageVO mMsg) throws NetCodeCloudException,
			LoginTimeOutException, JSONException, IOException {
		// Only the first element of "success" is read. The passed-in mMsg is updated in place and
		// returned, gaining the server id and speakerUUID, plus the content URL when contentType
		// is not 1.
		JSONObject jO = new JSONObject(initJsonState(content));
		jO = jO.getJSONArray("success").getJSONObject(0);
		mMsg.setId(jO.getInt("id"));
		mMsg.setSpeakUUID(jO.getString("speakerUUID"));
		if (jO.getInt("contentType") != 1) {
			mMsg.setMsgUrl(jO.getString("content"));
		}
		return mMsg;
	}
	

}
