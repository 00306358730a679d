/*
 * Integer tags for the screen a chat was opened from. Callers compare against them to choose
 * behaviour.
 */
package com.cloud.grow.control.deploy;

public class ChatAtyInState {
	
	/** 标识进入聊天页面的来源，如 PUT_QUESTION_IN 表示从提问Fragment进入，ME_QUESTION_IN 表示从我的问题Fragment进入，COLLECTION_QUESTION_IN 表示从收藏的问题Fragment进入 */
	public static final int PUT_QUESTION_IN = 0x51;
	public static final int ME_QUESTION_IN = 0x52;
	public static final int COLLECTION_QUESTION_IN = 0x53;
	/**
	 * The remaining sources continue the same sequence, 0x54 to 0x57; every tag needs its own
	 * value, or two origins could not be told apart.
	 */
	public static final int EXPERTINFO_IN = 0x54;
	public static final int HOTPROBLEM_IN = 0x55;
	public static final int EXPERTDETAIL_IN = 0x56;
	public static final int FARMERDETAIL_IN = 0x57;
	
}
