/*
 * Holds one feedback chat message: ids, the sender's name, level and photo, text, time, a local
 * path and a URL, the type, the voice length and play state, the direction, a raw id and a hint
 * type. Fields are set independently, and nothing enforces that they match msgType.
 */
package com.cloud.grow.vo;

/**
 * 意见反馈的聊天消息。msgType 1 文字、2 图片、3 语音；send 为 true 时是自己发出的。
 */
public class ChatMsg {

	private int id;
	private String chatId;
	private String name;
	private String nameLevel;
	private String photoPath;
	private String msgStr;
	private String msgTime;
	/**
	 * msgPath and msgUrl are separate, so one message can keep both a local file and a remote
	 * address.
	 */
	private String msgPath;
	private String msgUrl;
	private int msgType;
	/**
	 * voiceLength and voicePlay are read alongside the voice type.
	 */
	private int voiceLength;
	/**
	 * voicePlay is a plain flag held on the message; toggling it changes only this object.
	 */
	private boolean voicePlay;
	private boolean send;
	private int raw;
	private int hintType;

	public void setId(int id) {
		this.id = id;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameLevel() {
		return nameLevel;
	}

	public void setNameLevel(String nameLevel) {
		this.nameLevel = nameLevel;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getMsgStr() {
		return msgStr;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgPath() {
		return msgPath;
	}

	public void setMsgPath(String msgPath) {
		this.msgPath = msgPath;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public boolean isVoicePlay() {
		return voicePlay;
	}

	public void setVoicePlay(boolean voicePlay) {
		this.voicePlay = voicePlay;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	/** 内置语音的 raw 资源 id，0 表示没有 */
	public int getRaw() {
		return raw;
	}

	public void setRaw(int raw) {
		this.raw = raw;
	}

	public int getHintType() {
		// Unset, the int fields read 0 and the booleans false.
		return hintType;
	}

}
