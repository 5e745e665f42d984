/*
 * Builds the chat-room panel, attaches it to the game's activity, and runs sending, receiving and
 * showing room messages. init inflates the layout, wires the text, emotion, plus and hold-to-talk
 * voice controls, and adds the panel under the first child of the activity's content frame, so it
 * must run before any other method. Outgoing text, voice and image messages are built as
 * ChatMessage objects, handed to SnsBase, and appended to msgList at once; MsgChatCallback later
 * updates their status and refreshes the list. onBeginJoinChatRoom stores the room and the
 * sender-name map and registers tcysdkListener; the room is joined when that listener sees a
 * login, and onLeaveChatRoom undoes all of it. msgList is shared by reference with MessageAdapter
 * and ChatEditDialog, so every change is followed by a refresh of both.
 */
package com.ct108.socialGameChatSdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ct108.socialGameChatSdk.ConfigHelper;
import com.ct108.socialGameChatSdk.MyMsgItem;
import com.ct108.socialGameChatSdk.OnIsAnswerCallback;
import com.ct108.socialGameChatSdk.R;
import com.ct108.socialGameChatSdk.utils.LogUtil;
import com.ct108.socialGameChatSdk.utils.Utils;
import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.sns.SnsBase;
import com.ct108.tcysdk.tools.PopSoftInputTools;
import com.ct108.tcysdk.tools.SensitiveWord;
import com.ct108.tcysdk.tools.Tools;
import com.ct108.tcysdk.tools.TypeAnalysisHelper;
import com.ct108.tcysdk.tools.VoiceHelper;
import com.ctsnschat.chat.callback.ChatCallBack;
import com.ctsnschat.chat.ctchatenum.ChatType;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatImageMessageBody;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.ctsnschat.chat.model.ChatVoiceMessageBody;
import com.ctsnschat.chat.util.CtSnsVoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.cocos2dx.plugin.GameChatWrapper;

/**
 * Serves as the click listener for its own buttons; onClick dispatches on the clicked view's id.
 */
public class ChatView implements OnClickListener {
	/* 聊天窗口主view */
	private RelativeLayout chatMainView;
	private ListView msgLv;
	private ImageButton emotionIBtn;
	private EditText inputEt;
	private ImageButton keyboardIBtn;
	private ImageButton plusBtn;
	private TextView canSendMsgTv;
	private Button recordBtn, sendBtn;
	private View dialogLayer;
	private MessageAdapter adapter;
	private ChatEditDialog chatEditDialog;
	private Activity activity;
	private String roomId;
	private ChatFootBar footExtraBar;
	/**
	 * The one list shared by reference with the adapter and the edit dialog; addMsg appends to it
	 * and onLeaveChatRoom clears it in place rather than replacing it, so both keep seeing the
	 * same list.
	 */
	private List<MyMsgItem> msgList = new ArrayList<MyMsgItem>();
	private CtSnsVoiceRecorder voiceRecorder;
	private RecordVoiceView dialogRecord;
	private int btn_keyboard_state = 0; // 0为键盘，1为录音
	/**
	 * Sender id to display name for the current room. The reference comes from
	 * onBeginJoinChatRoom, so onNewUserJoin and onLeaveChatRoom change the caller's own map
	 * object.
	 */
	private Map<String, String> userMap;

