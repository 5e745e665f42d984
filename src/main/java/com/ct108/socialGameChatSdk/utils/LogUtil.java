package com.ct108.socialGameChatSdk.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "SocialGameChatSdk";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
