/*
 * Runs the chat library's sample flow inside a started MainActivity under Robolectric and prints
 * the rows the chat list ends up showing. The SDK is initialised on the activity before the
 * ChatView is set up and joined to a room with a user-name map, and only then is login done. An
 * incoming message is delivered by calling the listener wrapper's callback directly, a text is
 * sent through the view's send button, and the main looper is idled so both reach the list before
 * it is read. Nothing is asserted; the printed output is the result.
 */
package com.ct108.socialGameChatSdk;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ct108.socialGameChatSdk.ui.ChatView;
import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ctsnschat.chat.ctchatenum.ChatType;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.uc108.mobile.sysc.MainActivity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat library's example, run under Robolectric: `mvn test -Dtest=ChatExample`.
 * In the started MainActivity it does the game's part: the SDK's init and login, a ChatView
 * made, sized and joined to a room, one message from another user and one text sent.
 * It prints the rows that the panel shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ChatExample {
	@Test
	public void example() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Tcysdk.getInstance().init(activity);

		ChatView chat = new ChatView();
		chat.init(activity);
		chat.setWidthAndHeight(400, 300);
		chat.setInputHintText("说点什么");
		Map<String, String> users = new HashMap<String, String>();
		users.put("2002", "李雷");
		chat.onBeginJoinChatRoom("room-1", users);
		Tcysdk.getInstance().login(1001, "韩梅梅");

		ChatMessage message = ChatMessage.getInstance(false, Type.TXT);
		message.setFrom("2002");
		message.setTo("room-1");
		message.setChatType(ChatType.ChatRoom);
		ChatTextMessageBody body = new ChatTextMessageBody();
		body.setMessage("大家好");
		message.setMessageBody(body);
		Hashtable<String, Object> response = new Hashtable<String, Object>();
		response.put("NewMessage", message);
		// Callback code 6 carries the incoming message in the response under "NewMessage".
		TcysdkListenerWrapper.getInstance().onCallback(6, "new message", response);

		((EditText) chat.findViewById(R.id.input)).setText("你好，李雷");
		chat.findViewById(R.id.send).performClick();
		// Lets the send and the list update posted to the main thread run before the rows are
		// read.
		ShadowLooper.idleMainLooper();

		ListView list = (ListView) chat.findViewById(R.id.listview);
		System.out.println("rows shown: " + list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(text(row, R.id.nameTv) + " " + text(row, R.id.chatTextTv));
		}
	}

	/**
	 * Reads the text of one view in a list row; the row must contain that id.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
