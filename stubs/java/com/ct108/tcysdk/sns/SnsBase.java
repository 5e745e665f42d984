/* Stand-in for the TCY social SDK's chat server connection: not the real SDK or server. It runs in
 * process: a signed-in user joins a room, and a message sent to that room succeeds when its file,
 * if any, exists. Callbacks run at once on the calling thread. */
package com.ct108.tcysdk.sns;

import com.ct108.tcysdk.data.GlobalData;
import com.ctsnschat.chat.callback.ChatCallBack;
import com.ctsnschat.chat.ctchatenum.ChatType;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatImageMessageBody;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatVoiceMessageBody;
import com.ctsnschat.chat.util.CtSnsVoiceRecorder;

import java.io.File;

public class SnsBase {
	private static SnsBase instance;
	private String roomId;

	public static synchronized SnsBase getInstance() {
		if (instance == null) {
			instance = new SnsBase();
		}
		return instance;
	}

	public void joinChatRoom(String roomId, ChatCallBack callback) {
		if (roomId != null && roomId.length() > 0 && GlobalData.getInstance().getUserBasicInfo().getUserID() != 0) {
			this.roomId = roomId;
			callback.onSuccess();
		} else {
			callback.onError(-1, "cannot join room " + roomId);
		}
	}

	public void sendTextMessage(String text, String to, ChatType chatType, ChatCallBack callback) {
		send(to, true, callback);
	}

	public void sendVoiceMessage(CtSnsVoiceRecorder recorder, String to, ChatType chatType, ChatCallBack callback) {
		send(to, exists(recorder.getVoiceFilePath()), callback);
	}

	public void sendImageMessage(String path, String to, ChatType chatType, ChatCallBack callback) {
		send(to, exists(path), callback);
	}

	public void sendMessage(ChatMessage msg, ChatCallBack callback) {
		boolean fileOk = true;
		if (msg.getType() == Type.VOICE) {
			fileOk = exists(((ChatVoiceMessageBody) msg.getMessageBody()).getLocalUrl());
		} else if (msg.getType() == Type.IMAGE) {
			fileOk = exists(((ChatImageMessageBody) msg.getMessageBody()).getLocalUrl());
		}
		send(msg.getTo(), fileOk, callback);
	}

	private static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	private void send(String to, boolean fileOk, ChatCallBack callback) {
		if (to != null && to.equals(roomId) && fileOk) {
			callback.onSuccess();
		} else {
			callback.onError(-1, "send failed");
		}
	}
}
