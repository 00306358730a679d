/*
 * Wraps each call the grower app makes to the farm server. Most calls build form parameters
 * starting from the inherited getCommonParams, send them through the inherited mSend sender, and
 * log the reply. The searches and paged lists instead use a throwaway Apache HttpClient GET.
 * Replies that need parsing or side effects, such as login, sign-in, asking a question, chat
 * history, step, favourites and expert species, go to the AnalysisSeversMessages helper built in
 * the constructor. The other methods return the raw response text for the caller to parse. Chat
 * and feedback sends pick a text, image or voice upload by message type, and voice files get an
 * .aac suffix plus a matching duration parameter.
 */
package com.cloud.grow.severs;

import com.cloud.app.control.CloudApplication;
import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.servers.CloudServersMessage;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.assist.AnalysisSeversMessages;
import com.cloud.grow.utils.CompresAndEncrypt;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.utils.Update;
import com.cloud.grow.vo.ChatMsg;
import com.selrabex.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Reports user type 1 and keeps a GrowApplication reference next to the parent's context, for
 * preference and device lookups.
 */
public class ServersMessage extends CloudServersMessage 
{
	/**
	 * Parser for server replies. It is created once in init, so every method shares one instance
	 * bound to the same application.
	 */
	AnalysisSeversMessages aSM;
	protected GrowApplication appContext;
	
	
	/**
	 * The cast needs a GrowApplication; any other CloudApplication makes construction fail with
	 * ClassCastException. super runs first, so the inherited sender exists before init builds the
	 * parser.
	 */
	public ServersMessage(CloudApplication appContext) 
	{
		super(appContext);
		this.appContext = (GrowApplication) appContext;
		
		init();
	}
	
	private void init()
	{
		aSM = new AnalysisSeversMessages(appContext);
	}
	
	/***** 同步发送 *****/

	@Override
	protected int setUserType() {
		// Supplies 1 to the parent's user-type hook. sendSignIn sends the inherited userType
		// field, and sendExpertsEvaluation writes "1" directly.
		return 1;
	}

	public CloudChatMessageVO submitSendMsg(CloudChatMessageVO mMsg) 
			throws NetCodeCloudException, LoginTimeOutException, JSONException, IOException
	{
		// Posts one chat message to the question's speak endpoint and returns what
		// aSM.submitSendMsg builds from the reply and the original message. Type 1 sends the text
		// as content, 2 uploads the image file and 3 uploads a voice file. Any other type sends
		// nothing and returns null.
		int msgType=mMsg.getMsgType();
		String path = "http://app.farmserver.example/v1/question/PLACEHOLDER/speak";
		// replaceAll treats the chat id as a replacement string, so ids are expected to hold no
		// '$' or '\' characters.
		path = path.replaceAll("PLACEHOLDER", mMsg.getChatId());
		String result = "";
		HashMap<String, String> params = getCommonParams() ;
		CloudChatMessageVO vo = null;
		switch(msgType)
		{
		case 1:
			params.put("content", mMsg.getMsgStr());
			result = mSend.sendPOSTRequest(path,params, "UTF-8");
			LL.i("文字聊天-->result:"+result);
			vo = aSM.submitSendMsg(result, mMsg);
			break;
		case 2:
			HashMap<String, File> filesParams = new HashMap<String, File>() ;
			File fileP = new File(mMsg.getMsgPath());
			// Keyed by file name, so the server sees the image's own name as the part name.
			filesParams.put(fileP.getName(), fileP);
			result = mSend.sendPOSTFileRequest(path,params,filesParams, 
					true);
			LL.i("图片聊天-->result:"+result);
			vo = aSM.submitSendMsg(result, mMsg);
			break;
		case 3:
			HashMap<String, File> files = new HashMap<String, File>() ;
			File file = new File(mMsg.getMsgPath());
			// Voice parts get ".aac" appended. For example, a file named rec7 becomes part
			// rec7.aac, and its duration goes in parameter rec7.aac_duration as the text of
			// getVoiceLength, so both keys must be built from the same name.
			files.put(file.getName()+ ".aac", file);
			params.put(file.getName()+ ".aac" + "_duration", mMsg.getVoiceLength()+"");
			// The last argument is false for voice and true for images, the same pairing the
			// deprecated isAAC variant makes by passing !isAAC.
			result = mSend.sendPOSTFileRequest(path,params,files, 
					false);
			LL.i("语音聊天-->result:"+result);
			vo = aSM.submitSendMsg(result, mMsg);
			break;
		}
		return vo;
	}
	
