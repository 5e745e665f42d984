package com.ct108.socialGameChatSdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ct108.socialGameChatSdk.R;
import com.ct108.socialGameChatSdk.utils.Utils;
import com.ct108.tcysdk.tools.Tools;

import java.io.File;

/**
 * The panels above the foot bar: the extra panel (album, camera) and the emotion panel. One shows
 * at a time.
 */
public class ChatFootBar {
	private static final String EMOTION_PREFIX = "[tcysdk_emotion]";
	private ChatView chatView;
	private Activity activity;
	private View footExtra;
	private View emotionBar;
	private File cameraFile;

	public ChatFootBar(ChatView chatView, Activity activity) {
		this.chatView = chatView;
		this.activity = activity;
		footExtra = chatView.findViewById(R.id.footExtra);
		emotionBar = chatView.findViewById(R.id.emotionBar);
		initEmotions((LinearLayout) emotionBar);
	}

	/** One image per name of sgcsdk_emotion_names; a tap sends it. */
	private void initEmotions(LinearLayout bar) {
		int size = Utils.dip2px(activity, 40);
		for (final String name : activity.getResources().getStringArray(R.array.sgcsdk_emotion_names)) {
			ImageView iv = new ImageView(activity);
			iv.setImageResource(Tools.getIdByName(activity, "drawable", name));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 4;
			bar.addView(iv, params);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatView.sendTextMessage(EMOTION_PREFIX + name);
				}
			});
		}
	}

	public void showFootExtraView() {
		hideEmotionExtraView();
		footExtra.setVisibility(View.VISIBLE);
	}

	public void hideFootExtraView() {
		footExtra.setVisibility(View.GONE);
	}

	public boolean getIsFootExtraShowing() {
		return footExtra.getVisibility() == View.VISIBLE;
	}

	public void showEmotionExtraView() {
		hideFootExtraView();
		emotionBar.setVisibility(View.VISIBLE);
		chatView.setBtnEmotionBackgroundKeyboard();
	}

	public void hideEmotionExtraView() {
		emotionBar.setVisibility(View.GONE);
		chatView.setBtnEmotionBackgroundEmotion();
	}

	public boolean getIsEmotionExtraShowing() {
		return emotionBar.getVisibility() == View.VISIBLE;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.local) {
			// 相册
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intent, 104);
		} else if (id == R.id.camera) {
			// 拍照
			cameraFile = new File(activity.getFilesDir(), System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			activity.startActivityForResult(intent, 103);
		}
		hideFootExtraView();
	}

	public File getCameraFile() {
		return cameraFile;
	}
}
