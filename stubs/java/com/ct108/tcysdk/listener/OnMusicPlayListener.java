/* Stand-in for the TCY social SDK's playback listener: not the real SDK. */
package com.ct108.tcysdk.listener;

public interface OnMusicPlayListener {
	void onMusicPlayStart();

	void onMusicPlayDone();
}
