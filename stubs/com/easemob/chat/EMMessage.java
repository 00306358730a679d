// Stand-in for the chat SDK's (com.easemob) message: one message received from the chat service, with its type
// and body. The chat service here carries text only.
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	private Type type;
	private MessageBody body;

	/**
	 * Carries no sender, id or time, unlike the SDK's message.
	 */
	EMMessage(Type type, MessageBody body) {
		this.type = type;
		this.body = body;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}
}
