/*
 * Parses push-message JSON into chat and system value objects. Each object is stored under a key
 * in one of two public maps, which also act as duplicate filters. The parser returns the new
 * entry's comma-separated key, or "" for a duplicate, an unknown type or a parse failure inside
 * the sub-parsers, so a caller can look the object up by that key. A holder class creates the
 * single instance. analysisMessage dispatches on msgType to the chat parser or the system parser.
 */
package com.cloud.app.servers;

import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;

import java.util.HashMap;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环信消息解析类
 * 不需要上下文，只进行消息解析处理
 *
 */
public class HXMessagDispose {
    /**
     * Keyed "chatId,talkId". The first object stored for a key is kept, and later messages with
     * the same key are ignored.
     */
    public HashMap<String, CloudChatMessageVO> chatMsgCache;
    /**
     * Keyed "2,createTime" for system messages or "5,questionUUID" for question-and-answer
     * messages.
     */
    public HashMap<String, SystemMsgVO> sytMsgCache;

    private HXMessagDispose() {
        chatMsgCache = new HashMap<String, CloudChatMessageVO>();
        sytMsgCache = new HashMap<String, SystemMsgVO>();
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created lazily and only once.
     */
    private static class HXMessagInstance {
        public static HXMessagDispose hxInstance = new HXMessagDispose();
    }

    public static HXMessagDispose getInstance() {
        return HXMessagInstance.hxInstance;
    }


    /**
     * 解析json字符串
     *
     * @param body
     * @return
     */
    public String analysisMessage(String body) throws JSONException {
        String args = "";
        JSONObject jO = new JSONObject(body);
        int type = jO.getInt("msgType");
        switch (type) {

            case 1:
                args = analysisChatMessge(jO.getString("data"));
                // The prefix is added only to a non-empty key, so a duplicate or a failure still
                // returns "".
                if (!"".equals(args)) {
                    args = "1," + args;
                }
                break;
            case 2:
                //系统消息
                args = analysisSystemMessge(jO.getString("data"),
                        2);
                break;
            case 5:
                //问答消息
                args = analysisSystemMessge(jO.getString("data"),
                        5);
                break;
            default:
                break;
        }
        return args;
    }

    /**
     * 聊天消息解析
     *
     * @return
     */
    public String analysisChatMessge(String body) {
        try {
            JSONObject jO = new JSONObject(body);
            String tempChatId = jO.getString("questionUUID");
             LL.i("HX-->msg-->analysis-->wtID:" + tempChatId);
            CloudChatMessageVO msg = getChatMsg(jO, tempChatId);
            LL.i("HX-->msg-->analysis-->msg:" + msg.toString());
            String tempKey = msg.getChatId() + "," + msg.getId();
            LL.i("HX-->msg-->analysis-->tempKey:" + tempKey);
            if (!putChatCacheIfNew(tempKey, msg)) {
                return "";
            } else {
                return tempKey;
            }
        } catch (Exception e) {
            LL.i("HX-->msg-->analysis-->ERR:" + e.toString());
            ERR.printStackTrace(e);
        }
        return "";
    }

    /**
     * 判断是否重复
     *
     * @param tempKey
     * @param msg
     * @return
     */
    private boolean putChatCacheIfNew(String tempKey, CloudChatMessageVO msg) {
        boolean isNew = true;
        if (chatMsgCache.containsKey(tempKey)) {
            isNew = false;
            LL.i("HX-->msg-->analysis-->isChatContain:" + msg.getId());
        } else {
            chatMsgCache.put(tempKey, msg);
        }
        return isNew;
    }

    /**
     * 解析聊天消息
     *
     * @throws JSONException
     */
    private CloudChatMessageVO getChatMsg(JSONObject jO, String chatId)
            throws JSONException {
        CloudChatMessageVO msg = new CloudChatMessageVO();
        msg.setChatId(chatId);
        msg.setId(jO.getInt("talkId"));
        // A non-numeric createTime throws NumberFormatException here; the caller catches it.
        msg.setMsgTime(Long.valueOf(jO.getString("createTime")));
        if (jO.has("speakerName")) {
            msg.setName(jO.getString("speakerName"));
        }
        msg.setSpeakUUID(jO.getString("speakerUUID"));
        if (jO.has("speakerPic")) {
            msg.setPhotoPath(jO.getString("speakerPic"));
        }
        // Marks the message as received rather than sent.
        msg.setSend(false);
        int msgType = jO.getInt("contentType");
        msg.setMsgType(msgType);
        switch (msgType) {
            case 1:
                msg.setMsgStr(jO.getString("content"));
                break;
            case 2:
            case 3:
                msg.setMsgUrl(jO.getString("content"));
                if (msgType == 3) {
                    if (jO.has("remark")) {
                        msg.setVoiceLength(Integer.valueOf(jO
                                .getString("remark")));
                    } else {
                        msg.setVoiceLength(0);
                    }
                }
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Type 5 is keyed by questionUUID, so only the first message for each question is stored; "q1"
     * gives "5,q1". Other types are keyed by createTime, so two messages with equal times count as
     * one.
     */
    public String analysisSystemMessge(String body, int type) {
        try {
            JSONObject jO = new JSONObject(body);
            String tempKey;
            if (type != 5) {
                tempKey = type + "," + jO.getString("createTime");
                // The object is built before the duplicate check, so a missing field returns ""
                // even when the key is new.
                if (putSystemCacheIfNew(tempKey, getSystemMsg(jO))) {
                    return tempKey;
                } else {
                    return "";
                }
            } else {
                String tempChatId = jO.getString("questionUUID");
                tempKey = type + "," + tempChatId;
                if (putSystemCacheIfNew(tempKey,
                        getChatSystemMsg(jO, tempChatId))) {
                    return tempKey;
                } else {
                    return "";
                }
            }

        } catch (Exception e) {
            LL.i("HX-->msg-->analysis-->ERR:" + e.toString());
            ERR.printStackTrace(e);
        }
        return "";
    }


    /**
     * 创建问答系统消息
     *
     * @param jO
     * @param chatId
     * @return
     * @throws JSONException
     */
    private SystemMsgVO getChatSystemMsg(JSONObject jO, String chatId)
            throws JSONException {
        SystemMsgVO temp = new SystemMsgVO();
        String tim = jO.getString("createTime");
        temp.setId(tim);
        temp.setTitle("问答消息");
        temp.setChatId(chatId);
        temp.setContent(jO.toString());
        JSONObject question = jO.getJSONObject("question");
        temp.setAskerName(question.getString("askerName"));
        temp.setAskerTitle(question.getString("title"));
        return temp;
    }

    /**
     * 创建系统消息
     *
     * @param jO
     * @return
     * @throws JSONException
     */
    private SystemMsgVO getSystemMsg(JSONObject jO) throws JSONException {
        SystemMsgVO temp = new SystemMsgVO();
        temp.setTitle("系统消息");
        String tim = jO.getString("createTime");
        temp.setId(tim);
        temp.setTime(StringTool.convertTimeFull(tim));
        temp.setContent(jO.getString("text"));
        if (jO.has("target")) {
            String url = jO.getString("target");
            temp.setTarget(url);
            if (url != null) {
                temp.setURL(StringTool.isURL(url));
            }
        }
        return temp;
    }


    /**
     * 存储系统消息
     *
     * @param tempKey
     * @param msg
     * @return
     */
    private boolean putSystemCacheIfNew(String tempKey, SystemMsgVO msg) {
        boolean isNew = true;
        if (sytMsgCache.containsKey(tempKey)) {
            isNew = false;
            LL.i("HX-->msg-->analysis-->isSystemContain:" + msg.getId());
        } else {
            sytMsgCache.put(tempKey, msg);
        }
        return isNew;
    }

}
