package com.ct108.socialGameChatSdk.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ct108.socialGameChatSdk.MyMsgItem;

import java.util.List;

/**
 * The chat with a text input, opened over the chat panel while typing. It opens with the panel's
 * input text, sends through the panel, and hands its text back when it closes.
 */
public class ChatEditDialog extends Dialog {
	private ChatView chatView;
	private MessageAdapter adapter;
	private EditText inputEt;

	public ChatEditDialog(ChatView chatView) {
		super(chatView.getActivity());
		this.chatView = chatView;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		ListView listView = new ListView(getContext());
		adapter = new MessageAdapter(chatView, chatView.getActivity());
		listView.setAdapter(adapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(getContext());
		inputEt = new EditText(getContext());
		inputEt.setInputType(InputType.TYPE_CLASS_TEXT);
		inputEt.setImeOptions(EditorInfo.IME_ACTION_SEND);
		inputEt.setTextColor(Color.BLACK);
		inputEt.setHintTextColor(Color.GRAY);
		inputEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					send();
					return true;
				}
				return false;
			}
		});
		bar.addView(inputEt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button sendBtn = new Button(getContext());
		sendBtn.setText("发送");
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		bar.addView(sendBtn);
		root.addView(bar);
		setContentView(root);
	}

	private void send() {
		// Trimmed like the panel's IME send, so blank input is not sent.
		chatView.onBtnSendClicked(inputEt.getText().toString().trim());
		inputEt.setText("");
	}

	@Override
	public void show() {
		String text = chatView.getInputText();
		inputEt.setText(text);
		inputEt.setSelection(text.length());
		super.show();
	}

	@Override
	public void dismiss() {
		chatView.setInputTextFromDialog(inputEt.getText().toString());
		super.dismiss();
	}

	public void setMsgList(List<MyMsgItem> list) {
		adapter.setMsgList(list);
	}

	public void updateMsg() {
		adapter.notifyDataSetChanged();
	}

	public void setInputHintText(CharSequence text) {
		inputEt.setHint(text);
	}

	public void setWidthAndHeight(int width, int height) {
		getWindow().setLayout(width, height);
	}
}
