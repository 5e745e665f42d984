/* Stand-in for the game's side of the chat (a cocos2d-x plugin wrapper): not the real game. It logs
 * that the game was told of a tap on the dialog layer and checks answers against the one set. */
package org.cocos2dx.plugin;

import android.util.Log;

import com.ct108.socialGameChatSdk.OnIsAnswerCallback;

public class GameChatWrapper {
	private static GameChatWrapper instance;
	private String answer;

	public static synchronized GameChatWrapper getInstance() {
		if (instance == null) {
			instance = new GameChatWrapper();
		}
		return instance;
	}

	public void sdkDialogLayerClicked() {
		Log.d("GameChatWrapper", "sdkDialogLayerClicked: game told");
	}

	public void sdkCheckAnswer(String content, OnIsAnswerCallback callback) {
		callback.callback(content, content.equals(answer));
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
