/*
 * Performs online synthesis synchronously on the calling thread. a(i) runs a SynthesisCall, which
 * posts segment 1 through a SegmentRequest. Its callback passes each successful response to the
 * inherited a(response) and, while the response's b() is non-negative, posts the next index from
 * inside the callback, all under one session id. A failure status, a failed token lookup or the
 * callback's b() stores an error, which a(i) returns; null means success. a(params) must come
 * first, since every SegmentRequest reads the params field.
 */
package com.baidu.tts.b.a.b;

import android.text.TextUtils;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.e.l;
import com.baidu.tts.e.m;
import com.baidu.tts.e.o;
import com.baidu.tts.e.p;
import com.baidu.tts.k.i;
import com.baidu.tts.loopj.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 在线合成引擎的合成操作
 */
public class f extends com.baidu.tts.b.a.b.a {

    /**
     * Holds one request's session id and the error the callback writes; a() returns that field
     * once the chain of segment requests has finished.
     */
    private class SynthesisCall implements Callable {
        private h.a callback;
        private TtsError error;
        private i request;
        private String sessionId;
        /**
         * Starts at 1 because buildRequestEntity adds the text and settings only for index 1.
         */
        private int firstIndex;

        public SynthesisCall(i request) {
            this.request = request;
            this.sessionId = com.baidu.tts.o.a.a();
            firstIndex = 1;
        }

        public TtsError a() throws Exception {
            callback = new h.a() {
                @Override
                public void a(com.baidu.tts.k.h response) {
                    response.a(SynthesisCall.this.request);
                    // A status of 0 counts as success. Any other value records response.f() and
                    // stops the chain, since nothing further is requested.
                    if (response.a() == 0) {
                        f.this.a(response);

                        // Example: b() returning 1 leads to a request for index 2; a negative
                        // value ends the chain and clears error to null.
                        int nextIndex = response.b();
                        if (nextIndex < 0) {
                            // all segments were finished
                            SynthesisCall.this.error = null;
                        } else {
                            f.this.requestNextSegment(nextIndex, SynthesisCall.this.sessionId, SynthesisCall.this.request, SynthesisCall.this.callback);
                        }

                    } else {
                        SynthesisCall.this.error = response.f();
                    }
                }

                @Override
                public void b(com.baidu.tts.k.h response) {
                    // Also reached from SegmentRequest when no token can be obtained, so that
                    // error surfaces from a().
                    SynthesisCall.this.error = response.f();
                }
            };
            // Everything runs synchronously, so error is settled by the time this returns. If the
            // thread is already interrupted, nothing is sent and null is returned.
            f.this.requestSegment(firstIndex, sessionId, request, callback);
            return error;
        }

        @Override
        public Object call() throws Exception {
            return a();
        }
    }

    /**
     * Builds and posts one segment; requestSegment calls run() directly, so it never starts its
     * own thread.
     */
    private class SegmentRequest implements Runnable {

        private b params;
        private h.a callback;
        private String sessionId;
        private i request;
        private int requestIndex;

        public SegmentRequest(int requestIndex, String sessionId, i request, b params,
                h.a callback) {
            this.requestIndex = requestIndex;
            this.sessionId = sessionId;
            this.request = request;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {

            b params = this.params.z();
            HttpEntity requestEntity = null;
            try {
                requestEntity = f.this.buildRequestEntity(requestIndex, sessionId, request, params);
            } catch (com.baidu.tts.n.a e) {
                TtsError error = com.baidu.tts.g.a.c.a().b(o.ONLINE_TOKEN_IS_NULL);
                com.baidu.tts.k.h synthesisError = com.baidu.tts.k.h.b(request);
                synthesisError.a(error);
                this.callback.b(synthesisError);
                return;
            }
            SyncHttpClient client = new SyncHttpClient();
            // The retry count, timeout and connect timeout come from the b settings: 5, 1500 and
            // m.DEFAULT.b() unless changed.
            client.setMaxRetriesAndTimeout(params.n(), params.o());
            client.setTimeout(params.p());
            h responseHandler = new h();
            responseHandler.a(callback);
            responseHandler.a(params);
            try {
                // Checked again after building the entity, which may involve an authorization
                // lookup, so an interrupt arriving meanwhile still prevents the post.
                if (!Thread.currentThread().isInterrupted()) {
                    client.post(null, p.TTS_SERVER.a(), requestEntity, null, responseHandler);
                }

            } catch (Exception e) {
                // Exceptions from the post are only logged here and do not reach the callback from
                // this point.
                LoggerProxy.e("OnlineSynthesizer", "loopj exception = " + e.getMessage());
            }
        }
    }

