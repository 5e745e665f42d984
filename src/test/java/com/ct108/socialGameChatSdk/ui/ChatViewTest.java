package com.ct108.socialGameChatSdk.ui;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ct108.socialGameChatSdk.ConfigHelper;
import com.ct108.socialGameChatSdk.R;
import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.tools.VoiceHelper;
import com.ctsnschat.chat.ctchatenum.ChatType;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatImageMessageBody;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatMessageBody;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.ctsnschat.chat.model.ChatVoiceMessageBody;
import com.uc108.mobile.sysc.MainActivity;
import com.uc108.mobile.sysc.MainActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.plugin.GameChatWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The chat panel as the game uses it: ChatView in the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {
	private MainActivity act;
	private ChatView chat;
	private Map<String, String> users = new HashMap<String, String>();
	// A room of its own per test: the SDK stand-in remembers the last room joined.
	private String room = "room-" + System.nanoTime();

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		Tcysdk.getInstance().init(act);
		// The user is known before the chat listens, so the chat joins only at the next sign-in.
		Tcysdk.getInstance().login(1001, "韩梅梅");
		chat = new ChatView();
		chat.init(act);
		chat.setWidthAndHeight(300, 200);
		users.put("2002", "李雷");
		chat.onBeginJoinChatRoom(room, users);
	}

	@After
	public void tearDown() {
		chat.onLeaveChatRoom();
		ConfigHelper.getInstance().setNeedFilterAnswer(false);
		GameChatWrapper.getInstance().setAnswer(null);
		VoiceHelper.getInstance().stopPlayVoice();
		ShadowAudioRecord.clearSource();
	}

	private void signIn() {
		Tcysdk.getInstance().login(1001, "韩梅梅");
	}

	private View v(int id) {
		return chat.findViewById(id);
	}

	private ListView list() {
		ShadowLooper.idleMainLooper();
		return (ListView) v(R.id.listview);
	}

	private View row(int i) {
		return list().getChildAt(i);
	}

	private static int vis(View parent, int id) {
		return parent.findViewById(id).getVisibility();
	}

	private static String txt(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void send(String text) {
		((EditText) v(R.id.input)).setText(text);
		v(R.id.send).performClick();
	}

	private void receive(String from, Type type, ChatMessageBody body, Status status) {
		ChatMessage m = ChatMessage.getInstance(false, type);
		m.setFrom(from);
		m.setTo(room);
		m.setChatType(ChatType.ChatRoom);
		m.setMessageBody(body);
		m.setStatus(status);
		Hashtable<String, Object> h = new Hashtable<String, Object>();
		h.put("NewMessage", m);
		TcysdkListenerWrapper.getInstance().onCallback(6, "new message", h);
	}

	private void receive(String from, String text) {
		ChatTextMessageBody body = new ChatTextMessageBody();
		body.setMessage(text);
		receive(from, Type.TXT, body, Status.SUCCESS);
	}

	private File file(String name) throws Exception {
		File f = new File(act.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[64]);
		out.close();
		return f;
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void panelShowsOverTheGameSized() {
		chat.setInputHintText("说点什么");
		View panel = (View) list().getParent();
		ViewGroup game = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(panel, game.getChildAt(game.getChildCount() - 1));
		assertTrue(panel.isShown());
		assertEquals(300, panel.getWidth());
		assertEquals(200 - act.getResources().getDimensionPixelSize(R.dimen.sgcsdk_chat_foot_height),
				list().getHeight());
		assertEquals("说点什么", ((EditText) v(R.id.input)).getHint().toString());
	}

	@Test
	public void signInJoinsAndRoomMessagesShowWithNames() {
		send("早");
		assertEquals(VISIBLE, vis(row(0), R.id.resendIv)); // not joined yet: the send fails
		signIn();
		receive("2002", "大家好");
		receive("3003", "hi"); // unknown sender: dropped
		TcysdkListenerWrapper.getInstance().onCallback(6, "new message", new Hashtable<String, Object>()); // no message
		chat.onNewUserJoin("3003", "Lucy");
		receive("3003", "hello");
		send("好");
		assertEquals(4, list().getCount());
		assertEquals("李雷:", txt(row(1), R.id.nameTv));
		assertEquals("大家好", txt(row(1), R.id.chatTextTv));
		assertEquals("Lucy:", txt(row(2), R.id.nameTv));
		assertEquals("hello", txt(row(2), R.id.chatTextTv));
		assertEquals("韩梅梅:", txt(row(3), R.id.nameTv));
		assertEquals(GONE, vis(row(3), R.id.resendIv));
	}

	@Test
	public void leavingAndBeginningAnotherRoomJoinsItAtTheNextSignIn() {
		signIn();
		chat.onLeaveChatRoom();
		chat.onBeginJoinChatRoom(room + "b", users);
		signIn();
		send("a");
		assertEquals(GONE, vis(row(0), R.id.resendIv));
	}

	@Test
	public void signOutRetriesSignInAfterFiveSeconds() {
		TcysdkListenerWrapper.getInstance().onCallback(2, "logout", null);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
		send("a");
		assertEquals(VISIBLE, vis(row(0), R.id.resendIv));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		send("b");
		assertEquals(GONE, vis(row(1), R.id.resendIv));
	}

	@Test
	public void sendButtonAndImeSendMaskedText() {
		signIn();
		((EditText) v(R.id.input)).setText("you shit");
		assertEquals(VISIBLE, v(R.id.send).getVisibility());
		assertEquals(INVISIBLE, v(R.id.btn_plus).getVisibility());
		v(R.id.send).performClick();
		assertEquals("", ((EditText) v(R.id.input)).getText().toString());
		assertEquals(GONE, v(R.id.send).getVisibility());
		assertEquals(VISIBLE, v(R.id.btn_plus).getVisibility());
		((EditText) v(R.id.input)).setText("ime");
		((EditText) v(R.id.input)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("you ****", txt(row(0), R.id.chatTextTv));
		assertEquals("ime", txt(row(1), R.id.chatTextTv));
		assertEquals("", ((EditText) v(R.id.input)).getText().toString());
	}

	@Test
	public void blankInputIsNotSent() {
		EditText input = (EditText) v(R.id.input);
		input.setText("   ");
		assertEquals(GONE, v(R.id.send).getVisibility());
		assertEquals(VISIBLE, v(R.id.btn_plus).getVisibility());
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		input.setText("");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		v(R.id.send).performClick();
		assertEquals(0, list().getCount());
	}

	@Test
	public void failedOwnMessageResends() {
		send("早");
		View resend = row(0).findViewById(R.id.resendIv);
		assertEquals(VISIBLE, resend.getVisibility());
		resend.performClick(); // still not in the room: fails again
		assertEquals(VISIBLE, vis(row(0), R.id.resendIv));
		signIn();
		row(0).findViewById(R.id.resendIv).performClick();
		assertEquals(GONE, vis(row(0), R.id.resendIv));
		assertEquals(1, list().getCount());
	}

	@Test
	public void answerKeptLocalOtherTextSent() {
		// Not joined: what is sent fails and shows the resend icon; what is kept local does not.
		ConfigHelper.getInstance().setNeedFilterAnswer(true);
		GameChatWrapper.getInstance().setAnswer("42");
		send("42");
		send("41");
		((EditText) v(R.id.input)).setText("42");
		((EditText) v(R.id.input)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		for (int i = 0; i < 3; i += 2) {
			assertEquals(VISIBLE, vis(row(i), R.id.isAnswerIv));
			assertEquals(GONE, vis(row(i), R.id.resendIv));
		}
		assertEquals(GONE, vis(row(1), R.id.isAnswerIv));
		assertEquals(VISIBLE, vis(row(1), R.id.resendIv));
	}

	@Test
	public void holdToRecordSendsVoiceWithLevelMeter() throws Exception {
		signIn();
		v(R.id.btn_keyboard).performClick();
		View rec = v(R.id.voicerecord);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				Arrays.fill(b, off, off + n, (short) 16384); // level 7 of 14: image 3 of 0..5
				return n;
			}
		});
		touch(rec, MotionEvent.ACTION_DOWN);
		Thread.sleep(1300);
		ShadowLooper.idleMainLooper();
		assertEquals(VISIBLE, v(R.id.sgcsdk_recording).getVisibility());
		assertEquals(VISIBLE, v(R.id.sgcsdk_record3).getVisibility());
		assertEquals(INVISIBLE, v(R.id.sgcsdk_record5).getVisibility());
		touch(rec, MotionEvent.ACTION_UP);
		assertEquals(GONE, v(R.id.sgcsdk_recording).getVisibility());
		assertEquals(VISIBLE, vis(row(0), R.id.voiceRl));
		assertEquals("1\"", txt(row(0), R.id.voiceLengthTv));
		assertEquals(GONE, vis(row(0), R.id.resendIv));
	}

	@Test
	public void tooShortRecordingShowsErrorSendsNothing() {
		signIn();
		v(R.id.btn_keyboard).performClick();
		touch(v(R.id.voicerecord), MotionEvent.ACTION_DOWN);
		touch(v(R.id.voicerecord), MotionEvent.ACTION_UP);
		assertEquals(VISIBLE, v(R.id.sgcsdk_record_error).getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(GONE, v(R.id.sgcsdk_record_error).getVisibility());
		assertEquals(0, list().getCount());
	}

	@Test
	public void tapOnReceivedInProgressVoicePlaysAnimatesClearsRedDot() throws Exception {
		signIn();
		File f = file("in.wav");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Handed on while its download is in progress: it plays once the download has ended.
		receive("2002", Type.VOICE, new ChatVoiceMessageBody(f, 3), Status.INPROGRESS);
		assertEquals(VISIBLE, vis(row(0), R.id.reddotIv));
		assertEquals("3\"", txt(row(0), R.id.voiceLengthTv));
		ImageView voice = (ImageView) row(0).findViewById(R.id.voiceIv);
		row(0).findViewById(R.id.voiceRl).performClick();
		assertTrue(VoiceHelper.getInstance().isPlaying());
		// Checked before the next layout: Robolectric's window counts as not visible, which stops it.
		assertTrue(((AnimationDrawable) voice.getDrawable()).isRunning());
		assertEquals(R.drawable.tcy_null, shadowOf(voice.getBackground()).getCreatedFromResId());
		assertEquals(INVISIBLE, vis(row(0), R.id.reddotIv));
		chat.addSystemMsg("x"); // rebinds the rows: the dot stays off
		assertEquals(GONE, vis(row(0), R.id.reddotIv));
	}

	@Test
	public void albumAndCameraPicturesSendAndOpenBig() throws Exception {
		signIn();
		chat.onActivityResult(104, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("a.jpg"))));
		v(R.id.btn_plus).performClick();
		assertEquals(VISIBLE, v(R.id.footExtra).getVisibility());
		v(R.id.camera).performClick();
		Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new FileOutputStream(out.getPath()).close();
		chat.onActivityResult(103, Activity.RESULT_OK, null);
		assertEquals(2, list().getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(VISIBLE, vis(row(i), R.id.chatIv));
			assertEquals(GONE, vis(row(i), R.id.chatTextTv));
			assertEquals(GONE, vis(row(i), R.id.resendIv));
		}
		row(1).findViewById(R.id.chatIv).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pictureFromAnotherUserShowsAndOpensBig() throws Exception {
		signIn();
		File f = new File(act.getCacheDir(), "in.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		receive("2002", Type.IMAGE, new ChatImageMessageBody(f), Status.SUCCESS);
		final ImageView iv = (ImageView) row(0).findViewById(R.id.chatIv);
		MainActivityTest.waitFor(() -> iv.getDrawable() != null);
		assertEquals(VISIBLE, iv.getVisibility());
		assertTrue(iv.getDrawable() instanceof BitmapDrawable);
		iv.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pictureResultsWithoutAPictureAddNothing() throws Exception {
		signIn();
		chat.onActivityResult(104, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(file("b.jpg"))));
		chat.onActivityResult(104, Activity.RESULT_OK, null);
		chat.onActivityResult(104, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(act.getCacheDir(), "none.jpg"))));
		chat.onActivityResult(103, Activity.RESULT_OK, null); // no photo taken
		v(R.id.btn_plus).performClick();
		v(R.id.camera).performClick();
		chat.onActivityResult(103, Activity.RESULT_OK, null); // the camera wrote no file
		Uri gone = Uri.parse("content://media/external/images/media/1"); // the query finds no row
		chat.onActivityResult(104, Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals(0, list().getCount());
	}

	@Test
	public void emotionPanelSendsEmotionImage() {
		signIn();
		v(R.id.btn_emotion).performClick();
		assertEquals(VISIBLE, v(R.id.emotionBar).getVisibility());
		((ViewGroup) v(R.id.emotionBar)).getChildAt(0).performClick();
		ImageView iv = (ImageView) row(0).findViewById(R.id.chatIv);
		assertEquals(VISIBLE, iv.getVisibility());
		assertEquals(R.drawable.sgcsdk_emotion_smile, shadowOf(iv.getDrawable()).getCreatedFromResId());
		assertEquals(GONE, vis(row(0), R.id.chatTextTv));
	}

	@Test
	public void roomState() {
		chat.addSystemMsg("欢迎");
		chat.addSystemMsg("注意", 255, 255, 0, 0);
		assertEquals("系统:", txt(row(0), R.id.nameTv));
		assertEquals("欢迎", txt(row(0), R.id.chatTextTv));
		assertEquals(0xFF808080, ((TextView) row(0).findViewById(R.id.chatTextTv)).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) row(1).findViewById(R.id.nameTv)).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) row(1).findViewById(R.id.chatTextTv)).getCurrentTextColor());
		chat.setCanSendMsg(false);
		assertEquals(VISIBLE, v(R.id.canSendMsgTv).getVisibility());
		chat.setCanSendMsg(true);
		assertEquals(GONE, v(R.id.canSendMsgTv).getVisibility());
		View layer = v(R.id.blackLayer);
		chat.showDialogLayer(128, 0, 0, 0);
		assertEquals(VISIBLE, layer.getVisibility());
		assertEquals(Color.argb(128, 0, 0, 0), ((ColorDrawable) layer.getBackground()).getColor());
		ShadowLog.clear();
		layer.performClick();
		assertEquals(1, ShadowLog.getLogsForTag("GameChatWrapper").size());
		chat.dismissDialogLayer();
		assertEquals(GONE, layer.getVisibility());
		chat.onLeaveChatRoom();
		assertEquals(0, list().getCount());
		assertTrue(users.isEmpty());
		assertEquals(INVISIBLE, ((View) list().getParent()).getVisibility());
	}

	@Test
	public void nameTapEditDialogAndKeyboardButton() {
		signIn();
		receive("2002", "hi");
		row(0).findViewById(R.id.nameTv).performClick();
		assertEquals("@李雷 ", ((EditText) v(R.id.input)).getText().toString());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ChatEditDialog && d.isShowing());
		ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
		assertEquals("@李雷", txt(row(1), R.id.chatTextTv));
		d.dismiss();
		v(R.id.btn_keyboard).performClick();
		assertEquals(GONE, v(R.id.input).getVisibility());
		assertEquals(VISIBLE, v(R.id.voicerecord).getVisibility());
		v(R.id.btn_keyboard).performClick();
		assertEquals(VISIBLE, v(R.id.input).getVisibility());
		assertEquals(GONE, v(R.id.voicerecord).getVisibility());
	}

	@Test
	public void ownAndSystemNamesAreNotMentioned() {
		signIn();
		send("me");
		chat.addSystemMsg("sys");
		row(0).findViewById(R.id.nameTv).performClick();
		row(1).findViewById(R.id.nameTv).performClick();
		assertEquals("", ((EditText) v(R.id.input)).getText().toString());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
