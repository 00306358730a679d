/*
 * Serializable value object for one system message, holding its title, target, content, time,
 * read, URL and chat flags, chat id, and asker name and title, with plain getters and setters.
 * Every string field starts as "" and every flag as false, except id, which starts as null.
 */
package com.cloud.app.vo;

import java.io.Serializable;

/**
 * <b>包名：com.cloud.app.vo<br>
 * <b>类名：</b>SystemMsgVO<br>
 */
public class SystemMsgVO implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable across compatible changes to this class.
	 */
	private static final long serialVersionUID = -4453428201149305225L;
	private String id;
	private String title="";
	private String target="";
	private String content="";
	private String time="";
	private boolean isRead=false;
	private boolean isURL=false;
	private boolean isChat=false;
	private String chatId="";
	private String askerName="";
	private String askerTitle="";
	
	/**
	 * Leaves id null and every other field at its declared default.
	 */
	public SystemMsgVO() {
		
	}
	/**
	 * Sets nine of the eleven fields; askerName and askerTitle keep their "" defaults. A null
	 * argument replaces the matching "" default with null.
	 */
	public SystemMsgVO(String id, String title, String target, String content,
			String time, boolean isRead, boolean isURL, boolean isChat,
			String chatId) {
		this.id = id;
		this.title = title;
		this.target = target;
		this.content = content;
		this.time = time;
		this.isRead = isRead;
		this.isURL = isURL;
		this.isChat = isChat;
		this.chatId = chatId;
	}

	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getAskerName() {
		return askerName;
	}
	public void setAskerName(String askerName) {
		this.askerName = askerName;
	}
	public String getAskerTitle() {
		return askerTitle;
	}
	public void setAskerTitle(String askerTitle) {
		this.askerTitle = askerTitle;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public boolean isURL() {
		return isURL;
	}
	public void setURL(boolean isURL) {
		this.isURL = isURL;
	}
	public boolean isChat() {
		return isChat;
	}
	public void setChat(boolean isChat) {
		this.isChat = isChat;
	}
	public String getChatId() {
		return chatId;
	}
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	/**
	 * Lists all eleven fields, and null values print as "null".
	 */
	@Override
	public String toString() {
		return "SystemMsgVO [id=" + id + ", title=" + title + ", target="
				+ target + ", content=" + content + ", time=" + time
				+ ", isRead=" + isRead + ", isURL=" + isURL + ", isChat="
				+ isChat + ", chatId=" + chatId + ", askerName=" + askerName
				+ ", askerTitle=" + askerTitle + "]";
	}
	
	
}