	private static final int RETRY_SNSLOGIN = 1;
	/**
	 * Becomes true only through onJoinChatRoomSuccess; it stops a login callback (retCode 1) from
	 * joining again while already in the room.
	 */
	private boolean isLogined = false;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs the ChatView.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == RETRY_SNSLOGIN) {
				// 重新登录
				Tcysdk.getInstance().retrySnsLogin();
			}

		};
	};

	/**
	 * Does nothing; activity and all views stay null until init runs.
	 */
	public ChatView() {

	}

	private TcysdkListener tcysdkListener = new TcysdkListener() {
		@Override
		public void onCallback(int retCode, String retMsg,
				Hashtable<String, Object> response) {
			// The listener may be called off the UI thread, and the work below touches views and
			// the message list, so it is moved to the UI thread.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					LogUtil.d("tcysdkListener" +":"+" onCallback");
					// 6: 新消息
					if (retCode == 6 && response != null) {
						// The incoming message is read from the "NewMessage" entry; messages that
						// are not chat-room messages are ignored.
						ChatMessage message = (ChatMessage) response.get("NewMessage");
						if (message != null) {
							LogUtil.d(message.getFrom() + " userMap:" + userMap);
							if (message.getChatType() == ChatType.ChatRoom) {
								String name = getUserName(message);
								// A null name means the sender is not this user, not the system
								// sender or an admin, and not in userMap, so the message is
								// dropped rather than shown.
								if (name != null) {
									addMsg(message);
								}
							}
						}
					}
	 
					// 1: 登录成功，2: 登出
					if (retCode == 1 && !isLogined) {
						joinChatRoom();
					} else if (retCode == 2) {
						// A logout leaves the room and schedules one login retry after 5000 ms,
						// which joins it again. onLeaveChatRoom removes any retry still pending.
						isLogined = false;
						mHandler.sendEmptyMessageDelayed(RETRY_SNSLOGIN, 5000);
					}
				}
			});
		}
	};

	/**
	 * Binds one send callback to the local ChatMessage already shown in msgList, so status changes
	 * land on that same row.
	 */
	class MsgChatCallback implements ChatCallBack {
		public ChatMessage msg;

		public MsgChatCallback(ChatMessage message) {
			msg = message;
		}

		@Override
		public void onSuccess() {
			LogUtil.e("");
			// The status is set before the refresh is posted, so the refreshed row already shows
			// the result.
			msg.setStatus(Status.SUCCESS);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					if (chatEditDialog != null) {
						chatEditDialog.updateMsg();
					}
				}
			});
		}

		@Override
		public void onError(int code, String error) {
			LogUtil.e("onError");
			msg.setStatus(Status.FAIL);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					if (chatEditDialog != null) {
						chatEditDialog.updateMsg();
					}
				}
			});
		}

		@Override
		public void onProgress(int progress, String status) {
			// Only the status changes here; no refresh is posted, so the row shows it at the next
			// refresh.
			msg.setStatus(Status.INPROGRESS);
		}
	}

	@SuppressLint("NewApi")
	OnLayoutChangeListener layoutchangelistener = new OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text of only whitespace counts as empty, so the plus button stays and send stays
			// hidden.
			if (!Tools.isStringEmpty(inputEt.getText().toString().trim())) {
				plusBtn.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
			} else {
				plusBtn.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.GONE);
			}
		}
	};

	private OnEditorActionListener editorListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 隐藏更多栏
			footExtraBar.hideFootExtraView();
			// 软键盘发送按钮开始发送
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				// The trimmed text is both tested and sent, so leading and trailing spaces never
				// go out from this path.
				if (!inputEt.getText().toString().trim().equals("")) {
					if (!ConfigHelper.getInstance().isNeedFilterAnswer()) {
						sendTextMessage(inputEt.getText().toString().trim());// 发送文字消息
					} else {
						filterAnswer(inputEt.getText().toString().trim());
					}
					inputEt.setText("");
					plusBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}
			}
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs.
			return false;
		}
	};

	private OnFocusChangeListener onfocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus)
				footExtraBar.hideFootExtraView();
		}
	};

	// 按住按钮开始录音
	private OnTouchListener voiceButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Releasing the button stops recording and checks the result before anything is sent.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setButtonPressed(v, false);
				try {
					voiceRecorder.stopRecoding();
					if (voiceRecorder.getVoiceLength() > 0) {
						File onRecoderFile = new File(voiceRecorder.getVoiceFilePath());
						// A missing file, or one of 10 bytes or fewer, is treated as a failed
						// recording even when the length is positive.
						if (!onRecoderFile.exists() || onRecoderFile.length() <= 10) {
							Toast.makeText(activity, "发送失败，请检查录音权限是否开通！", Toast.LENGTH_SHORT).show();
						} else {
							sendVoiceMessage();
						}
					} else if (voiceRecorder.getVoiceLength() == -1011) {
						Toast.makeText(activity, "没有录音权限", Toast.LENGTH_SHORT).show();
					} else {
	
						// Any remaining length (zero, or negative other than -1011) shows the
						// recording-error dialog.
						dialogRecord.showRecordErrorDialog();
					}
				} catch (Exception e) {
					Toast.makeText(activity, "发送失败，请检查录音权限是否开通！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} 
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				try {
					// Any voice that is playing is stopped before recording starts, so playback
					// and recording do not overlap.
					VoiceHelper.getInstance().stopPlayVoice();
					setButtonPressed(v, true);
					voiceRecorder.startRecording();
				} catch (Exception e) {
					setButtonPressed(v, false);
					if (voiceRecorder != null) {
						voiceRecorder.discardRecording();
					}
					Toast.makeText(activity, "录音失败，请重试！", Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			} else {
				setButtonPressed(v, false);
				if (voiceRecorder != null) {
					voiceRecorder.discardRecording();
				}
			}
			// Returning true consumes the event, so the later move and up events of the gesture
			// reach this listener.
			return true;
		}

		// Keeps the button label, its pressed state and the recording dialog in step for both
		// start and stop.
		private void setButtonPressed(View v, boolean pressed) {
			v.setPressed(pressed);
			if (pressed) {
				recordBtn.setText("松开 结束");
				dialogRecord.showDialogRecordingDialog();
			} else {
				recordBtn.setText("按住 说话");
				dialogRecord.hideDialogRecordingDialog();
			}
		}
	};

	private Handler micImageHandler = new Handler() { // 根据获取到的分贝数来改变音量条大小
		@Override
		public void handleMessage(android.os.Message msg) {
			// The value is scaled by integer math before it is shown: 14 becomes 84/14 = 6, 10
			// becomes 60/14 = 4, and 2 becomes 0.
			dialogRecord.refreshLondness(msg.what * 6 / 14);
		}
	};

	private void addMsg(ChatMessage msg) {
		addMsg(msg, false, Color.WHITE);
	}

	private void addMsg(ChatMessage msg, boolean isAnswer) {
		addMsg(msg, isAnswer, Color.WHITE);
	}

	private void addMsg(ChatMessage msg, int textColor) {
		addMsg(msg, false, textColor);
	}

	/**
	 * Wraps the message with its answer flag and text colour, appends it, then refreshes the
	 * adapter and any open edit dialog. It touches views, so tcysdkListener posts to the UI thread
	 * before reaching it.
	 */
	private void addMsg(ChatMessage msg, boolean isAnswer, int textColor) {
		MyMsgItem item = new MyMsgItem(msg);
		item.setAnswer(isAnswer);
		item.setTextColor(textColor);
		msgList.add(item);
		adapter.notifyDataSetChanged();
		if (chatEditDialog != null) {
			chatEditDialog.updateMsg();
		}
	}

	/**
	 * On success onJoinChatRoomSuccess sets isLogined; onJoinChatRoomFail does nothing, so
	 * isLogined stays false and the next login callback tries again.
	 */
	private void joinChatRoom() {
		ChatCallBack chatCallBack = new ChatCallBack() {

			@Override
			public void onSuccess() {
				LogUtil.d("");
				onJoinChatRoomSuccess(roomId, userMap);
			}

			@Override
			public void onError(int code, String error) {
				LogUtil.d(code + " " + error);
				onJoinChatRoomFail(roomId, userMap);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		};
		SnsBase.getInstance().joinChatRoom(roomId, chatCallBack);
	}

	/**
	 * Must run first; every other method reads activity or the views that initViews sets.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		initViews(activity);
	}

	private void initViews(final Activity activity) {
		// Inflated with no parent; addToActivity attaches it at the end of initViews.
		chatMainView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.sgcsdk_main_layout, null);

		msgLv = (ListView) chatMainView.findViewById(R.id.listview);
		adapter = new MessageAdapter(this, activity);
		msgLv.setAdapter(adapter);
		msgLv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftInput(inputEt);
					footExtraBar.hideEmotionExtraView();
					footExtraBar.hideFootExtraView();
				}
				return false;
			}
		});

		// Goes through this class's own findViewById, which searches chatMainView like the calls
		// around it.
		emotionIBtn = (ImageButton) findViewById(R.id.btn_emotion);
		emotionIBtn.setOnClickListener(this);

		keyboardIBtn = (ImageButton) chatMainView.findViewById(R.id.btn_keyboard);
		keyboardIBtn.setOnClickListener(this);

		inputEt = (EditText) chatMainView.findViewById(R.id.input);
		inputEt.setOnEditorActionListener(editorListener);
		inputEt.setOnClickListener(this);
		inputEt.setOnFocusChangeListener(onfocusChangeListener);
		inputEt.addTextChangedListener(textWatcher);

		recordBtn = (Button) chatMainView.findViewById(R.id.voicerecord);
		recordBtn.setOnTouchListener(voiceButtonListener);

		sendBtn = (Button) chatMainView.findViewById(R.id.send);
		sendBtn.setOnClickListener(this);

		plusBtn = (ImageButton) chatMainView.findViewById(R.id.btn_plus);
		plusBtn.setOnClickListener(this);

		canSendMsgTv = (TextView) chatMainView.findViewById(R.id.canSendMsgTv);
		canSendMsgTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});

		dialogLayer = chatMainView.findViewById(R.id.blackLayer);
		dialogLayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GameChatWrapper.getInstance().sdkDialogLayerClicked();
			}
		});

		// Runs after canSendMsgTv is found; chatEditDialog is still null here, so no dialog is
		// dismissed.
		setCanSendMsg(ConfigHelper.getInstance().isCanSendMsg());

		// The bar is created after the listeners that use it are set; they only run on user input,
		// which comes after init returns.
		footExtraBar = new ChatFootBar(this, activity);
		chatMainView.findViewById(R.id.local).setOnClickListener(this);
		chatMainView.findViewById(R.id.camera).setOnClickListener(this);

		chatMainView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftInput(inputEt);
					footExtraBar.hideFootExtraView();
					footExtraBar.hideEmotionExtraView();
				}

				return false;
			}
		});
		// 初始化录音相关
		initRecord();

		// Attaching comes last, so the panel is added only when fully wired.
		addToActivity(activity);
	}

	private void initRecord() {
		dialogRecord = new RecordVoiceView(chatMainView);
		// The recorder is shared through getInstance and sends its volume levels to
		// micImageHandler.
		voiceRecorder = CtSnsVoiceRecorder.getInstance(micImageHandler);
		voiceRecorder.setContext(activity);
		voiceRecorder.setChatType(ChatType.ChatRoom);
	}

	public View findViewById(int resId) {
		return chatMainView.findViewById(resId);
	}

	public void setInputHintText(String text) {
		inputEt.setHint(text);
		if (chatEditDialog != null) {
			chatEditDialog.setInputHintText(text);
		}
	}

	/**
	 * The panel spans the given width, and the list gets the height minus the foot bar: with
	 * height 800 and a 100 px foot, the list is 700 px and sits above the foot.
	 */
	public void setWidthAndHeight(int width, int height) {
		chatMainView.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
		int listHeight = height - activity.getResources().getDimensionPixelSize(R.dimen.sgcsdk_chat_foot_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				listHeight);
		params.addRule(RelativeLayout.ABOVE, R.id.foot);
		msgLv.setLayoutParams(params);
		if (chatEditDialog != null) {
			chatEditDialog.setWidthAndHeight(width, height);
		}
	}

	/**
	 * Returns the list's laid-out width, which is 0 before the first layout.
	 */
	public int getWidth() {
		return msgLv.getWidth();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_plus) {
			onBtnPlusClicked();
		} else if (id == R.id.btn_keyboard) {
			onBtnKeyboardClicked();
		} else if (id == R.id.btn_emotion) {
			onBtnEmotionClicked();
		} else if (id == R.id.send) {
			onBtnSendClicked(inputEt.getText().toString());
		} else if (id == R.id.local) {
			footExtraBar.onClick(v);
		} else if (id == R.id.camera) {
			footExtraBar.onClick(v);
		} else if (id == R.id.input) {
			showChatEditDialog();
			// 隐藏更多
			footExtraBar.hideFootExtraView();
			// 隐藏表情
			footExtraBar.hideEmotionExtraView();
		}
	}

	/**
	 * The first call creates the dialog sized to the list height plus the foot height and the
	 * panel width, the same total that setWidthAndHeight uses; later calls reuse it and pass the
	 * list in again.
	 */
	private void showChatEditDialog() {
		if (chatEditDialog != null) {
			chatEditDialog.show();
			chatEditDialog.setMsgList(msgList);
		} else {
			chatEditDialog = new ChatEditDialog(this);
			CharSequence hint = inputEt.getHint();
			chatEditDialog.setInputHintText(hint);
			int h = msgLv.getHeight();
			h += activity.getResources().getDimensionPixelSize(R.dimen.sgcsdk_chat_foot_height);
			int w = chatMainView.getWidth();
			chatEditDialog.setWidthAndHeight(w, h);
			chatEditDialog.setMsgList(msgList);
			chatEditDialog.show();
		}
		listViewScrollToEnd();
	}

	/**
	 * The count is read again when the runnable runs 100 ms later, so messages added meanwhile are
	 * included in the scroll target.
	 */
	private void listViewScrollToEnd() {
		if (adapter.getCount() != 0) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					msgLv.setSelection(adapter.getCount() - 1);
				}
			}, 100);
		}
	}

	/**
	 * Switches back from voice mode first; then a second tap closes the extra bar and opens the
	 * edit dialog, while the first tap opens the bar and hides the keyboard.
	 */
	void onBtnPlusClicked() {
		if (btn_keyboard_state != 0) {

			VoiceChagetoKey();
		}
		if (footExtraBar.getIsFootExtraShowing()) {
			footExtraBar.hideFootExtraView();
			showChatEditDialog();
		} else {
			footExtraBar.showFootExtraView();
			hideSoftInput(inputEt);
		}
	}

	/**
	 * State 0 switches to voice input and closes both extra bars; state 1 returns to text input
	 * and opens the edit dialog.
	 */
	void onBtnKeyboardClicked() {
		// 当btnkeyborad使的按钮显示为"键盘"状态
		if (btn_keyboard_state == 0) {
			KeyChagetoVoice();
			footExtraBar.hideFootExtraView();
			footExtraBar.hideEmotionExtraView();
		} else {
			VoiceChagetoKey();
			showChatEditDialog();
		}
	}

	/**
	 * Same toggle as the plus button, but for the emotion bar.
	 */
	void onBtnEmotionClicked() {
		if (btn_keyboard_state != 0) {
			VoiceChagetoKey();
		}
		if (footExtraBar.getIsEmotionExtraShowing()) {
			footExtraBar.hideEmotionExtraView();
			showChatEditDialog();
		} else {
			hideSoftInput(inputEt);
			footExtraBar.showEmotionExtraView();
		}
	}

	/**
	 * Unlike the editor-action path, the text is not trimmed here; the send button is only visible
	 * while the trimmed text is non-empty.
	 */
	void onBtnSendClicked(String message) {
		// 发送文字消息
		if (!TextUtils.isEmpty(message)) {
			LogUtil.d("SocialGameSdk: isNeedFilterAnswer:" + ConfigHelper.getInstance().isNeedFilterAnswer());
			if (!ConfigHelper.getInstance().isNeedFilterAnswer()) {
				sendTextMessage(message);
			} else {
				filterAnswer(message);
			}
			inputEt.setText("");
			plusBtn.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.GONE);
		}
	}

	// 键盘转语音
	private void KeyChagetoVoice() {
		// Hides the text input and shows the hold-to-talk button; the toggle then shows the
		// keyboard icon for switching back.
		inputEt.setVisibility(View.GONE);
		recordBtn.setVisibility(View.VISIBLE);
		keyboardIBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sgcsdk_button_keyboard));
		btn_keyboard_state = 1;
		hideSoftInput(inputEt);
	}

	// 语音转键盘
	public void VoiceChagetoKey() {
		inputEt.setVisibility(View.VISIBLE);
		recordBtn.setVisibility(View.GONE);
		keyboardIBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sgcsdk_button_voice));
		btn_keyboard_state = 0;
	}

	public void setBtnEmotionBackgroundEmotion() {
		emotionIBtn.setBackgroundResource(R.drawable.sgcsdk_button_emotion);
	}

	public void setBtnEmotionBackgroundKeyboard() {
		emotionIBtn.setBackgroundResource(R.drawable.sgcsdk_button_keyboard);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput(EditText mEditText) {
		PopSoftInputTools.HideSoftInput(mEditText);
	}

	private void addToActivity(Activity activity) {
		// Requires the content frame's first child to be a ViewGroup; the panel is added as its
		// last child.
		ViewGroup gameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
		ViewGroup sgcLayout = (ViewGroup) gameLayout.getChildAt(0);
		sgcLayout.addView(chatMainView);
	}

	/**
	 * Only successful results are handled: 104 reads the picked image's Uri, 103 reads the file
	 * the extra bar prepared for the camera.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri selectedImage = null;
		if (resultCode == Activity.RESULT_OK) {
			// 104: 相册
			if (requestCode == 104) {
				if (data != null) {
					selectedImage = data.getData();
					if (selectedImage != null) {
						// 发送图片消息
						sendPicByUri(selectedImage);
					}
				}
			// 103: 拍照
			} else if (requestCode == 103) {
				final File cameraFile = footExtraBar.getCameraFile();
				if (cameraFile != null && cameraFile.exists()) {
					sendPictureMessage(cameraFile.getAbsolutePath());
				}
			}
		}
	}

	void filterAnswer(final String content) {
		// The host decides whether the text is an answer. A non-answer goes through
		// sendTextMessage; an answer is only added to the local list, flagged as an answer, and
		// never handed to SnsBase.
		GameChatWrapper.getInstance().sdkCheckAnswer(content, new OnIsAnswerCallback() {
			@Override
			public void callback(String content, boolean isAnswer) {
				LogUtil.d("SocialGameSdk: isAnswer:" + isAnswer);
				if (!isAnswer) {
					LogUtil.d("SocialGameSdk: sendTextMsg");
					// 发送文字消息
					sendTextMessage(content);
				} else {
					LogUtil.d("SocialGameSdk: addTextMsg");
					ChatMessage msg = ChatMessage.getInstance(true, Type.TXT);
					msg.setFrom(GlobalData.getInstance().getUserBasicInfo().getUserID() + "");
					msg.setTo(roomId);
					msg.setChatType(ChatType.ChatRoom);
					ChatTextMessageBody body = new ChatTextMessageBody();
					body.setMessage(content);
					msg.setMessageBody(body);
					addMsg(msg, true);
				}
			}
		});
	}

	/**
	 * Sends the same message object again with a new callback, so the existing row moves to
	 * in-progress and then to its new result.
	 */
	void resendMessage(ChatMessage msg) {
		if (msg == null) {
			return;
		}
		msg.setStatus(Status.INPROGRESS);
		SnsBase.getInstance().sendMessage(msg, new MsgChatCallback(msg));
	}

	void sendTextMessage(String content) {
		// The text is filtered before both the local copy and the network send, so the shown text
		// matches what is sent.
		content = SensitiveWord.getInstance().filterInfo(content);
		// create a chatmessage for text
		ChatMessage msg = ChatMessage.getInstance(true, Type.TXT);
		msg.setFrom(GlobalData.getInstance().getUserBasicInfo().getUserID() + "");
		msg.setTo(roomId);
		msg.setChatType(ChatType.ChatRoom);
		ChatTextMessageBody body = new ChatTextMessageBody();
		body.setMessage(content);
		msg.setMessageBody(body);

		SnsBase.getInstance().sendTextMessage(content, roomId, ChatType.ChatRoom, new MsgChatCallback(msg));
		// The message is appended right after the send call with no status set here; the callback
		// sets its status later.
		addMsg(msg);
	}

	/**
	 * Reads the file path and length from the recorder, so it must run after stopRecoding and
	 * before the next recording starts.
	 */
	private void sendVoiceMessage() {
		ChatMessage msg = ChatMessage.getInstance(true, Type.VOICE);
		msg.setFrom(GlobalData.getInstance().getUserBasicInfo().getUserID() + "");
		msg.setTo(roomId);
		msg.setChatType(ChatType.ChatRoom);
		ChatVoiceMessageBody body = new ChatVoiceMessageBody(new File(voiceRecorder.getVoiceFilePath()),
				voiceRecorder.getVoiceLength());
		msg.setMessageBody(body);
		SnsBase.getInstance().sendVoiceMessage(voiceRecorder, roomId, ChatType.ChatRoom, new MsgChatCallback(msg));
		addMsg(msg);
	}

	/**
	 * Sent by file path; the local row gets an image body built from the same file.
	 */
	private void sendPictureMessage(String filePath) {
		ChatMessage msg = ChatMessage.getInstance(true, Type.IMAGE);
		msg.setFrom(GlobalData.getInstance().getUserBasicInfo().getUserID() + "");
		msg.setTo(roomId);
		msg.setChatType(ChatType.ChatRoom);
		ChatImageMessageBody body = new ChatImageMessageBody(new File(filePath));
		msg.setMessageBody(body);
		SnsBase.getInstance().sendImageMessage(filePath, roomId, ChatType.ChatRoom, new MsgChatCallback(msg));
		addMsg(msg);
	}

	/**
	 * Resolves the picked image to a file path through MediaStore. A path that is null (no row, or no
	 * data column) or the text "null" sends nothing. If the query returns no cursor, the Uri's own
	 * path is used when that file exists.
	 */
	private void sendPicByUri(Uri selectedImage) {
		// Asks MediaStore for the file path column of the picked Uri.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			cursor = null;

			if (picturePath == null || picturePath.equals("null")) {
				return;
			}
			sendPictureMessage(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (file.exists()) {
				sendPictureMessage(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Posts to the UI thread: stores the room and name map, binds msgList to the adapter, shows
	 * the panel and registers tcysdkListener. The join itself happens when that listener sees a
	 * login.
	 */
	public void onBeginJoinChatRoom(String roomId, final Map<String, String> userMap) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChatView.this.userMap = userMap;
				ChatView.this.roomId = roomId;
				ChatView.this.adapter.setMsgList(msgList);
				chatMainView.setVisibility(View.VISIBLE);
				TcysdkListenerWrapper.getInstance().addListener(tcysdkListener);
			}
		});
	}

	public void onJoinChatRoomSuccess(String roomId, Map<String, String> userMap) {
		isLogined = true;
	}

	public void onJoinChatRoomFail(String roomId, Map<String, String> userMap) {

	}

	/**
	 * Undoes onBeginJoinChatRoom. Removing the pending retry stops a logout-triggered login from
	 * rejoining after leaving, and the list is cleared in place so adapter and dialog show it
	 * empty.
	 */
	public void onLeaveChatRoom() {
		chatMainView.setVisibility(View.INVISIBLE);
		isLogined = false;
		mHandler.removeMessages(RETRY_SNSLOGIN);
		TcysdkListenerWrapper.getInstance().removeListener(tcysdkListener);
		if (chatEditDialog!=null) {
			chatEditDialog.dismiss();
			
		}
		if (msgList != null) {
			msgList.clear();
			if (chatEditDialog!=null) {
				chatEditDialog.updateMsg();
				
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		if (userMap != null) {
			userMap.clear();
		}
	}

	/**
	 * Ignored until a room has begun, because userMap is null before that.
	 */
	public void onNewUserJoin(String userId, String username) {
		LogUtil.d(userMap + " newUser:" + userId + " " + username);
		if (userMap != null) {
			userMap.put(userId, username);
		}
	}

	/**
	 * Uses the sender id "-10000", which getUserName maps to the configured system name, so these
	 * rows pass the same name check as other messages; the text is white.
	 */
	public void addSystemMsg(String text) {
		LogUtil.d("-10000 " + text);
		ChatMessage msg = ChatMessage.getInstance(true, Type.TXT);
		msg.setFrom("-10000");
		msg.setTo(roomId);
		msg.setChatType(ChatType.ChatRoom);
		ChatTextMessageBody body = new ChatTextMessageBody();
		body.setMessage(text);
		msg.setMessageBody(body);
		addMsg(msg);
	}

	public void addSystemMsg(String text, int a, int r, int g, int b) {
		LogUtil.d("-10000 " + text);
		ChatMessage msg = ChatMessage.getInstance(true, Type.TXT);
		msg.setFrom("-10000");
		msg.setTo(roomId);
		msg.setChatType(ChatType.ChatRoom);
		ChatTextMessageBody body = new ChatTextMessageBody();
		body.setMessage(text);
		msg.setMessageBody(body);
		// The four values make one colour; for example 255, 255, 0, 0 gives opaque red.
		addMsg(msg, Color.argb(a, r, g, b));
	}

	public void setCanSendMsg(boolean canSend) {
		// The empty click listener set in initViews makes this view take the taps made on it; an
		// open edit dialog is closed as well.
		canSendMsgTv.setVisibility(canSend ? View.GONE : View.VISIBLE);
		if (chatEditDialog != null && chatEditDialog.isShowing()) {
			chatEditDialog.dismiss();
		}
	}

	/**
	 * Shows the coloured layer, closes both extra bars and any open edit dialog; taps on the layer
	 * are reported to the host.
	 */
	public void showDialogLayer(int a, int r, int g, int b) {
		dialogLayer.setBackgroundColor(Color.argb(a, r, g, b));
		dialogLayer.setVisibility(View.VISIBLE);
		footExtraBar.hideEmotionExtraView();
		footExtraBar.hideFootExtraView();
		if (chatEditDialog != null && chatEditDialog.isShowing()) {
			chatEditDialog.dismiss();
		}
	}

	public void dismissDialogLayer() {
		dialogLayer.setVisibility(View.GONE);
	}

	/**
	 * Checked in order: own message, then the "-10000" sender or an admin message, then userMap by
	 * sender id; returns null when none match or the map is unset.
	 */
	public String getUserName(ChatMessage msg) {
		String name = null;
		LogUtil.e("from:" + msg.getFrom());
		if (Utils.isMyMessage(msg)) {
			name = GlobalData.getInstance().getUserBasicInfo().getUserName();
		} else if ("-10000".equals(msg.getFrom()) || TypeAnalysisHelper.isAdmainMessage(msg)) {
			name = ConfigHelper.getInstance().getSystemUserName();
		} else {
			if (userMap == null) {
				LogUtil.e("userMap is null!");
			} else {
				String id = msg.getFrom();
				name = userMap.get(id);
			}
		}
		return name;
	}

	/**
	 * text must not be null, since its length places the cursor at the end; it also opens the edit
	 * dialog and closes the extra bar.
	 */
	public void setInputText(String text) {
		inputEt.setText(text);
		inputEt.setSelection(text.length());
		showChatEditDialog();
		footExtraBar.hideFootExtraView();
	}

	/**
	 * Same text update as setInputText but leaves the dialog and bars alone.
	 */
	public void setInputTextFromDialog(String text) {
		inputEt.setText(text);
		inputEt.setSelection(text.length());
	}

	String getInputText() {
		return inputEt.getText().toString();
	}

	public Activity getActivity() {
		return activity;
	}
}
