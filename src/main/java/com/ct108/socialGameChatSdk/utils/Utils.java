package com.ct108.socialGameChatSdk.utils;

import android.content.Context;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.tools.Tools;
import com.ct108.tcysdk.tools.TypeAnalysisHelper;
import com.ctsnschat.chat.model.ChatMessage;

public class Utils {

	/** The sender is the signed-in user. */
	public static boolean isMyMessage(ChatMessage msg) {
		return String.valueOf(GlobalData.getInstance().getUserBasicInfo().getUserID()).equals(msg.getFrom());
	}

	/** The sender is the system ("-10000") or the admin. */
	public static boolean isSystemMsg(ChatMessage msg) {
		return "-10000".equals(msg.getFrom()) || TypeAnalysisHelper.isAdmainMessage(msg);
	}

	public static int dip2px(Context context, float dpValue) {
		return Tools.dip2px(context, dpValue);
	}
}
