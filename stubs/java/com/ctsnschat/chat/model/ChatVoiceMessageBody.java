/* Stand-in for the ctsnschat chat client's voice body: not the real library; a local file and its length in seconds. */
package com.ctsnschat.chat.model;

import java.io.File;

public class ChatVoiceMessageBody extends ChatMessageBody {
	private String localUrl;
	private int length;

	public ChatVoiceMessageBody(File file, int seconds) {
		localUrl = file.getAbsolutePath();
		length = seconds;
	}

	public int getLength() {
		return length;
	}

	public String getLocalUrl() {
		return localUrl;
	}
}
