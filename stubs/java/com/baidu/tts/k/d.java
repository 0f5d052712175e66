package com.baidu.tts.k;

/** Stand-in for the Baidu TTS SDK's synthesizer parameters: text encoding and voice options. */
public abstract class d<T extends d<T>> implements Cloneable {
    private String a = "UTF-8";
    private String b = "ZH";
    private String c = "5";
    private String e = "5";
    private String f = "5";

    /** The encoding of the text and the request. */
    public String q() {
        return a;
    }

    /** The text encoding told to the server: the same charset. */
    public String r() {
        return a;
    }

    public String s() {
        return b;
    }

    public String t() {
        return c;
    }

    public String u() {
        return e;
    }

    public String v() {
        return f;
    }

    /** A copy for one request. */
    @SuppressWarnings("unchecked")
    public T z() {
        try {
            return (T) clone();
        } catch (CloneNotSupportedException x) {
            throw new AssertionError(x);
        }
    }
}
