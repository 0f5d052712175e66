/*
 * SpeechServer reads requests by these keys, and h finds the segment index header by INDEX.
 */
package com.baidu.tts.e;

/** Stand-in for the Baidu TTS SDK's request parameters: a() is the form key, b() the long name. */
public enum g {
    INDEX("idx", "index"), SERIAL_NUMBER("sn", "serial_number"), TEXT("tex", "text"), CTP("ctp", "client_type"),
    VERSION("ver", "version"), CUID("cuid", "cuid"), TOKEN("tok", "token"), PRODUCT_ID("pid", "product_id"),
    TEXT_ENCODE("cod", "text_encode"), AUDIO_ENCODE("aue", "audio_encode"), BITRATE("rate", "bitrate"),
    SPEAKER("per", "speaker"), NUMBER("num", "number"), ENGINE("eng", "engine"), STYLE("sty", "style"),
    BACKGROUND("bgm", "background"), TERRITORY("ter", "territory"), PUNCTUATION("pun", "punctuation"),
    LANGUAGE("lan", "language"), SPEED("spd", "speed"), PITCH("pit", "pitch"), VOLUME("vol", "volume");

    private final String a;
    private final String b;

    g(String key, String name) {
        a = key;
        b = name;
    }

    public String a() {
        return a;
    }

    public String b() {
        return b;
    }
}