	public void submitSendMsg(ArrayList<CloudChatMessageVO> data)
	{
		// Uploads several images in one multipart request to the chat of the first message,
		// ignoring the other messages' chat ids. An empty list throws IndexOutOfBoundsException
		// here. The reply is only logged, so callers get no success signal.
		CloudChatMessageVO mMsg = data.get(0);
		
		String path = "http://app.farmserver.example/v1/question/PLACEHOLDER/speak";
		path = path.replaceAll("PLACEHOLDER", mMsg.getChatId());
		HashMap<String, String> params = getCommonParams() ;
		HashMap<String, File> filesParams = new HashMap<String, File>() ;
		for(CloudChatMessageVO msg:data)
		{
			File file = new File(msg.getMsgPath());
			// Files are keyed by name, so two paths ending in the same file name leave only the
			// later one in the upload.
			filesParams.put(file.getName(), file);
		}
		String result = mSend.sendPOSTFileRequest(path,params,filesParams, 
				true);
		LL.i("图片聊天-->result:"+result);
	}
	
	@Deprecated
	public void sendQuestionChat(String questionUUID,String msg)
	{	
		// Older text send by question id. Unlike submitSendMsg, it discards the reply and returns
		// nothing.
		HashMap<String, String> params = getCommonParams() ;
		params.put("content", msg);//聊天内容
		
		String path = "http://app.farmserver.example/v1/question/PLACEHOLDER/speak";
		path = path.replaceAll("PLACEHOLDER", questionUUID);

		String result = mSend.sendPOSTRequest(path, params, "UTF-8");
		LL.i("文字聊天:");	
		LL.i("sendPOSTRequest:"+result);
		
	}
	
	@Deprecated
	public void sendQuestionChat(String questionUUID,ArrayList<String> files)
	{ 
		LL.i("聊天:sendQuestionChat-图片");
		// Older multi-image send with the same keying by file name; the response is neither
		// returned nor logged.
		HashMap<String, File> filesParams = new HashMap<String, File>() ;
		for(String path:files)
		{
			File file = new File(path);
			filesParams.put(file.getName(), file);
		}
		
		String path = "http://app.farmserver.example/v1/question/PLACEHOLDER/speak";
		path = path.replaceAll("PLACEHOLDER", questionUUID);
		mSend.sendPOSTFileRequest(
				path,
				getCommonParams(),
				filesParams, 
				true);
	}
	
	@Deprecated
	public void sendQuestionChat(String questionUUID,String filePath,boolean isAAC)
	{
		LL.i("聊天:sendQuestionChat-音频");
		HashMap<String, File> files = new HashMap<String, File>() ;
		File file = new File(filePath);
		
		// With isAAC the part name gains ".aac" and the flag passed on becomes false. Otherwise
		// the raw name is kept and the flag is true. No duration parameter is sent on either path.
		if(isAAC)
			files.put(file.getName()+ ".aac", file);
		else 
			files.put(file.getName(), file);
		String path = "http://app.farmserver.example/v1/question/PLACEHOLDER/speak";
		path = path.replaceAll("PLACEHOLDER", questionUUID);
		mSend.sendPOSTFileRequest(path,getCommonParams(), files, 
				!isAAC);	
	}
	
