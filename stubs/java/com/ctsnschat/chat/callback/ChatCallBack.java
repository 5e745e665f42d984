/* Stand-in for the ctsnschat chat client's ChatCallBack: not the real library; the result of a chat call. */
package com.ctsnschat.chat.callback;

public interface ChatCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
