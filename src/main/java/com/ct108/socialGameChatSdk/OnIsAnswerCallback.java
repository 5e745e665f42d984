package com.ct108.socialGameChatSdk;

/**
 * The game's reply to sdkCheckAnswer: whether content is the current answer.
 */
public interface OnIsAnswerCallback {
	void callback(String content, boolean isAnswer);
}