	public void sendSignIn() throws JSONException
	{
		// Builds its own map instead of getCommonParams, adding device id, app versionName, OS
		// release and network type. latlng, location and channel always go out empty.
		HashMap<String, String> params = new HashMap<String, String>() ;
		params.put("uuid", appContext.getUserPreferencesInstance().getUserUuid());
		params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
		params.put("version", AppTool.getPackageInfo(appContext).versionName);
		params.put("deviceType", AppTool.getDeviceType());//设备类型
		params.put("osName", "Android "+AppTool.getOS_RELEASE());
		params.put("networkType", AppTool.getNetworkType(appContext));
		params.put("latlng", "");
		params.put("location", "");
		params.put("channel", "");
		params.put("userType", userType+"");//用户类型
		params.put("token", appContext.getUserPreferencesInstance().getToken());
		LL.i("网络类型----"+AppTool.getNetworkType(appContext));
		LL.i("sendQuestionChat-签到");
		// 日志中不输出 token
		HashMap<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("token");
		LL.i("params:"+logParams.toString());
		LL.i("path:"+"http://app.farmserver.example/v1/sign/farmer");
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/sign/farmer", params, "UTF-8");
		LL.i("sendPOSTRequest:"+sendPOSTRequest);
		// If aSM.signIn throws JSONException, the head-image flag below is left unchanged, because
		// the reset only runs after a successful parse.
		aSM.signIn(sendPOSTRequest);
		appContext.getUserPreferencesInstance().setUpdateHeadImg(false);
	}
	
	//提交提问
	public String sendPutQuestion(String specie,String content,String type,String expertUUID,ArrayList<String> files) throws JSONException, IOException 
	{
		// Creates a question from species, text, optional type and expert id, and returns what
		// aSM.putQuestion extracts from the reply. An empty type leaves questionType out entirely,
		// while expertUUID is put unconditionally.
		String resultstr = "";
		HashMap<String, String> params = getCommonParams() ;
		params.put("location", ""); 		//农民位置
		params.put("specie", specie);		//物种
		params.put("content",content);		//内容
		if (!"".equals(type)) {
			params.put("questionType",type);	//问题类型
		}
		LL.i("ajdfafdkjasdfa--------expertUUID:"+ expertUUID);
		params.put("expertUUID", expertUUID);//若为点击“向其他专家提问”，则需该值
		
		LL.i("sendQuestionChat-提交问题");
		LL.i("params:"+params.toString());
		
		// With at least one file the request goes multipart. A null or empty list falls back to a
		// plain form POST to the same ask endpoint.
		if(files!=null && files.size()>0)
		{
			HashMap<String, File> filesParams = new HashMap<String, File>() ;
			for(String path:files)
			{
				File file = new File(path);
				filesParams.put(file.getName(), file);
			}
			String sendPOSTRequest = mSend.sendPOSTFileRequest(
					"http://app.farmserver.example/v1/question/ask", 
					params, 
					filesParams, 
					true);
			// The multipart reply is decoded again: its chars are taken as ISO-8859-1 bytes and
			// read as UTF-8. For example, 中 sent as bytes E4 B8 AD and read as Latin-1 arrives as
			// three characters; getBytes gives back E4 B8 AD, and the new String yields 中. The
			// plain branch already asks for UTF-8 and skips this step.
			resultstr = new String(sendPOSTRequest.getBytes("ISO-8859-1"),"UTF-8");
		}
		else
		{
			resultstr = mSend.sendPOSTRequest("http://app.farmserver.example/v1/question/ask", params, "UTF-8");
		}
		LL.i("sendPOSTRequest_UTF-8:"+resultstr);
		return aSM.putQuestion(resultstr);
	}
	
	//获取聊天记录
	public ArrayList<CloudChatMessageVO> getFirstChatMessge(String questionUUID) throws JSONException, IOException
	{
		// Question detail is fetched by POSTing the common params to /question/{uuid}, with the id
		// concatenated as is. aSM.firstChatMessage turns the reply into the message list.
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/question/" + questionUUID, getCommonParams(), "UTF-8");
		
		LL.i("sendQuestionChat-获取聊天记录");
		LL.i("sendPOSTRequest:"+sendPOSTRequest);
		
		return aSM.firstChatMessage(sendPOSTRequest);
	}
	
	
	public String submitFavoriteQuestion(String questionUUID) throws JSONException, IOException
	{
		LL.i("ININININI");
		// Adds the question to the farmer's collection under the key questionId;
		// aSM.submitFavoriteQuestion turns the reply into the returned string.
		HashMap<String, String> params = getCommonParams() ;
		params.put("questionId", questionUUID);
		LL.i("params:"+params.toString());
		
		LL.i("URL:"+"http://app.farmserver.example/v1/farmer/collectQuestion");
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/collectQuestion", params, "UTF-8");
		LL.i("sendQuestionChat-提交收藏问题");
		LL.i("sendPOSTRequest:"+sendPOSTRequest);
		return aSM.submitFavoriteQuestion(sendPOSTRequest);
	}
	
