/*
 * Index 1 opens a session: it needs text plus a product id or token, and the text is stored under
 * the serial number; later indexes read that session, which is dropped after its last segment. 10
 * characters, for example, make 3 segments of 4, 4 and 2 characters, 2560, 2560 and 1280 samples,
 * and the third reply carries idx -3.
 */
package com.baidu.tts.standin;

import com.baidu.tts.e.g;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the online speech server that com.baidu.tts.b.a.b.f posts to (no speech synthesis): the
 * text is cut into segments of 4 characters; each posted index is answered with a short 16 kHz 16-bit
 * mono PCM tone ("audio/pcm") and, in the header "idx", that index, negative for the last segment.
 */
public class SpeechServer {
    private static final int CHARS = 4;
    private static final int SAMPLES_PER_CHAR = 640;

    /** The texts received and the audio answered, in order. */
    public final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
    public final List<byte[]> audio = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    public SpeechServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String sn = form.get(g.SERIAL_NUMBER.a());
        int index = Integer.parseInt(form.get(g.INDEX.a()));
        if (index == 1) {
            String text = form.get(g.TEXT.a());
            if (text == null || form.get(g.PRODUCT_ID.a()) == null && form.get(g.TOKEN.a()) == null) {
                reply(exchange, 400, "text/plain", "text and product id or token required".getBytes("UTF-8"));
                return;
            }
            text = URLDecoder.decode(text, form.get(g.TEXT_ENCODE.a()));
            texts.add(text);
            sessions.put(sn, text);
        }
        String text = sn == null ? null : sessions.get(sn);
        int count = text == null ? 0 : Math.max(1, (text.length() + CHARS - 1) / CHARS);
        if (index < 1 || index > count) {
            reply(exchange, 400, "text/plain", "unknown session or index".getBytes("UTF-8"));
            return;
        }
        if (index == count) {
            sessions.remove(sn);
        }
        byte[] pcm = tone(Math.min(CHARS, text.length() - (index - 1) * CHARS) * SAMPLES_PER_CHAR);
        audio.add(pcm);
        exchange.getResponseHeaders().set(g.INDEX.a(), String.valueOf(index < count ? index : -index));
        reply(exchange, 200, "audio/pcm", pcm);
    }

    private static byte[] tone(int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int n = 0; n < samples; n++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000));
            pcm[2 * n] = (byte) v;
            pcm[2 * n + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
