/* Stand-in for the ctsnschat chat client's ChatMessage: not the real library; a plain message record. */
package com.ctsnschat.chat.model;

import com.ctsnschat.chat.callback.ChatCallBack;
import com.ctsnschat.chat.ctchatenum.ChatType;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.ctchatenum.Type;

public class ChatMessage {
	private Type type;
	private String from;
	private String to;
	private ChatType chatType;
	private ChatMessageBody messageBody;
	private Status status = Status.INPROGRESS;
	private boolean isListened;
	// Told when a download of the message's file ends; the stand-in server downloads nothing.
	private ChatCallBack messageStatusCallback;

	private ChatMessage(Type type) {
		this.type = type;
	}

	public static ChatMessage getInstance(boolean isSend, Type type) {
		return new ChatMessage(type);
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatMessageBody getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(ChatMessageBody messageBody) {
		this.messageBody = messageBody;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public boolean getIsListened() {
		return isListened;
	}

	public void setIsListened(boolean isListened) {
		this.isListened = isListened;
	}

	public void setMessageStatusCallback(ChatCallBack callback) {
		messageStatusCallback = callback;
	}
}
