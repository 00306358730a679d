/*
 * Holds every server endpoint as a fixed URL string under one host and API version. Most are
 * complete addresses. COMMENT_PATH and TEST_QUESTION_CHAT_PATH end in a slash, ready for a segment
 * to be appended, and TEST_CHAT_PATH and TEST_QUESTION_STEP_PATH contain the PLACEHOLDER token in
 * the middle of the path, which callers must replace before a request. Changing the host means
 * editing each literal.
 */
package com.cloud.grow.control.deploy;

/**
 * All members are static constants, so the class is used only through its name; COMMENT_PATH and
 * TEST_QUESTION_CHAT_PATH hold the identical string.
 */
public class ServersPath {


	// 分享
	public static final String SHARE = "http://app.grow.example/v1/share";
	// 分享验证码
	public static final String SHARE_COED = "http://app.grow.example/v1/share/code";

	// 版本升级
	public static final String GETVERSION_PATH = "http://app.grow.example/v1/update";
	// 天气预报
	public static final String WEATHER_PATH = "http://app.grow.example/v1/weather/getWeather";
	// 更改密码
	public static final String CHANGEPASSWORD_PATH = "http://app.grow.example/v1/farmer/changePassWord";
	// 修改个人信息
	public static final String UPDATEINFO_PATH = "http://app.grow.example/v1/farmer/updateInfo";
	// 更新头像上jpg（必存在filename）
	public static final String UPDATE_HEADPIC = "http://app.grow.example/v1/farmer/headImgUpload";
	// 专家信息
	public static final String EXPERTINFO_PATH = "http://app.grow.example/v1/farmer/expertInfo";
	// 我的问题
	public static final String MYQUESTION_PATH = "http://app.grow.example/v1/farmer/myQuestion";
	// 历史问题
	public static final String TEST_QUESTION_CHAT_PATH = "http://app.grow.example/v1/question/";

	// 评论
	public static final String COMMENT_PATH = "http://app.grow.example/v1/question/";

	// 删除收藏
	public static final String CANCLECOLLECYION_PATH = "http://app.grow.example/v1/farmer/deleteCollectQuestion";
	// 专家问题
	public static final String EXPERTQUESTION_PATH = "http://app.grow.example/v1/farmer/expertQuestion";
	// 设置我的农场
	public static final String SETMYFARM_PATH = "http://app.grow.example/v1/farmer/setMyFarm";
	// 其他农户的问题
	public static final String FARMERINFO_PATH = "http://app.grow.example/v1/farmer/otherFarmerQuestion";
	// 围观问题
	public static final String FINDQUESTION_PATH = "http://app.grow.example/v1/farmer/findQuestion";
	// 围观专家
	public static final String FINDEXPERTS_PATH = "http://app.grow.example/v1/farmer/findExperts";
	// 我关注的专家-取消关注专家
	public static final String ATTENTIONEXPERT_PATH = "http://app.grow.example/v1/farmer/attentionExpert";
	/**
	 * Pairs with ATTENTIONEXPERT_PATH above: that one follows an expert and this one removes the
	 * follow.
	 */
	public static final String NOATTENTIONEXPERT_PATH = "http://app.grow.example/v1/farmer/noAttentionExpert";
	// 意见回复
	public static final String FARMERFEEDBACK_PATH = "http://app.grow.example/v1/farmer/farmerFeedback";
	// 搜索热点问题
	public static final String SEARCHQUESTION_PATH = "http://app.grow.example/v1/search/question";
	// 搜索热点专家
	public static final String SEARCHEXPERT_PATH = "http://app.grow.example/v1/search/expert";
	// 登录
	public static final String TEST_LOGIN_PATH = "http://app.grow.example/v1/farmer/login";
	// 找回密码
	public static final String TEST_FIND_PASSWORD_PATH = "http://app.grow.example/v1/farmer/forgetPassword";
	// 发送验证码
	public static final String TEST_SEND_REGISTER_CODE_PATH = "http://app.grow.example/v1/farmer/sendCode";
	// 注册
	public static final String TEST_SEND_REGISTER_PATH = "http://app.grow.example/v1/farmer/register";
	// 马上提问
	public static final String TEST_PUT_QUESTION_PATH = "http://app.grow.example/v1/question/ask";
	// 我的收藏问题
	public static final String TEST_FAVORITE_QUESTION_PATH = "http://app.grow.example/v1/farmer/collectQuestion";
	// 签到
	public static final String TEST_SIGN_IN_PATH = "http://app.grow.example/v1/sign/farmer";
	// 聊天问题
	public static final String TEST_CHAT_PATH = "http://app.grow.example/v1/question/"
			+ ServersPath.PLACEHOLDER + "/speak";
	// 专业类别
	public static final String GET_EXPERT_SPECIES = "http://app.grow.example/v1/expert/goodat";
	// 记录用户的提问状态
	public static final String TEST_QUESTION_STEP_PATH = "http://app.grow.example/v1/question/"
			+ ServersPath.PLACEHOLDER + "/step";
	// 第三方登录绑定
	public static final String TPLOGIN_PATH = "http://app.grow.example/v1/farmer/tp_login";
	/**
	 * Used together with TPLOGIN_PATH under the same third-party login heading, with the same
	 * farmer prefix.
	 */
	public static final String BIND_PATH = "http://app.grow.example/v1/farmer/tp_bind";



	
	/**
	 * Every URL literal in this class spells out this same prefix in full, so a change of host or
	 * version has to be made in each string too.
	 */
	private static final String FIRST = "http://app.grow.example/v1/";
	/**
	 * The two templates above can refer to this constant before it is declared because they name
	 * it through the class, and it is a compile-time constant folded into them. TEST_CHAT_PATH
	 * therefore ends ".../question/PLACEHOLDER/speak", and replacing the token with "42" gives
	 * ".../question/42/speak".
	 */
	public static final String PLACEHOLDER = "PLACEHOLDER";
	
}
