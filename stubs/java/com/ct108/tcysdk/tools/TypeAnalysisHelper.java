/* Stand-in for the TCY social SDK's message-type helper: not the real SDK. */
package com.ct108.tcysdk.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ctsnschat.chat.model.ChatMessage;

public class TypeAnalysisHelper {
	private static final String EMOTION_PREFIX = "[tcysdk_emotion]";

	/** text is "[tcysdk_emotion]" and a drawable's name; null when no such drawable exists. */
	public static Drawable getEmotionImage(Context context, String text) {
		int id = Tools.getIdByName(context, "drawable", text.substring(EMOTION_PREFIX.length()));
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	public static boolean isAdmainMessage(ChatMessage msg) {
		return "admin".equals(msg.getFrom());
	}
}
