/*
 * Drives the recording indicator inside a host layout: it switches between a recording panel and
 * an error panel, and shows exactly one of six loudness images. The error panel hides itself 500ms
 * after it is shown.
 */
package com.ct108.socialGameChatSdk.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ct108.socialGameChatSdk.R;
import com.ct108.tcysdk.dialog.base.DialogBase;

public class RecordVoiceView extends DialogBase {

	private View mainLayout;
	/**
	 * The last loudness level shown, starting at 5, so a first refresh with 5 redraws nothing.
	 */
	private int num;
	private View record_error;
	private View recording;
	private ImageView[] londness = new ImageView[6];

	public RecordVoiceView(RelativeLayout mainLayout) {
		this.mainLayout = mainLayout;
		init();
	}

	private void init() {
		record_error = mainLayout.findViewById(R.id.sgcsdk_record_error);
		recording = mainLayout.findViewById(R.id.sgcsdk_recording);
		// The images are found by the names sgcsdk_record0 to sgcsdk_record5, one for each level.
		for (int i = 0; i < 6; i++) {
			londness[i] = (ImageView) findViewByName(mainLayout, "sgcsdk_record" + i);
		}
		num = 5;
	}

	public void showRecordErrorDialog() {
		recording.setVisibility(View.GONE);
		record_error.setVisibility(View.VISIBLE);
		// new Handler() binds to the calling thread's Looper, so this method needs a Looper thread
		// such as the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				 record_error.setVisibility(View.GONE);
			}
		}, 500);
	}

	public void showDialogRecordingDialog() {
		record_error.setVisibility(View.GONE);
		recording.setVisibility(View.VISIBLE);
	}

	public void hideDialogRecordingDialog() {
		recording.setVisibility(View.GONE);
	}

	public void refreshLondness(int num) {
		// Levels above 5 are clamped, so 8 shows only image 5; a negative level hides all six.
		if (num >= 5) {
			num = 5;
		}
		// Skips the loop when the level is unchanged.
		if (this.num != num) {
			for (int i = 0; i < londness.length; i++) {
				if (num == i) {
					londness[i].setVisibility(View.VISIBLE);
				} else {
					londness[i].setVisibility(View.INVISIBLE);
				}
			}
			this.num = num;
		}
	}

	public void backToLastDialog() {

	}

}
