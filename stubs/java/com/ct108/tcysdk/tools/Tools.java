/* Stand-in for the TCY social SDK's small helpers: not the real SDK. */
package com.ct108.tcysdk.tools;

import android.content.Context;

public class Tools {
	public static boolean isStringEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** A resource id looked up by type ("id", "drawable", "anim", ...) and name; 0 if none. */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