    /**
     * Set by a(params) and handed to every SegmentRequest. If never set, this.params.z() in run()
     * throws NullPointerException, which a(i) reports as ONLINE_ENGINE_CALL_EXCEPTION.
     */
    private b params;

    private void requestNextSegment(int index, String sessionId, i request, h.a callback) {
        // Adds one to the index taken from the response, so b() returning 3 requests segment 4.
        requestSegment(index + 1, sessionId, request, callback);
    }

    private void requestSegment(int index, String sessionId, i request, h.a callback) {
        // Once the thread is interrupted no further segment is posted, and the chain ends with
        // whatever error is stored.
        if (Thread.currentThread().isInterrupted()) {
            // 线程已被中断，直接退出
            return;
        } else {
            // 在当前线程中直接执行
            SegmentRequest synthesisRunnable = new SegmentRequest(index, sessionId, request, params, callback);
            synthesisRunnable.run();
        }
    }

    /**
     * Every request carries its index and session id. Only index 1 adds the text, ctp, cuid,
     * version and, when params is non-null, the credential and voice settings, so later segments
     * send just these two fields.
     */
    private HttpEntity buildRequestEntity(int index, String sessionId, i request, b params)
            throws com.baidu.tts.n.a {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.INDEX.a(), String.valueOf(index)));
        formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.SERIAL_NUMBER.a(), sessionId));

        HttpEntity result = null;
        // useEncoding is read only after request.c(params.q()) and is the charset for both
        // URLEncoder and the form entity, so this order must stay.
        request.c(params.q());
        String useEncoding = request.d();

        if (index == 1) {
            try {
                // The text is URL-encoded here and UrlEncodedFormEntity encodes every value again,
                // so in the body it appears encoded twice.
                String encodedText = URLEncoder.encode(request.c(), useEncoding);

                formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.TEXT.a(), encodedText));
                com.baidu.tts.g.b.b sdkEnvironment = com.baidu.tts.g.b.b.f();
                String ctp = sdkEnvironment.a(com.baidu.tts.e.g.CTP.a());
                String version = sdkEnvironment.a(com.baidu.tts.e.g.VERSION.a());
                formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.CTP.a(), ctp));
                String cuid = sdkEnvironment.i();
                if (cuid != null) {
                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.CUID.a(), cuid));
                }
                formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.VERSION.a(), version));

                if (params != null) {
                    String productId = params.e();
                    // An empty or null product id means a token is fetched instead; if
                    // authorization fails, the thrown exception aborts the whole segment.
                    if (TextUtils.isEmpty(productId) == true) {
                        AuthInfo authInfo = com.baidu.tts.answer.auth.a.g().a(params);
                        if (authInfo.isSuccess() == false) {
                            throw new com.baidu.tts.n.a();
                        }
                        String token = authInfo.getOnlineAuthBean().b();

                        formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.TOKEN.a(), token));
                    } else {
                        // 传商用id
                        formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.PRODUCT_ID.a(), productId));
                    }
                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.TEXT_ENCODE.a(), params.r()));

                    formParams
                            .add(new BasicNameValuePair(com.baidu.tts.e.g.AUDIO_ENCODE.a(), params.d()));

                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.BITRATE.a(), params.f()));

                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.SPEAKER.a(), params.g()));

                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.NUMBER.a(), params.h()));

                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.ENGINE.a(), params.i()));

                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.STYLE.a(), params.j()));
                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.BACKGROUND.a(), params.k()));
                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.TERRITORY.a(), params.l()));
                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.PUNCTUATION.a(), params.m()));

                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.LANGUAGE.a(), params.s()));
                    final String speed = params.t();
                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.SPEED.a(), speed));
                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.PITCH.a(), params.u()));
                    formParams.add(new BasicNameValuePair(com.baidu.tts.e.g.VOLUME.a(), params.v()));

                }
            } catch (UnsupportedEncodingException e) {
                // On an unsupported encoding nothing after the index and session id is added, and
                // the same encoding is then tried again for the form entity below.
                e.printStackTrace();
            }
        }

        try {
            StringBuffer sbText = new StringBuffer();
            // Logs each pair as name=value, with a comma after each.
            for (NameValuePair each : formParams) {
                sbText.append(each.getName()).append("=");
                // 令牌不写入日志
                if (com.baidu.tts.e.g.TOKEN.a().equals(each.getName())) {
                    sbText.append("***");
                } else {
                    sbText.append(each.getValue());
                }
                sbText.append(",");
            }
            LoggerProxy.d("OnlineSynthesizer", "request params: " + sbText);
            // If the charset is unsupported here, null is returned as the entity.
            result = new UrlEncodedFormEntity(formParams, useEncoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The audio, text and progress overloads all throw; only a(params) and a(i) are usable on this
     * class.
     */
    @Override
    public int a(com.baidu.tts.k.e audio) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int b(com.baidu.tts.k.e audio) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int a(com.baidu.tts.k.g text) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <OnlineSynthesizerParams> void a(OnlineSynthesizerParams params) {
        // The argument is cast to b, so passing any other type throws ClassCastException here.
        this.params = (b) params;
    }

    /**
     * Returns null on success. Any exception thrown along the synchronous chain, such as one from
     * a missing params field, is turned into ONLINE_ENGINE_CALL_EXCEPTION.
     */
    @Override
    public TtsError a(final i request) {
        TtsError ttsError = null;
        try {
            SynthesisCall synthesisCall = new SynthesisCall(request);
            ttsError = synthesisCall.a();
        } catch (Exception e) {
            ttsError = com.baidu.tts.g.a.c.a().a(o.ONLINE_ENGINE_CALL_EXCEPTION, e);
        }
        return ttsError;
    }

    @Override
    public int a(com.baidu.tts.k.f progress) {
        throw new UnsupportedOperationException();
    }

    /**
     * 线上合成的参数类
     *
     */
    public static class b extends com.baidu.tts.k.d<b> {

        /**
         * Built once when the class loads and holds just SPEED.b().
         */
        private static Set<String> p;

        private String extra;

        private String sourceLabel;

        private com.baidu.tts.e.b audioEncode;

        private String productId;

        private com.baidu.tts.e.c bitrate;

        private l speaker;

        private String number;

        private String engine;

        private String style;

        private String background;

        private String territory;

        // 是否朗读标点符号
        private String punctuation;

        private int retryCount;

        private int timeoutMillis;

        private int connectTimeoutMillis;

        static {
            p = new HashSet<String>();
            p.add(com.baidu.tts.e.g.SPEED.b());
        }

        {
            // 默认值赋值
            audioEncode = com.baidu.tts.e.b.AMR;

            bitrate = com.baidu.tts.e.c.AMR_15K85;

            speaker = l.FEMALE;

            // These run before any constructor body, so a new b sends AMR at AMR_15K85 with the
            // FEMALE speaker and retries five times unless setters change them.
            retryCount = 5;
            timeoutMillis = 1500;
            connectTimeoutMillis = m.DEFAULT.b();
        }

        public String a() {
            return extra;
        }

        public void a(String extra) {
            this.extra = extra;
        }

        public String b() {
            return sourceLabel;
        }

        public void b(String sourceLabel) {
            this.sourceLabel = sourceLabel;
        }

        public com.baidu.tts.e.b c() {
            return audioEncode;
        }

        /**
         * d(), f() and g() dereference their enum fields, so setting any of them to null makes
         * building the first request throw NullPointerException.
         */
        public String d() {
            return this.audioEncode.a();
        }

        public void a(com.baidu.tts.e.b audioEncode) {
            this.audioEncode = audioEncode;
        }

        public String e() {
            return productId;
        }

        public void c(String productId) {
            this.productId = productId;
        }

        public String f() {
            return this.bitrate.a();
        }

        public void a(com.baidu.tts.e.c bitrate) {
            this.bitrate = bitrate;
        }

        public String g() {
            return this.speaker.a();
        }

        public void a(l speaker) {
            this.speaker = speaker;
        }

        public String h() {
            return number;
        }

        public String i() {
            return engine;
        }

        public String j() {
            return style;
        }

        public void d(String style) {
            this.style = style;
        }

        public String k() {
            return background;
        }

        public void e(String background) {
            this.background = background;
        }

        public String l() {
            return territory;
        }

        public void f(String territory) {
            this.territory = territory;
        }

        public String m() {
            return punctuation;
        }

        public void g(String punctuation) {
            this.punctuation = punctuation;
        }

        public int n() {
            return retryCount;
        }

        /**
         * Setters are overloads told apart only by argument type. a(int), b(int) and c(int) set
         * the retry count, timeout and connect timeout, which n(), o() and p() read back, while
         * a(String), b(String) and c(String) set extra, source label and product id.
         */
        public void a(int retryCount) {
            this.retryCount = retryCount;
        }

        public int o() {
            return timeoutMillis;
        }

        public void b(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }

        public int p() {
            return connectTimeoutMillis;
        }

        public void c(int connectTimeoutMillis) {
            this.connectTimeoutMillis = connectTimeoutMillis;
        }
    }

}
