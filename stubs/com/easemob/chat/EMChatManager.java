// Stand-in for the chat SDK's (com.easemob) chat manager: a small chat client speaking the protocol of
// notes/IM_PROTOCOL.md over plain HTTP to http://im.grow.example/im/ (the server stand-in plays the chat service).
// login() opens a session, then a background thread polls every 300 ms; each message received is kept
// (msgid -> text EMMessage) and announced with a broadcast of getNewMessageBroadcastAction() carrying "msgid".
// A conflict answer (the account logged in elsewhere) ends polling and calls every connection listener's
// onDisconnected(-1014). Callbacks, listeners and broadcasts run on the main thread.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EMChatManager {

	private static final String IM_URL = "http://im.grow.example/im/";
	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
	private static final int CODE_OK = 100;
	private static final int CODE_CONFLICT = 103;
	private static final int POLL_INTERVAL = 300;
	private static final int ERROR_CONFLICT = -1014;
	private static final int ERROR_NETWORK = -1;

	private static EMChatManager instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> listeners = new ArrayList<EMConnectionListener>();
	private final HashMap<String, EMMessage> messages = new HashMap<String, EMMessage>();
	// login and logout run one at a time, so the newest session is always the one polled
	private final Object sessionLock = new Object();
	// a new login, a logout or a new init ends the polling thread of the session before
	private volatile int generation;
	private volatile String account;
	private volatile String session;
	private volatile boolean connected;

	private EMChatManager(Context context) {
		this.context = context;
	}

	static synchronized void start(Context context) {
		if (instance != null)
			instance.generation++;
		instance = new EMChatManager(context);
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null)
			instance = new EMChatManager(null);
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public boolean isConnected() {
		return connected;
	}

	boolean isLoggedIn() {
		return session != null;
	}

	/**
	 * Messages are kept only in memory for this process, so an id not received since the last init
	 * gives null; the SDK also finds stored messages.
	 */
	public EMMessage getMessage(String msgId) {
		synchronized (messages) {
			return messages.get(msgId);
		}
	}

	/**
	 * Listeners hear only the conflict here; onConnected and disconnections for other reasons are
	 * never reported, unlike the SDK.
	 */
	public void addConnectionListener(EMConnectionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void login(final String name, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (sessionLock) {
					int gen = ++generation;
					connected = false;
					session = null;
					try {
						JSONObject answer = post("login", "account=" + encode(name)
								+ "&password=" + encode(password));
						int code = answer.getInt("code");
						if (code != CODE_OK) {
							postError(callback, code, answer.getJSONObject("data").optString("msg"));
							return;
						}
						account = name;
						session = answer.getJSONObject("data").getString("session");
						connected = true;
						// Results come on the main thread here, while the SDK calls EMCallBack
						// from a background thread.
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.onSuccess();
							}
						});
						startPolling(gen, name, session);
					} catch (Exception e) {
						postError(callback, ERROR_NETWORK, e.toString());
					}
				}
			}
		}).start();
	}

	public void logout(final EMCallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (sessionLock) {
					generation++;
					connected = false;
					String oldSession = session;
					session = null;
					try {
						if (oldSession != null) {
							JSONObject answer = post("logout", "account=" + encode(account)
									+ "&session=" + encode(oldSession));
							int code = answer.getInt("code");
							if (code != CODE_OK) {
								postError(callback, code, answer.getJSONObject("data").optString("msg"));
								return;
							}
						}
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.onSuccess();
							}
						});
					} catch (Exception e) {
						postError(callback, ERROR_NETWORK, e.toString());
					}
				}
			}
		}).start();
	}

	private void startPolling(final int gen, final String pollAccount, final String pollSession) {
		Thread poller = new Thread(new Runnable() {

			@Override
			public void run() {
				while (gen == generation) {
					try {
						JSONObject answer = post("poll", "account=" + encode(pollAccount)
								+ "&session=" + encode(pollSession));
						int code = answer.getInt("code");
						if (code == CODE_OK) {
							JSONArray list = answer.getJSONArray("data");
							for (int i = 0; i < list.length(); i++)
								receive(list.getJSONObject(i));
							if (gen == generation)
								connected = true;
						} else {
							endSession(gen, code == CODE_CONFLICT);
							return;
						}
					} catch (Exception e) {
						if (gen == generation)
							connected = false;
					}
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		poller.setDaemon(true);
		poller.start();
	}

	private void receive(JSONObject item) throws Exception {
		final String msgId = item.getString("msgid");
		EMMessage message = new EMMessage(EMMessage.Type.TXT, new TextMessageBody(item.getString("body")));
		synchronized (messages) {
			messages.put(msgId, message);
		}
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// A plain broadcast with only "msgid": the SDK sends an ordered one that a
				// receiver may abort, and also puts the sender under "from", which reads null
				// here.
				Intent intent = new Intent(NEW_MESSAGE_ACTION);
				intent.putExtra("msgid", msgId);
				context.sendBroadcast(intent);
			}
		});
	}

	// the session ended on the service's side: replaced by a newer login elsewhere (conflict) or unknown
	private void endSession(int gen, boolean conflict) {
		synchronized (sessionLock) {
			if (gen != generation)
				return;
			generation++;
			connected = false;
			session = null;
		}
		if (!conflict)
			return;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				List<EMConnectionListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<EMConnectionListener>(listeners);
				}
				for (EMConnectionListener listener : copy)
					listener.onDisconnected(ERROR_CONFLICT);
			}
		});
	}

	private void postError(final EMCallBack callback, final int code, final String message) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				callback.onError(code, message);
			}
		});
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(IM_URL + path).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				text.write(buffer, 0, n);
			in.close();
			return new JSONObject(text.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
