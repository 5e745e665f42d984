/* Stand-in for the TCY social SDK's voice player: not the real SDK; one MediaPlayer at a time. */
package com.ct108.tcysdk.tools;

import android.media.MediaPlayer;

import com.ct108.tcysdk.listener.OnMusicPlayListener;

import java.io.IOException;

public class VoiceHelper {
	private static VoiceHelper instance;
	private MediaPlayer player;
	private String filePath;
	private OnMusicPlayListener listener;

	public static synchronized VoiceHelper getInstance() {
		if (instance == null) {
			instance = new VoiceHelper();
		}
		return instance;
	}

	/** Stops what plays (its listener hears done), then plays path; a file that fails is done at once. */
	public void playVoice(String path, OnMusicPlayListener listener) {
		stopPlayVoice();
		filePath = path;
		this.listener = listener;
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayVoice();
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
			listener.onMusicPlayStart();
		} catch (IOException e) {
			e.printStackTrace();
			stopPlayVoice();
		}
	}

	/** Ends the playback, if any, and tells the listener onMusicPlayDone. */
	public void stopPlayVoice() {
		if (player != null) {
			player.release();
			player = null;
			OnMusicPlayListener done = listener;
			listener = null;
			if (done != null) {
				done.onMusicPlayDone();
			}
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public String getFilePath() {
		return filePath;
	}

	public void setOnMusicPlayListener(OnMusicPlayListener listener) {
		this.listener = listener;
	}
}
