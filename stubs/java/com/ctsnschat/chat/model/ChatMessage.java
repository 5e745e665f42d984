/* Stand-in for the ctsnschat chat client's ChatMessage: not the real library; a plain message record.
 * The stand-in server has no download to wait for, as a received message's file is already local,
 * so a status callback hears at once whether the message's voice or picture file exists. */
package com.ctsnschat.chat.model;

import com.ctsnschat.chat.callback.ChatCallBack;
import com.ctsnschat.chat.ctchatenum.ChatType;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.ctchatenum.Type;

import java.io.File;

public class ChatMessage {
	private Type type;
	private String from;
	private String to;
	private ChatType chatType;
	private ChatMessageBody messageBody;
	private Status status = Status.INPROGRESS;
	private boolean isListened;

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
		String path = null;
		if (messageBody instanceof ChatVoiceMessageBody) {
			path = ((ChatVoiceMessageBody) messageBody).getLocalUrl();
		} else if (messageBody instanceof ChatImageMessageBody) {
			path = ((ChatImageMessageBody) messageBody).getLocalUrl();
		}
		if (path != null && new File(path).exists()) {
			callback.onSuccess();
		} else {
			callback.onError(-1, "no file: " + path);
		}
	}
}
