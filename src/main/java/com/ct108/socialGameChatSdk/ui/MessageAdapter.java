/*
 * Binds a list of MyMsgItem chat entries to rows inflated from sgcsdk_chat_item, and reuses each
 * row's views through a ViewHolder kept in the row's tag. For each row, getView passes the holder
 * to setViewHolder. That method limits the text width, sets the sender's colour and name, and then
 * fills in the text/emotion, voice or image widgets according to the message type. It finishes by
 * setting the resend and answer markers and binding the click listeners. Voice rows share state
 * with the VoiceHelper singleton: the row whose local file is playing restarts its animation and
 * re-registers a listener, so the animation stops when playback ends.
 */
package com.ct108.socialGameChatSdk.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.socialGameChatSdk.MyMsgItem;
import com.ct108.socialGameChatSdk.R;
import com.ct108.socialGameChatSdk.utils.LogUtil;
import com.ct108.socialGameChatSdk.utils.Utils;
import com.ct108.tcysdk.dialog.DialogBigImage;
import com.ct108.tcysdk.listener.OnMusicPlayListener;
import com.ct108.tcysdk.tools.Tools;
import com.ct108.tcysdk.tools.TypeAnalysisHelper;
import com.ct108.tcysdk.tools.VoiceHelper;
import com.ctsnschat.chat.callback.ChatCallBack;
import com.ctsnschat.chat.ctchatenum.Status;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatImageMessageBody;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.ctsnschat.chat.model.ChatVoiceMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private Activity activity;
	private List<MyMsgItem> msgList;
	private ChatView chatView;
	/**
	 * Voice bubble width in dp is 40 plus 5 per unit of voice length, capped at 240. For example,
	 * length 10 gives 90dp, and any length from 40 upwards gives 240dp.
	 */
	private static final int VOICE_VIEW_MIN_LENGTH = 40;
	private static final int VOICE_VIEW_MAX_LENGTH = 240;
	private static final int VOICE_VIEW_PER_LENGTH = 5;
	/**
	 * A text message that starts with this marker is drawn as an emotion image instead of as text.
	 */
	private static final String EMOTION_PREFIX = "[tcysdk_emotion]";

	public MessageAdapter(ChatView chatView, Activity activity) {
		this.chatView = chatView;
		this.activity = activity;
	}

	/**
	 * Keeps the caller's list reference and reads it on every bind, so later changes to that list
	 * need another notifyDataSetChanged.
	 */
	public void setMsgList(List<MyMsgItem> list) {
		this.msgList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the child views only when no recycled row is offered; the tag lets
		// later reuse skip findViewById.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.sgcsdk_chat_item, parent, false);

			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.chatTextTv = (TextView) convertView
					.findViewById(R.id.chatTextTv);
			holder.voiceIv = (ImageView) convertView.findViewById(R.id.voiceIv);
			holder.voiceRl = (RelativeLayout) convertView
					.findViewById(R.id.voiceRl);
			holder.chatIv = (ImageView) convertView.findViewById(R.id.chatIv);
			holder.reddotIv = (ImageView) convertView.findViewById(R.id.reddotIv);
			holder.voiceLengthTv = (TextView) convertView.findViewById(R.id.voiceLengthTv);
			holder.resendIv = (ImageView) convertView.findViewById(R.id.resendIv);
			holder.isAnswerIv = (ImageView) convertView.findViewById(R.id.isAnswerIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyMsgItem msgItem = msgList.get(position);

		// Rows are recycled, so each binder must set every visibility and listener it relies on,
		// or state from the previously shown message would leak into this row.
		setViewHolder(holder, msgItem, position);

		return convertView;
	}

	private void setViewHolder(final ViewHolder holder, MyMsgItem msgItem,
			int position) {

		setViewMaxWidth(holder, msgItem);
		updateTextColor(holder, msgItem);
		updateName(holder, msgItem);
		final ChatMessage msg = msgItem.getChatMessage();
		if (msg.getType() == Type.TXT) {
			updateTextView(holder, msgItem);
		} else if (msg.getType() == Type.VOICE) {
			updateVoiceView(holder, msgItem);
		} else if (msg.getType() == Type.IMAGE) {
			updateImageView(holder, msgItem);
		}
		updateMsgStatus(holder, msgItem);
		setListener(holder, msgItem);
	}

	/**
	 * The max text width is the ChatView width minus the measured width of "name:", less 55dp when
	 * the answer icon shows and another 55dp when an own failed message shows the resend icon. For
	 * example, with width 1000px and a 100px name on an own failed answer, the result is 900px
	 * minus dip2px(110). The else branch at 115 is reached only for own messages in FAIL status,
	 * which matches the resend condition in updateMsgStatus.
	 */
	private void setViewMaxWidth(final ViewHolder holder, MyMsgItem msgItem) {
		ChatMessage msg = msgItem.getChatMessage();
		int width = chatView.getWidth();
		int nameWidth = (int) holder.chatTextTv.getPaint().measureText(
				chatView.getUserName(msg) + ":");

		if (!Utils.isMyMessage(msg) || msg.getStatus() != Status.FAIL) {
			if (msgItem.isAnswer()) {
				holder.chatTextTv.setMaxWidth(width - nameWidth
						- Utils.dip2px(activity, 55));
			} else {
				holder.chatTextTv.setMaxWidth(width - nameWidth);
			}
		} else {
			if (msgItem.isAnswer()) {
				holder.chatTextTv.setMaxWidth(width - nameWidth
						- Utils.dip2px(activity, 110));
			} else {
				holder.chatTextTv.setMaxWidth(width - nameWidth
						- Utils.dip2px(activity, 55));
			}
		}
	}

	private void updateTextColor(final ViewHolder holder, MyMsgItem msgItem) {
		ChatMessage msg = msgItem.getChatMessage();
		// -1 means no custom colour, so system messages fall back to grey and all others to black.
		if (msgItem.getTextColor() != -1) {
			holder.nameTv.setTextColor(msgItem.getTextColor());
			holder.chatTextTv.setTextColor(msgItem.getTextColor());
		} else {
			if (Utils.isSystemMsg(msg)) {
				holder.nameTv.setTextColor(activity.getResources().getColor(
						R.color.tcy_title_grey));
				holder.chatTextTv.setTextColor(activity.getResources()
						.getColor(R.color.tcy_title_grey));
			} else {
				holder.nameTv.setTextColor(activity.getResources().getColor(
						R.color.tcy_title_black));
				holder.chatTextTv.setTextColor(activity.getResources()
						.getColor(R.color.tcy_title_black));
			}
		}
	}

	private void updateName(final ViewHolder holder, MyMsgItem msgItem) {
		ChatMessage msg = msgItem.getChatMessage();
		LogUtil.e("userName: " + chatView.getUserName(msg));
		// The ":" suffix matches the string measured in setViewMaxWidth, so the reserved width
		// fits the shown name.
		holder.nameTv.setText(chatView.getUserName(msg) + ":");
	}

	private void updateTextView(final ViewHolder holder, MyMsgItem msgItem) {
		ChatMessage msg = msgItem.getChatMessage();
		String text = ((ChatTextMessageBody) msg.getMessageBody()).getMessage();
		// The length check keeps substring from throwing on texts shorter than the marker.
		if (text.length() >= EMOTION_PREFIX.length()
				&& text.substring(0, EMOTION_PREFIX.length()).equals(
						EMOTION_PREFIX)) {
			updateEmotionView(holder, msgItem);
		} else {
			holder.chatIv.setVisibility(View.GONE);
			holder.chatTextTv.setVisibility(View.VISIBLE);
			holder.voiceRl.setVisibility(View.GONE);
			holder.reddotIv.setVisibility(View.GONE);
			holder.voiceLengthTv.setVisibility(View.GONE);
			holder.chatTextTv.setText(text);
		}
	}

	// 更新表情
	private void updateEmotionView(final ViewHolder holder, MyMsgItem msgItem) {
		// The full text, marker included, is handed to TypeAnalysisHelper to resolve the drawable.
		ChatMessage msg = msgItem.getChatMessage();
		String text = ((ChatTextMessageBody) msg.getMessageBody()).getMessage();
		holder.chatTextTv.setVisibility(View.GONE);
		holder.voiceRl.setVisibility(View.GONE);
		holder.reddotIv.setVisibility(View.GONE);
		holder.voiceLengthTv.setVisibility(View.GONE);
		holder.chatIv.setVisibility(View.VISIBLE);
		holder.chatIv.setImageDrawable(TypeAnalysisHelper.getEmotionImage(
				activity, text));
	}

	// 更新语音消息
	private void updateVoiceView(final ViewHolder holder, MyMsgItem msgItem) {
		ChatMessage msg = msgItem.getChatMessage();
		holder.chatIv.setVisibility(View.GONE);
		holder.chatTextTv.setVisibility(View.GONE);
		holder.voiceRl.setVisibility(View.VISIBLE);
		holder.voiceLengthTv.setVisibility(View.VISIBLE);
		ChatVoiceMessageBody voicebody = (ChatVoiceMessageBody) msg
				.getMessageBody();
		holder.voiceLengthTv.setText(voicebody.getLength() + "\"");
		// The cast applies to getLength before multiplying. For example, length 3 gives 3*5+40 =
		// 55dp.
		int length = (int) voicebody.getLength() * VOICE_VIEW_PER_LENGTH
				+ VOICE_VIEW_MIN_LENGTH;
		if(length > VOICE_VIEW_MAX_LENGTH){
			length = VOICE_VIEW_MAX_LENGTH;
		}
		// Converts the clamped dp width to pixels; the height wraps the content.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				Tools.dip2px(activity, length),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		holder.voiceRl.setLayoutParams(rl);
		final String voicePath = voicebody.getLocalUrl();

		// For an incoming voice still downloading, the callback only updates the message status.
		// The click handler and later binds read that status.
		if (msg.getStatus() == Status.INPROGRESS && !Utils.isMyMessage(msg)) {
			msg.setMessageStatusCallback(new VoiceFetchCallback(holder, msg));
		}
		if (msg.getStatus() == Status.FAIL && !Utils.isMyMessage(msg)) {
		}

		// 是否为未读消息
		if (!Utils.isMyMessage(msg) && !msg.getIsListened()) {
			// A red dot marks an incoming voice not yet listened to.
			holder.reddotIv.setVisibility(View.VISIBLE);
		} else {
			holder.reddotIv.setVisibility(View.GONE);
		}

		// Playback can outlive a recycled row. If this row's file is the one playing, rebinding
		// restarts the animation and points the playback listener at this holder. Any other row
		// stops an animation left over from the message the view showed before.
		if (VoiceHelper.getInstance().isPlaying()
				&& voicePath.equals(VoiceHelper.getInstance().getFilePath())) {
			showAnimation(holder);
			VoiceHelper.getInstance().setOnMusicPlayListener(
					new MusicPlayListener(holder));
		} else {
			stopAnimation(holder);
		}
	}

	/**
	 * Records the outcome of an incoming voice download on the message as FAIL or SUCCESS.
	 */
	class VoiceFetchCallback implements ChatCallBack {
		private ViewHolder holder;
		private ChatMessage msg;

		public VoiceFetchCallback(ViewHolder holder, ChatMessage msg) {
			this.holder = holder;
			this.msg = msg;
		}

		@Override
		public void onProgress(int progress, String status) {
		}

		@Override
		public void onError(int code, String error) {
			msg.setStatus(Status.FAIL);
		}

		@Override
		public void onSuccess() {
			msg.setStatus(Status.SUCCESS);
		}
	}

	// 更新图片
	private void updateImageView(final ViewHolder holder, MyMsgItem msgItem) {
		ChatMessage msg = msgItem.getChatMessage();
		holder.chatTextTv.setVisibility(View.GONE);
		holder.voiceRl.setVisibility(View.GONE);
		holder.reddotIv.setVisibility(View.GONE);
		holder.voiceLengthTv.setVisibility(View.GONE);
		holder.chatIv.setVisibility(View.VISIBLE);
		if (Utils.isMyMessage(msg)) {
			// 如果是自己的图片本地url有图片
			ImageLoader
					.getInstance()
					.displayImage(
							"file:///"
									+ ((ChatImageMessageBody) msg
											.getMessageBody()).getLocalUrl(),
							holder.chatIv);
		} else {
			// Incoming images load their thumbnail URL.
			ImageLoader.getInstance().displayImage(
					((ChatImageMessageBody) msg.getMessageBody())
							.getThumbnailUrl(), holder.chatIv);
		}
	}

	/**
	 * The two icons shown here use the same conditions as the 55dp reductions in setViewMaxWidth.
	 */
	private void updateMsgStatus(final ViewHolder holder, MyMsgItem msgItem) {
		ChatMessage msg = msgItem.getChatMessage();
		if (Utils.isMyMessage(msg) && msg.getStatus() == Status.FAIL) {
			holder.resendIv.setVisibility(View.VISIBLE);
		} else {
			holder.resendIv.setVisibility(View.GONE);
		}
		
		if(msgItem.isAnswer()){
			holder.isAnswerIv.setVisibility(View.VISIBLE);
		}else{
			holder.isAnswerIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Listeners are re-set on every bind so they capture this message and holder rather than those
	 * the recycled view first showed.
	 */
	private void setListener(final ViewHolder holder, MyMsgItem msgItem) {
		final ChatMessage msg = msgItem.getChatMessage();
		holder.voiceRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 自己发出的语音
				if (Utils.isMyMessage(msg)) {
					VoiceHelper.getInstance().playVoice(
							((ChatVoiceMessageBody) msg.getMessageBody())
									.getLocalUrl(),
							new MusicPlayListener(holder));

				} else {
					// 判断语音是否存在本地
					if (msg.getStatus() == Status.SUCCESS) {
						// Incoming voice plays only after a successful download; playing it hides
						// the dot and marks the message as listened.
						VoiceHelper.getInstance().playVoice(
								((ChatVoiceMessageBody) msg.getMessageBody())
										.getLocalUrl(),
								new MusicPlayListener(holder));
						holder.reddotIv.setVisibility(View.INVISIBLE);
						msg.setIsListened(true);
					} else {
						// A FAIL status does nothing on tap; only INPROGRESS shows the wait toast.
						if (msg.getStatus() == Status.INPROGRESS) {
							Toast.makeText(activity, "接收中，请稍后", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

			}
		});

		holder.nameTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping another user's name fills the input with "@name "; own and system
				// messages ignore the tap.
				if (!Utils.isMyMessage(msg) && !Utils.isSystemMsg(msg)) {
						chatView.setInputText("@" + chatView.getUserName(msg)
								+ " ");
				}
			}
		});

		holder.chatIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 为点击图片消息，显示大图
				if (msg.getType() == Type.IMAGE) {
					ChatImageMessageBody imagebody = (ChatImageMessageBody) msg
							.getMessageBody();
					new DialogBigImage(imagebody.getLocalUrl(),
							imagebody.getRemoteUrl(), imagebody.getSecret())
							.show();
				}
			}
		});
		
		holder.resendIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the icon at once; the next bind shows it again if the message is still
				// FAIL.
				chatView.resendMessage(msg);
				holder.resendIv.setVisibility(View.GONE);
			}
		});
		
		
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public int getCount() {
		return msgList == null ? 0 : msgList.size();
	}

	/**
	 * setVoiceImageResource installs the animation drawable first, which is what makes the cast
	 * below valid.
	 */
	private void showAnimation(ViewHolder holder) {
		setVoiceImageResource(holder);
		AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voiceIv
				.getDrawable();
		voiceAnimation.start();
	}

	private void setVoiceImageResource(ViewHolder holder) {
		setVoiceImageBackground(holder, true);
		holder.voiceIv.setImageResource(Tools.getIdByName(activity, "anim",
				"sgcsdk_voice_anim"));
	}

	/**
	 * The instanceof guard skips views that never started an animation. Stopping resets the
	 * animation to its first frame and restores the static voice background.
	 */
	private void stopAnimation(ViewHolder holder) {
		if (holder.voiceIv.getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voiceIv
					.getDrawable();
			if (voiceAnimation != null) {
				voiceAnimation.stop();
				voiceAnimation.selectDrawable(0);
			}
			setVoiceImageBackground(holder, false);
		}
	}

	/**
	 * Ties playback start and end events to one row's holder, so the right row starts and stops
	 * animating.
	 */
	class MusicPlayListener implements OnMusicPlayListener {
		ViewHolder holder;

		public MusicPlayListener(ViewHolder holder) {
			super();
			this.holder = holder;
		}

		@Override
		public void onMusicPlayStart() {
			showAnimation(holder);
		}

		@Override
		public void onMusicPlayDone() {
			stopAnimation(holder);
		}
	}

	/**
	 * Clears the background while animating so only the animation frames show; otherwise it shows
	 * the static voice image.
	 */
	private void setVoiceImageBackground(ViewHolder holder,
			boolean isstartanimation) {
		if (isstartanimation) {
			holder.voiceIv.setBackgroundResource(R.drawable.tcy_null);
		} else {
			holder.voiceIv.setBackgroundResource(R.drawable.sgcsdk_voice3);
		}
	}

	class ViewHolder {
		public TextView nameTv;
		public TextView chatTextTv;
		public RelativeLayout voiceRl;
		public ImageView voiceIv;
		public ImageView chatIv;
		public ImageView reddotIv;
		public TextView voiceLengthTv;
		public ImageView resendIv;
		public ImageView isAnswerIv;
	}

}
