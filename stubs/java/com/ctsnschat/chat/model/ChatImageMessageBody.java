/* Stand-in for the ctsnschat chat client's image body: not the real library. The stand-in server
 * serves a picture from its own file, so the thumbnail URL and the remote URL are that file's
 * file:// URI; it needs no secret, which stays null. */
package com.ctsnschat.chat.model;

import java.io.File;

public class ChatImageMessageBody extends ChatMessageBody {
	private String localUrl;
	private String thumbnailUrl;
	private String remoteUrl;
	private String secret;

	public ChatImageMessageBody(File file) {
		localUrl = file.getAbsolutePath();
		thumbnailUrl = "file://" + localUrl;
		remoteUrl = thumbnailUrl;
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
