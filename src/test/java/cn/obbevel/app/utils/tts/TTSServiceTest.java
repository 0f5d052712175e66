/*
 * Checks that TTSService plays speech fetched from a local SpeechServer only while a network is
 * active: one text is queued offline and one online, then the texts the server got and the buffers
 * written to AudioTrack are compared with what it sent.
 */
package cn.obbevel.app.utils.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.tts.standin.SpeechServer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TTSServiceTest {

	private SpeechServer server;

	@Before
	public void startServer() throws Exception {
		server = new SpeechServer(0);
		// The reported port goes into tts.port; stopServer clears it after each test.
		System.setProperty("tts.port", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("tts.port");
	}

	@Test
	public void playsSegmentsFromServerOnlyWhenOnline() throws Exception {
		List<byte[]> played = new CopyOnWriteArrayList<>();
		// The copy-on-write list lets the listener add buffers while the test thread polls its
		// size.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		TTSService tts = new TTSService(RuntimeEnvironment.getApplication());

		shadowOf(cm).setActiveNetworkInfo(null);
		tts.ttsPlay("计时开始！");
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
		tts.ttsPlay("球进了！再来一次");
		// Poll up to 10 s for two buffers; on time-out the asserts below still run and fail.
		for (long end = System.currentTimeMillis() + 10000; played.size() < 2 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}

		// the queue runs in order, so the offline text was never sent
		assertEquals(Collections.singletonList("球进了！再来一次"), server.texts);
		// The one text sent yields both buffers, matched to the server's segments in order.
		assertEquals(2, played.size());
		assertArrayEquals(server.audio.get(0), played.get(0));
		assertArrayEquals(server.audio.get(1), played.get(1));
	}
}
