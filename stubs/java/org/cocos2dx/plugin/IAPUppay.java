/* Stand-in for the game's UnionPay plugin IAPUppay: not the real plugin; it logs the result it
 * would hand to the game. */
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPUppay {

	public static void payResult(int code, String msg) {
		Log.i("IAPUppay", "payResult " + code + " " + msg);
	}
}
