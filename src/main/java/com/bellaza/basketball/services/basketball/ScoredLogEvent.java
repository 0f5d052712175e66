/*
 * Wraps one immutable int value, beside a nested class of named integer codes. The value is never
 * checked against those codes here.
 */
package com.bellaza.basketball.services.basketball;

@SuppressWarnings("ALL")
class ScoredLogEvent {

    private final int value;

    int getValue() {
        return value;
    }

    ScoredLogEvent(int value) {
        this.value = value;
    }

    /**
     * Codes is an inner class, but its fields are compile-time constants, so they can be read
     * without any instance.
     */
    class Codes {

        public static final int CODE_1 = 1;

        public static final int CODE_7 = 7;

        public static final int CODE_10 = 10;

        public static final int CODE_17 = 17;

        public static final int CODE_101 = 101;

        public static final int CODE_102 = 102;
    }

}
