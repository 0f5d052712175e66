/*
 * Holds package-visible integer threshold constants from zero to twenty, in steps of five.
 */
package com.bellaza.basketball.services.basketball;

class LevelThresholds {
    static final int ZERO = 0;

    static final int FIVE = 5;

    static final int TEN = 10;

    static final int FIFTEEN = 15;

    static final int TWENTY = 20;

}
