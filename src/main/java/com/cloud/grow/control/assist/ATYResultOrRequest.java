/*
 * Integer codes that screens pass with activity requests and results, grouped by flow, with a
 * request code and its success and error results. Nothing enforces unique values across groups.
 */
package com.cloud.grow.control.assist;

public class ATYResultOrRequest {

	public static final int LOGIN_ATY_REQUEST = 2448;
	public static final int LOGIN_ATY_RESULT_WIN = 2449;
	public static final int LOGIN_ATY_RESULT_ERR = 2450;

	public static final int REGISTER_ATY_REQUEST = 2432;
	public static final int REGISTER_ATY_RESULT_WIN = 2433;
	public static final int REGISTER_ATY_RESULT_ERR = 2434;

	public static final int HOME_ATY_REQUEST = 1911;

	/**
	 * These two equal LOGIN_ATY_RESULT_WIN and LOGIN_ATY_RESULT_ERR (2449 and 2450), so a single
	 * comparison against either number matches both names.
	 */
	public static final int QUESTION_ATY_REQUEST = 2449;
	public static final int QUESTION_ATY_PHOTO_REQUEST = 2450;

	public static final int EXPERT_EVALUATION_WIN = 338;
	public static final int EXPERT_EVALUATION_ERR = 339;
	
	public static final int THIRDLOGIN_ATY_REQUEST = 340;
	public static final int THIRDLOGIN_ATY_RESULT_WIN = 341;
	public static final int THIRDLOGIN_ATY_RESULT_ERR = 342;
	
	public static final int QUESTION_PHOTO_SELECTED_ATY_RESULT_WIN = 256;
	public static final int QUESTION_PHOTO_SELECTED_ATY_RESULT_ERR = 257;

}