	public int getQuestionStep(String questionUUID) throws NetCodeCloudException, JSONException, IOException
	{
		// Asks for the question's current step; aSM.getQuestionStep reduces the reply to an int.
		String path = "http://app.farmserver.example/v1/question/PLACEHOLDER/step";
		path = path.replaceAll("PLACEHOLDER", questionUUID);
		
		String sendPOSTRequest = mSend.sendPOSTRequest(path, getCommonParams(), "UTF-8");
		LL.i("sendQuestionChat-获取聊天状态");
		LL.i("sendPOSTRequest:"+sendPOSTRequest);
		return aSM.getQuestionStep(sendPOSTRequest);
	}
	
	
	public boolean sendLogin(String phone ,String password) throws NetCodeCloudException, Exception
	{
		// Logs in by phone number, sending the stored user uuid and the device id. The password is
		// replaced by its Md5Util encoding before it enters the map, and the boolean comes from
		// aSM.login.
		HashMap<String, String> params = getCommonParams() ;
		params.put("uuid", appContext.getUserPreferencesInstance().getUserUuid());
		params.put("phoneNo", phone);
		password = Md5Util.encode(password);
		params.put("password", password);
		params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
		// 日志中不输出密码和 token
		HashMap<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("password");
		logParams.remove("token");
		LL.i("登录————————params:"+logParams.toString());
		
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/login", params , "UTF-8");
		LL.i("登录————————"+sendPOSTRequest);
		return aSM.login(sendPOSTRequest);
	}
	
	public String sendRegisterSendCode(String phone) throws NetCodeCloudException, JSONException, IOException
	{
		// Requests a verification code for the phone number; aSM.registerSendCode derives the
		// returned string.
		HashMap<String, String> params = getCommonParams() ;
		params.put("phoneNo", phone);
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/sendCode", params, "UTF-8");
		LL.i("发送验证码————————————"+sendPOSTRequest);
		return aSM.registerSendCode(sendPOSTRequest);
	}
	
	public boolean sendRegister(String phone,String password,String code) throws NetCodeCloudException, Exception
	{
		// Registers with phone number, the Md5Util-encoded password and the code obtained through
		// sendRegisterSendCode. Location is always sent empty, and only the reply is logged.
		HashMap<String, String> params = getCommonParams() ;
		params.put("uuid", appContext.getUserPreferencesInstance().getUserUuid());
		params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
		params.put("phoneNo", phone);
		password = Md5Util.encode(password);
		params.put("password", password);
		params.put("location", "");
		params.put("code", code);
		
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/register", params, "UTF-8");
		LL.i("注册账号————————————————"+sendPOSTRequest);
		return aSM.register(sendPOSTRequest);	
	}
	
	public boolean sendFindPassword(String phoneNum) throws NetCodeCloudException, JSONException, IOException
	{
		// Starts password recovery for the phone number; the boolean comes from aSM.findPassword.
		HashMap<String, String> params = getCommonParams() ;
		params.put("phoneNo", phoneNum);
		
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/forgetPassword", params, "UTF-8");
		LL.i("找回密码——————————————"+sendPOSTRequest);
		return aSM.findPassword(sendPOSTRequest);
	}
	
