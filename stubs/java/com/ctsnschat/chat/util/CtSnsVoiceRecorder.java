/* Stand-in for the ctsnschat chat client's voice recorder: not the real library. It records the
 * microphone (8000 Hz, mono, 16-bit PCM) into a WAV file and reports the sound level 0..14 to a
 * Handler as msg.what. */
package com.ctsnschat.chat.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.ctsnschat.chat.ctchatenum.ChatType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CtSnsVoiceRecorder {
	private static final int RATE = 8000;
	private static final int NO_MICROPHONE = -1011;
	private static CtSnsVoiceRecorder instance;
	private Handler handler;
	private Context context;
	private ChatType chatType;
	private AudioRecord audioRecord;
	private RandomAccessFile out;
	private Thread thread;
	private volatile boolean recording;
	private File file;
	private long startTime;
	private int voiceLength;

	/** One recorder for the process; each call sets the handler it reports the level to. */
	public static synchronized CtSnsVoiceRecorder getInstance(Handler handler) {
		if (instance == null) {
			instance = new CtSnsVoiceRecorder();
		}
		instance.handler = handler;
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	/**
	 * A microphone that cannot be opened is not an exception: the recording is then empty and
	 * getVoiceLength() gives -1011. A file that cannot be made throws.
	 */
	public void startRecording() throws IOException {
		stopRecoding();
		file = null;
		int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 3200);
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("AudioRecord not initialized");
			}
			audioRecord.startRecording();
		} catch (Exception e) {
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			voiceLength = NO_MICROPHONE;
			return;
		}
		voiceLength = 0;
		file = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".wav");
		out = new RandomAccessFile(file, "rw");
		out.write(new byte[44]);
		startTime = System.currentTimeMillis();
		recording = true;
		final AudioRecord rec = audioRecord;
		final RandomAccessFile wav = out;
		final Handler levelHandler = handler;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(rec, wav, levelHandler);
			}
		});
		thread.start();
	}

	/**
	 * Runs on the recording thread. AudioRecord.read() may return at once (it does under
	 * Robolectric), so the loop keeps to real time: n samples are not read before start + n/8000 s.
	 */
	private void record(AudioRecord rec, RandomAccessFile out, Handler handler) {
		short[] buf = new short[800];
		byte[] bytes = new byte[buf.length * 2];
		long samples = 0;
		long lastLevel = 0;
		int max = 0;
		try {
			while (recording) {
				int n = rec.read(buf, 0, buf.length);
				if (n < 0) {
					break;
				}
				for (int i = 0; i < n; i++) {
					bytes[2 * i] = (byte) buf[i];
					bytes[2 * i + 1] = (byte) (buf[i] >> 8);
					max = Math.max(max, Math.abs(buf[i]));
				}
				out.write(bytes, 0, n * 2);
				samples += n;
				long now = System.currentTimeMillis();
				if (now - lastLevel >= 100) {
					lastLevel = now;
					handler.sendEmptyMessage(Math.min(14, max * 15 / 32768));
					max = 0;
				}
				long wait = startTime + samples * 1000 / RATE - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}

	/** Stops the recording, if one runs, and finishes the WAV header. */
	public void stopRecoding() {
		if (!recording) {
			return;
		}
		recording = false;
		voiceLength = (int) ((System.currentTimeMillis() - startTime) / 1000);
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		try {
			int dataLength = (int) out.length() - 44;
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
			header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
			header.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
			header.put("data".getBytes()).putInt(dataLength);
			out.seek(0);
			out.write(header.array());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Whole seconds of the last recording; 0 under a second; -1011 when the microphone failed. */
	public int getVoiceLength() {
		return voiceLength;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	public void discardRecording() {
		stopRecoding();
		if (file != null) {
			file.delete();
		}
	}
}
