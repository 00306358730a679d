/*
 * Plain holder of one chat row with getters and setters and no logic. The flags isSend, isSendWin,
 * isLoadingWin, isSending and isVoicePlay are only stored and read back. Fields are independent:
 * setting msgPath does not change msgUrl, and nothing checks msgType against the fields that are
 * filled.
 */
package com.cloud.app.vo;

/**
 * One message of a question's chat. msgType 1 is text (msgStr), 2 a picture and 3 a voice clip
 * (msgUrl on the server, msgPath once stored locally); the screens add their own hint rows with
 * other types. Strings start as "" and id as 0, so rows built locally can be stored and compared
 * before the server gives them an id.
 */
public class CloudChatMessageVO {

	private String chatId = "";
	/**
	 * getId returns 0, not null, until setId is called.
	 */
	private Integer id = 0;
	/**
	 * The id a message was sent under until the server answered; kept as the same object, so
	 * callers may compare it with ==.
	 */
	private Integer tempID;
	private String speakUUID = "";
	private String msgStr = "";
	/**
	 * msgTime and msgFileTime start at 0 until set.
	 */
	private long msgTime;
	private String msgPath = "";
	private long msgFileTime;
	private String msgUrl = "";
	private int voiceLength;
	private String name = "";
	private String nameLevel = "";
	private String photoPath = "";
	/**
	 * Starts at 0, which is none of the types 1 to 3, until set.
	 */
	private int msgType;
	private boolean isVoicePlay = false;
	private boolean isSend = false;
	/**
	 * isSendWin is the only flag that starts true; isLoadingWin, isSending, isSend and isVoicePlay
	 * all start false.
	 */
	private boolean isSendWin = true;
	private boolean isLoadingWin = false;
	private boolean isSending = false;

	public String getChatId() {
		return chatId;
	}
	/**
	 * Setters store what they get, nulls included, so the "" defaults hold only until a caller
	 * sets null.
	 */
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getTempID() {
		return tempID;
	}
	public void setTempID(Integer tempID) {
		this.tempID = tempID;
	}
	public String getSpeakUUID() {
		return speakUUID;
	}
	public void setSpeakUUID(String speakUUID) {
		this.speakUUID = speakUUID;
	}
	public String getMsgStr() {
		return msgStr;
	}
	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}
	public long getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	public String getMsgPath() {
		return msgPath;
	}
	public void setMsgPath(String msgPath) {
		this.msgPath = msgPath;
	}
	public long getMsgFileTime() {
		return msgFileTime;
	}
	public void setMsgFileTime(long msgFileTime) {
		this.msgFileTime = msgFileTime;
	}
	public String getMsgUrl() {
		return msgUrl;
	}
	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}
	public int getVoiceLength() {
		return voiceLength;
	}
	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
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
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public boolean isVoicePlay() {
		return isVoicePlay;
	}
	/**
	 * For a boolean field isX the getter keeps the name isX and the setter drops the "is", as
	 * setVoicePlay does here.
	 */
	public void setVoicePlay(boolean isVoicePlay) {
		this.isVoicePlay = isVoicePlay;
	}
	public boolean isSend() {
		return isSend;
	}
	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}
	public boolean isSendWin() {
		return isSendWin;
	}
	public void setSendWin(boolean isSendWin) {
		this.isSendWin = isSendWin;
	}
	public boolean isLoadingWin() {
		return isLoadingWin;
	}
	public void setLoadingWin(boolean isLoadingWin) {
		this.isLoadingWin = isLoadingWin;
	}
	public boolean isSending() {
		return isSending;
	}
	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}
	/**
	 * Lists every field, with tempID shown as "null" while unset.
	 */
	@Override
	public String toString() {
		return "CloudChatMessageVO [chatId=" + chatId + ", id=" + id
				+ ", tempID=" + tempID + ", speakUUID=" + speakUUID
				+ ", msgStr=" + msgStr + ", msgTime=" + msgTime + ", msgPath="
				+ msgPath + ", msgFileTime=" + msgFileTime + ", msgUrl="
				+ msgUrl + ", voiceLength=" + voiceLength + ", name=" + name
				+ ", nameLevel=" + nameLevel + ", photoPath=" + photoPath
				+ ", msgType=" + msgType + ", isVoicePlay=" + isVoicePlay
				+ ", isSend=" + isSend + ", isSendWin=" + isSendWin
				+ ", isLoadingWin=" + isLoadingWin + ", isSending=" + isSending
				+ "]";
	}
}
