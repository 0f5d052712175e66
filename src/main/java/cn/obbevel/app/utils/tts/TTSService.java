/*
 * Speaks texts given to ttsPlay. The constructor configures mEngine, registers play as its
 * callback, builds a streaming mono 16-bit AudioTrack and starts a single-thread queue. ttsPlay
 * checks mOnlineCheck and queues one request per text. ttsStop swaps in a fresh queue and discards
 * audio that is still buffered.
 */
package cn.obbevel.app.utils.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.b.a.a.d;
import com.baidu.tts.b.a.a_2;
import com.baidu.tts.b.a.b.c;
import com.baidu.tts.b.a.b.f;
import com.baidu.tts.e.j;
import com.baidu.tts.k.h;
import com.baidu.tts.k.i;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Spoken prompts: each text goes, when the network allows it, through the online synthesizer, one
 * request after the other; the 16 kHz PCM segments it returns are played in order.
 */
public class TTSService {

	private static final String TAG = "TTSService";
	private static final int RATE = 16000;
	private static final String PRODUCT_ID = "1";

	private final d mEngine;
	private final c mOnlineCheck = new c();
	private final AudioTrack mTrack;
	private ExecutorService mQueue;

	public TTSService(Context context) {
		com.baidu.tts.g.b.b.f().a(context);
		f.b params = new f.b();
		params.c(PRODUCT_ID);
		params.a(com.baidu.tts.e.b.PCM);
		params.a(com.baidu.tts.e.c.PCM_16K);
		mEngine = a_2.a().a(com.baidu.tts.e.f.ONLINE);
		mEngine.b(params);
		// From here on, play receives the segments.
		mEngine.a(this::play);
		mOnlineCheck.a(() -> j.HIGH_SPEED_NETWORK);
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
		mQueue = newQueue();
	}

	public synchronized void ttsPlay(final String text) {
		if (!mOnlineCheck.a()) {
			Log.w(TAG, "not allowed online now: " + text);
			return;
		}
		// The request runs on the queue's single thread, so the texts are handled one after
		// another in the order they arrive.
		mQueue.execute(() -> {
			TtsError error = mEngine.a(new i(text));
			if (error != null) {
				Log.w(TAG, error.getMessage());
			}
		});
	}

	public synchronized void ttsStop() {
		// shutdownNow interrupts the running task, and play then drops the rest of that text's
		// segments. The new queue is ready for the next ttsPlay; both methods are synchronized, so
		// no text is handed to the queue that was shut down.
		mQueue.shutdownNow();
		mQueue = newQueue();
		// AudioTrack discards written data on flush only while the track is paused or stopped, so
		// pause comes first.
		mTrack.pause();
		mTrack.flush();
	}

	private void play(h segment) {
		if (!Thread.currentThread().isInterrupted()) {
			// play() is called before every write and does nothing while the track is already
			// playing, so playback resumes after a ttsStop.
			mTrack.play();
			mTrack.write(segment.d(), 0, segment.d().length);
		}
	}

	private static ExecutorService newQueue() {
		// Daemon threads do not keep the process alive.
		return Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task, TAG);
			thread.setDaemon(true);
			return thread;
		});
	}
}
