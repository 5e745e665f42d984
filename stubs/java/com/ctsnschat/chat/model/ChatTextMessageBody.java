/* Stand-in for the ctsnschat chat client's text body: not the real library. */
package com.ctsnschat.chat.model;

public class ChatTextMessageBody extends ChatMessageBody {
	private String message;

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
