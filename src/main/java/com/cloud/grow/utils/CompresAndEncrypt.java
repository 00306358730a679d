/*
 * Holds a static digest helper that hands the string to Md5Util.encode and returns the result.
 */
package com.cloud.grow.utils;

import com.selrabex.util.Md5Util;

/**
 * 加密工具
 */
public class CompresAndEncrypt {

	/**
	 * 密码摘要，与登录、注册时的 Md5Util.encode 相同，服务端才能比对。
	 */
	public static String transformMD5(String str) {
		return Md5Util.encode(str);
	}

}
