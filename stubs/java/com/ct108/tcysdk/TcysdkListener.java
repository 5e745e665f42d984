/* Stand-in for the TCY social SDK's listener: not the real SDK. Codes: 1 signed in, 2 signed out,
 * 6 a new message (the ChatMessage under key "NewMessage"). */
package com.ct108.tcysdk;

import java.util.Hashtable;

public interface TcysdkListener {
	void onCallback(int retCode, String retMsg, Hashtable<String, Object> response);
}
