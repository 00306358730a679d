/*
 * Checks the rules underneath the chat tests: HXMessagDispose turns chat-service JSON into keyed
 * chat or system messages and rejects repeats and bad input; DistributeChatMessageService stores a
 * delivered chat message once; and the ChatMessageHelper and SystemMsgHelper stores keep times,
 * ids and read flags. The chat helper builds msgType 1 JSON with a fixed speaker and a remark of
 * "12".
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cloud.app.db.ChatMessageHelper;
import com.cloud.app.db.SystemMsgHelper;
import com.cloud.app.servers.HXMessagDispose;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.DistributeChatMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the chat jobs rest on: reading the chat service's messages, and the chat and system message stores. */
@RunWith(GrowTestRunner.class)
public class ChatRulesTest {

	/**
	 * The content and question are inserted without escaping, so they must not contain quotes; the
	 * remark "12" becomes the voice length that the first test asserts.
	 */
	private static String chat(String question, int talkId, String createTime, int contentType, String content) {
		return "{\"msgType\":1,\"data\":{\"questionUUID\":\"" + question + "\",\"talkId\":" + talkId
				+ ",\"createTime\":\"" + createTime + "\",\"speakerUUID\":\"e1\",\"speakerName\":\"张明\",\"contentType\":"
				+ contentType + ",\"content\":\"" + content + "\",\"remark\":\"12\"}}";
	}

	@Test
	public void messagesAreReadByTypeAndEachIsAcceptedOnce() throws Exception {
		HXMessagDispose hx = HXMessagDispose.getInstance();
		// A chat message is keyed by type, question and talk id; that key is returned and also
		// indexes chatMsgCache.
		assertEquals("1,rq1,7", hx.analysisMessage(chat("rq1", 7, "1797000000001", 3, "http://x/v.aac")));
		CloudChatMessageVO voice = hx.chatMsgCache.get("rq1,7");
		assertEquals(1797000000001L, voice.getMsgTime());
		assertEquals(12, voice.getVoiceLength());
		assertEquals("http://x/v.aac", voice.getMsgUrl());
		assertFalse(voice.isSend());
		// the same talk again, and the same talk id in another question
		assertEquals("", hx.analysisMessage(chat("rq1", 7, "1797000000001", 1, "again")));
		assertEquals("1,rq2,7", hx.analysisMessage(chat("rq2", 7, "1797000000002", 1, "hi")));
		// a malformed chat message is dropped
		assertEquals("", hx.analysisMessage(chat("rq3", 8, "soon", 1, "hi")));

		String system = "{\"msgType\":2,\"data\":{\"createTime\":\"1797000000003\",\"text\":\"霜冻\",\"target\":\"http://a.example/p\"}}";
		// System messages are keyed by type and createTime, so the second identical one is
		// rejected; a target URL sets isURL.
		assertEquals("2,1797000000003", hx.analysisMessage(system));
		assertEquals("", hx.analysisMessage(system));
		SystemMsgVO sys = hx.sytMsgCache.get("2,1797000000003");
		assertEquals("系统消息", sys.getTitle());
		assertTrue(sys.isURL());
		// An unknown msgType yields an empty string.
		assertEquals("", hx.analysisMessage("{\"msgType\":9,\"data\":{}}"));
	}

	@Test
	public void aChatMessageDeliveredTwiceIsStoredOnce() {
		GrowApplication app = (GrowApplication) RuntimeEnvironment.getApplication();
		for (int i = 0; i < 2; i++) {
			Intent intent = new Intent(app, DistributeChatMessageService.class);
			intent.putExtra("TEXT", chat("rq4", 9, "1797000000004", 1, "追施尿素"));
			// The same TEXT delivered through two service starts must give one stored message and
			// one system message naming the speaker.
			Robolectric.buildService(DistributeChatMessageService.class, intent).create().startCommand(0, 1);
		}
		assertEquals(1, app.getChatMsgInstance().getList("rq4").size());
		assertEquals(1, app.getSystemMsgInstance().getList().size());
		assertEquals("张明向您发起一条新的消息", app.getSystemMsgInstance().getList().get(0).getContent());
	}

	@Test
	public void chatStoreKeepsMillisecondsAndMovesASentMessageToItsServerId() {
		ChatMessageHelper store = new ChatMessageHelper(RuntimeEnvironment.getApplication());
		CloudChatMessageVO sent = new CloudChatMessageVO();
		sent.setChatId("rq5");
		// A message being sent is stored under a temporary negative id; updateSendMsg moves it to
		// the server id 1005.
		sent.setId(-55);
		sent.setTempID(-55);
		sent.setMsgTime(1797000000005L);
		sent.setMsgFileTime(1797000000006L);
		sent.setSend(true);
		store.addMsg(sent);
		sent.setId(1005);
		sent.setSendWin(true);
		store.updateSendMsg(sent);
		CloudChatMessageVO read = store.getList("rq5").get(0);
		assertEquals(1005, read.getId().intValue());
		assertEquals(1797000000005L, read.getMsgTime());
		assertEquals(1797000000006L, read.getMsgFileTime());
		assertTrue(read.isSendWin());
		// not yet shown in the chat (a message that came while it was paused)
		assertEquals(1, store.getNoLoadingList("rq5").size());
		assertEquals(1797000000005L, store.getNoLoadingList("rq5").get(0).getMsgTime());
		assertEquals(1797000000006L, store.getOldTimeList("rq0").get(0).getMsgFileTime());
		read.setLoadingWin(true);
		store.updateMsg(read);
		assertTrue(store.getNoLoadingList("rq5").isEmpty());
	}

	@Test
	public void systemMessagesAreMarkedReadAndDeletedById() {
		SystemMsgHelper store = new SystemMsgHelper(RuntimeEnvironment.getApplication());
		List<SystemMsgVO> all = new ArrayList<SystemMsgVO>();
		for (String id : new String[] { "11", "12", "13" }) {
			SystemMsgVO m = new SystemMsgVO(id, "系统消息", "", "text " + id, "", false, false, false, "");
			store.addMsg(m);
			all.add(m);
		}
		all.get(1).setRead(true);
		// updateMsg writes the read flag of each listed message, and deleteMsg removes messages by
		// their ids, leaving only "12", marked read.
		store.updateMsg(all);
		store.deleteMsg(Arrays.asList("11", "13"));
		List<SystemMsgVO> left = store.getList();
		assertEquals(1, left.size());
		assertEquals("12", left.get(0).getId());
		assertTrue(left.get(0).isRead());
	}
}
