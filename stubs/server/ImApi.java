// Stand-in for the backend server (its chat service part): /im/login, /im/poll, /im/logout, /im/push
// as the chat SDK stand-in calls them. Accounts are the chat accounts the sign-in answers issue.
package server;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

class ImApi {

	static String handle(String op, GrowServer.Req r) {
		String account = r.get("account");
		switch (op) {
		case "login": {
			String pw = Store.imPasswords.get(account);
			if (pw == null || !pw.equals(r.get("password")))
				return GrowServer.fail(101, "聊天账号或密码错误");
			String session = Store.randomHex(12);
			Store.imSession.put(account, session);
			Store.sessions.put(session, account);
			return GrowServer.ok(Json.obj("session", session));
		}
		case "poll": {
			String session = r.get("session");
			String live = Store.imSession.get(account);
			if (session.equals(live)) {
				List<Object> out = new ArrayList<Object>();
				Deque<Map<String, Object>> q = Store.imQueues.get(account);
				while (q != null && !q.isEmpty())
					out.add(q.poll());
				return GrowServer.ok(out);
			}
			if (account.equals(Store.sessions.get(session)))
				return GrowServer.fail(103, "账号已在其他设备登录");
			return GrowServer.fail(104, "未登录");
		}
		case "logout": {
			String session = r.get("session");
			if (session.equals(Store.imSession.get(account)))
				Store.imSession.remove(account);
			Store.sessions.remove(session);
			return GrowServer.ok(Json.obj());
		}
		case "push":
			Store.queue(account, "admin", r.get("body"));
			return GrowServer.ok(Json.obj());
		}
		return null;
	}
}
