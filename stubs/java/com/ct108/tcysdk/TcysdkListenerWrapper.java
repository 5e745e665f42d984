/* Stand-in for the TCY social SDK's listener hub: not the real SDK; hands each call to every
 * listener added. */
package com.ct108.tcysdk;

import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;

public class TcysdkListenerWrapper implements TcysdkListener {
	private static TcysdkListenerWrapper instance;
	// Iterating walks a snapshot, so a listener may add or remove listeners while called.
	private CopyOnWriteArrayList<TcysdkListener> listeners = new CopyOnWriteArrayList<TcysdkListener>();

	public static synchronized TcysdkListenerWrapper getInstance() {
		if (instance == null) {
			instance = new TcysdkListenerWrapper();
		}
		return instance;
	}

	public void addListener(TcysdkListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(TcysdkListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onCallback(int retCode, String retMsg, Hashtable<String, Object> response) {
		for (TcysdkListener listener : listeners) {
			listener.onCallback(retCode, retMsg, response);
		}
	}
}