	public String sendMyFocusedExpert(String pageNum, String name)
	{
		// Pages through the experts the farmer follows, filtered by name. The raw reply is
		// returned for the caller to parse, as in every String method here that bypasses aSM.
		HashMap<String, String> params = getCommonParams() ;
		params.put("uuid", appContext.getUserPreferencesInstance().getUserUuid());
		params.put("name", name);
		params.put("pageNum", pageNum);
		
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/findExperts", params, "UTF-8");
		LL.i("我关注的专家列表--------"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public String sendExpertDetail(String expertUuid)
	{
		// Fetches one expert's profile together with the stored user uuid of the viewer.
		HashMap<String, String> params = getCommonParams() ;
		params.put("expertUuid", expertUuid);
		params.put("uuid", appContext.getUserPreferencesInstance().getUserUuid());
		LL.i("发送专家详情页____params"+params.toString());
		
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/expertInfo", params, "UTF-8");
		LL.i("发送专家详情页____"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public HashMap<String,ArrayList<SpeciesVO>> getExpertSpecies(String expertUuid) throws NetCodeCloudException, LoginTimeOutException, JSONException, IOException
	{
		//获取专家擅长的物种信息
		HashMap<String, String > params = getCommonParams();
		// aSM.getExpertSpecies groups the expert's species into the returned map.
		params.put("expertUUID", expertUuid);
		
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/expert/goodat",params , "UTF-8");
		LL.i("获取专家擅长的物种信息params:"+params.toString());
		LL.i("获取专家擅长的物种信息_sendPOSTRequest"+sendPOSTRequest);
		
		return aSM.getExpertSpecies(sendPOSTRequest);
	}
	
	
	public String sendExpertDetail_Question(String uuid,String pageNum)
	{
		// Pages an expert's answered questions; uuid is sent as expertUuid and pageNum as given.
		HashMap<String, String> params = getCommonParams() ;
		params.put("expertUuid", uuid);
		params.put("pageNum", pageNum);
		LL.i("发送专家详情页中-----问题列表:params"+params.toString());
		
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/expertQuestion", params ,"UTF-8");
		LL.i("发送专家详情页中-----问题列表:sendPOSTRequest"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	/**
	 * 点击物种搜索
	 * @param pageNum 页码
	 * @param keyword 查询字符串
	 * @param specie 物种
	 * @param questionType 问题类型
	 * @return 服务器返回内容，请求失败时为 null
	 */
	public String sendHotQuestion(String pageNum,String keyword ,String specie, String questionType)
	{
		// Values are form-encoded so they fit in the query string; for example "a b" becomes
		// "a+b". UTF-8 is a charset every Java platform must support, so the catch is not expected
		// to run. pageNum is appended unencoded.
		try {
			 keyword = URLEncoder.encode(keyword,"UTF-8");
			 specie = URLEncoder.encode(specie , "UTF-8");
			 questionType = URLEncoder.encode(questionType ,"UTF-8");
			 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// getStrCommonParams supplies the shared fields as query text, in place of the map the
		// POST methods use.
		String url = "http://app.farmserver.example/v1/search/question?pageNo="+pageNum
				+"&keyword="+ keyword +"&specie="+ specie + "&questionType="+ questionType + getStrCommonParams();
		
		HttpGet httpGet= null;
		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		try {
			httpGet = new HttpGet(url);
			// A fresh DefaultHttpClient is made per call, and the finally block shuts its
			// connection manager down on every path, including the early return.
			httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpGet);
			// Only status 200 yields a body. Any other status falls through to the null return,
			// and IO errors are printed and end the same way.
			if (httpResponse.getStatusLine().getStatusCode()==200) {
				String sendPOSTRequest = EntityUtils.toString(httpResponse.getEntity());
				LL.i("搜索问题——————"+sendPOSTRequest);
				return sendPOSTRequest;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * 专家搜索
	 * @param pageNum 页码
	 * @param keyword 专家名字
	 * @param specie 物种 
	 * @param questionType 问题类型
	 * @param rootSpecie 根物种
	 * @return 服务器返回内容，请求失败时为 null
	 */
	public String sendSearchExperts(String pageNum,String keyword ,String specie, String questionType, String rootSpecie)
	{
		// Same encode-then-GET flow as sendHotQuestion, with rootSpecie as a fourth encoded value.
		try {
			 keyword = URLEncoder.encode(keyword,"UTF-8");
			 specie = URLEncoder.encode(specie , "UTF-8");
			 questionType = URLEncoder.encode(questionType ,"UTF-8");
			 rootSpecie = URLEncoder.encode(rootSpecie ,"UTF-8");
			 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://app.farmserver.example/v1/search/expert?pageNo="+pageNum
				+"&keyword="+ keyword +"&specie="+ specie + "&questionType="+ questionType +"&rootSpecie="+ rootSpecie 
				+getStrCommonParams();
		
		HttpGet httpGet= null;
		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		try {
			httpGet = new HttpGet(url);
			httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode()==200) {
				String sendPOSTRequest = EntityUtils.toString(httpResponse.getEntity());
				LL.i("搜索专家__________"+sendPOSTRequest);
				return sendPOSTRequest;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	public String sendCollectionQuestion(String pageNum)
	{
		// Pages the farmer's collected questions by the stored user uuid.
		HashMap<String, String> params = getCommonParams() ;
		params.put("uuid", appContext.getUserPreferencesInstance().getUserUuid());
		params.put("pageNum", pageNum);

		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/findQuestion", params, "UTF-8");
		LL.i(" 我收藏的问题__________"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public String sendMyQuestionList(String pageNo)
	{
		
		//我的问题列表
		appContext.getUserPreferencesInstance().getUserUuid();
		// The page number and getStrCommonParams go in the query string. A non-200 reply or an IO
		// failure returns null, and the client is shut down in finally.
		String url = "http://app.farmserver.example/v1/farmer/myQuestion?pageNo="+pageNo+ getStrCommonParams();
		LL.i("我的问题列表:-----"+url);
		HttpGet httpget = null;
		HttpClient httpclient = null;
		HttpResponse httpResponse = null;
		try {
			httpget = new HttpGet(url);
			httpclient = new DefaultHttpClient();
			httpResponse = httpclient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode()==200) {
				String sendPOSTRequest = EntityUtils.toString(httpResponse.getEntity());
				LL.i("我的问题列表:-----"+sendPOSTRequest);
				return sendPOSTRequest;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	
	public String sendExpertsEvaluation(String degree, String content,String quid)
	{
		// Rates the expert on a question: degree and comment go to /question/{quid}/comment, with
		// userType fixed to "1".
		String path="http://app.farmserver.example/v1/question/" + quid + "/comment";
		HashMap<String, String> params = getCommonParams() ;
		params.put("degree", degree);
		params.put("comment",content);
		params.put("userType", "1");
		LL.i("专家评价页——————————path"+path);
		LL.i("专家评价页——————————"+params.toString());
		String sendPOSTRequest = mSend.sendPOSTRequest(path, params, "UTF-8");
		LL.i("专家评价页——————————"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public String sendChangeNameLocation(String name,String location)
	{
		// Updates the farmer's profile through updateInfo and returns the raw reply.
		HashMap<String, String> params = getCommonParams() ;
		params.put("name", name);
		params.put("location", "");
		
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/updateInfo", params, "UTF-8");
		LL.i("修改个人信息：姓名----"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public String sendChangePassWord(String oldPw,String newPw)
	{
		// Both passwords are hashed here with CompresAndEncrypt.transformMD5 rather than Md5Util,
		// then sent as passWord and oldPassWord.
		oldPw=CompresAndEncrypt.transformMD5(oldPw);
		newPw=CompresAndEncrypt.transformMD5(newPw);
		HashMap<String, String> params = getCommonParams() ;
		params.put("passWord", newPw);
		params.put("oldPassWord", oldPw);
		
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/changePassWord", params, "UTF-8");
		LL.i("修改密码——————————"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public String sendChangeHeadPic(String filename,String filepath)
	{
		HashMap<String, String> params = getCommonParams() ;
		HashMap<String, File> files = new HashMap<String, File>();
		// The file is resolved as filename inside the filepath directory and uploaded under its
		// own name.
		File file = new File(filepath,filename);
		files.put(file.getName(),file);
		String sendPOSTRequest = mSend.sendPOSTFileRequest("http://app.farmserver.example/v1/farmer/headImgUpload", params,files,true);
		LL.i("修改个人头像——————————————————"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public String sendWeather(String cityName)
	{
		HashMap<String, String> params = getCommonParams() ;		
		params.put("cityName", cityName);
		// The endpoint is split across two literals but forms /v1/weather/getWeather.
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/weather/" +
				"getWeather", params, "UTF-8");
		LL.i("天气-----"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public String sendFocusedExpert(String expertuuid)
	{
		// Follow and unfollow differ only in endpoint; both send the expert id as expertId.
		HashMap<String, String> params = getCommonParams() ;		
		params.put("expertId", expertuuid);
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/attentionExpert", params, "UTF-8");
		LL.i("+关注----"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public String sendCancleFocusedExpert(String expertuuid)
	{
		HashMap<String, String> params = getCommonParams() ;		
		params.put("expertId", expertuuid);
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/noAttentionExpert", params, "UTF-8");
		LL.i("取消关注----"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	
	public String sendKinds(String id,String count)
	{
		HashMap<String, String> params = getCommonParams() ;		
		// id and count pass through unchanged as speciesIds and speciesValues; matching them up is
		// left to the caller.
		params.put("speciesIds", id);//物种ID
		params.put("speciesValues", count);//面积
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/setMyFarm", params, "UTF-8");
		LL.i("我的农场----"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	
	public String sendCancleCollectionQues(String questionUUId)
	{
		HashMap<String, String> params = getCommonParams() ;		
		// Removes a collected question, using the same questionId key as submitFavoriteQuestion.
		params.put("questionId", questionUUId);
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/deleteCollectQuestion", params, "UTF-8");
		LL.i("取消收藏----"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	/*======================================= 租户三方登录 ========================================================*/

	public String sendThridLogin(String userId,String account_type,String nickname,String gender)
	{
		// Third-party login: userId, account_type, nickname and gender are sent exactly as given.
		HashMap<String, String> params = getCommonParams() ;		
		params.put("userId", userId);
		params.put("account_type", account_type);
		params.put("nickname", nickname);
		params.put("gender", gender);
		String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/tp_login", params, "UTF-8");
		LL.i("第三方----"+sendPOSTRequest);
		// 已关联的账号（code 100）与手机号登录一样保存登录信息
		if (PubUtil.getCode(sendPOSTRequest) == 100) {
			try {
				// Failures while saving are printed and swallowed, so the raw reply is still
				// returned and the caller reads its code itself.
				aSM.login(sendPOSTRequest);
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
		return sendPOSTRequest;
	}
	//意见反馈提交
	public void submitSendMsg2(ChatMsg mMsg) 
	{
		// Feedback version of submitSendMsg. Type 1 posts text, and type 3 posts a voice file with
		// the same .aac naming and duration key. Images go through the list overload.
		int msgType=mMsg.getMsgType();
		String path = "http://app.farmserver.example/v1/farmer/farmerFeedback";
		String result = "";
		HashMap<String, String> params = getCommonParams() ;
		switch(msgType)
		{
		case 1:
			params.put("content", mMsg.getMsgStr());
			result = mSend.sendPOSTRequest(path,params, "UTF-8");
			LL.i("文字聊天-->result:"+result);
			break;
		case 3:
			HashMap<String, File> files = new HashMap<String, File>() ;
			File file = new File(mMsg.getMsgPath());
			files.put(file.getName()+ ".aac", file);
			params.put(file.getName()+ ".aac" + "_duration", mMsg.getVoiceLength()+"");
			result = mSend.sendPOSTFileRequest(path,params,files, 
					false);
			LL.i("语音聊天-->result:"+result);
			break;
		}
		// Not delivered (no reply, or not code 100): thrown, so the caller shows a failed send.
		if (result == null || PubUtil.getCode(result) != 100)
			throw new IllegalStateException("feedback not sent: " + result);
	}
	//意见反馈提交
	public void submitSendMsg2(ArrayList<ChatMsg> data)
	{
		// Sends every image in one multipart request; an empty list throws
		// IndexOutOfBoundsException here.
		ChatMsg mMsg = data.get(0);
		
		String path = "http://app.farmserver.example/v1/farmer/farmerFeedback";
		HashMap<String, String> params = getCommonParams() ;
		HashMap<String, File> filesParams = new HashMap<String, File>() ;
		for(ChatMsg msg:data)
		{
			File file = new File(msg.getMsgPath());
			filesParams.put(file.getName(), file);
		}
		String result = mSend.sendPOSTFileRequest(path,params,filesParams, 
				true);
		LL.i("图片聊天-->result:"+result);
		// Unlike the chat image upload, a reply without code 100 throws IllegalStateException, so
		// the caller can mark the feedback as failed.
		if (result == null || PubUtil.getCode(result) != 100)
			throw new IllegalStateException("feedback not sent: " + result);
	}
	
	public String getShardCode(){
		// Only uuid, userType and token are read from the common params and put unescaped into the
		// GET query; a missing key appears as the text null.
		HashMap<String, String> params = getCommonParams() ;
		String result = mSend.sendGETRequest("http://app.farmserver.example/v1/share/code?" +
				"uuid="+params.get("uuid")+
				"&userType="+params.get("userType")+
				"&token="+params.get("token"));
		LL.i("分享码-->result:"+result);
		return result;
	}
	
	/**
	 * 农民详情
	 */
	public String sendFarmerInfo(String farmeruuid,String pageNo)
	{
		// pageNo and farmerUuid are concatenated unencoded. A non-200 status or IO failure returns
		// null, and the client is shut down in finally.
		String url = "http://app.farmserver.example/v1/farmer/otherFarmerQuestion?pageNo="+pageNo+"&farmerUuid="+farmeruuid+ getStrCommonParams();
		LL.i("农民详情页:-----"+url);
		HttpGet httpGet= null;
		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		try {
			httpGet = new HttpGet(url);
			httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode()==200) {
				String sendPOSTRequest = EntityUtils.toString(httpResponse.getEntity());
				LL.i("农民详情页:-----"+sendPOSTRequest);
				return sendPOSTRequest;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	

	

	/**
	 * 获取版本
	 */
	public String sendGetVersion()
	{
		HashMap<String, String> params = getCommonParams();
		// Sends the numeric version code from Update.getVersionCode, whereas sign-in sends the
		// versionName string.
		params.put("version", String.valueOf(Update.getVersionCode(appContext)));
		params.put("osName", "Android "+AppTool.getOS_RELEASE());
		String path = "http://app.farmserver.example/v1/update";
		String sendPOSTRequest = mSend.sendPOSTRequest(path, params, "UTF-8");
		LL.i("获取版本信息--url--http://app.farmserver.example/v1/update"+params);
		LL.i("获取版本信息----"+sendPOSTRequest);
		return sendPOSTRequest;
	}
	

	   /* 第三方登录
	    * 
	    */
	   public boolean sendBindLogin(String userId,String account_type,String phoneNo,String password) throws NetCodeCloudException, Exception
		{
			// Links a third-party account to a phone login. The password is Md5Util-encoded as in
			// sendLogin, and aSM.login handles the reply, so a bind is processed the same way as a
			// phone login.
			HashMap<String, String> params = getCommonParams() ;
			params.put("userId", userId);
			params.put("account_type", account_type);
			params.put("phoneNo", phoneNo);
			password = Md5Util.encode(password);
			params.put("password", password);
			params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
			// 日志中不输出密码和 token
			HashMap<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("password");
			logParams.remove("token");
			LL.i("立即关联————————params:"+logParams.toString());
			
			String sendPOSTRequest = mSend.sendPOSTRequest("http://app.farmserver.example/v1/farmer/tp_bind", params , "UTF-8");
			LL.i("立即关联————————"+sendPOSTRequest);
			return aSM.login(sendPOSTRequest);
		}
}
