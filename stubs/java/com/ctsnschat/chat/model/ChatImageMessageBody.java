/* Stand-in for the ctsnschat chat client's image body: not the real library. The thumbnail URL,
 * remote URL and secret belong to received images, which the stand-in server never makes, so
 * they stay null here. */
package com.ctsnschat.chat.model;

import java.io.File;

public class ChatImageMessageBody extends ChatMessageBody {
	private String localUrl;
	private String thumbnailUrl;
	private String remoteUrl;
	private String secret;

	public ChatImageMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}
}
