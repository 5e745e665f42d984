package com.ct108.socialGameChatSdk;

import android.graphics.Color;

import com.ctsnschat.chat.model.ChatMessage;

/**
 * A row of the chat list: the message, whether it is the game's answer, and its text colour
 * (Color.WHITE, -1, means the default colours).
 */
public class MyMsgItem {
	private ChatMessage chatMessage;
	private boolean isAnswer = false;
	private int textColor = Color.WHITE;

	public MyMsgItem(ChatMessage chatMessage) {
		this.chatMessage = chatMessage;
	}

	public ChatMessage getChatMessage() {
		return chatMessage;
	}

	public boolean isAnswer() {
		return isAnswer;
	}

	public void setAnswer(boolean isAnswer) {
		this.isAnswer = isAnswer;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
