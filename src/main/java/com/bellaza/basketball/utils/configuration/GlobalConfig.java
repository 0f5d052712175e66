/*
 * Keeps two app-wide settings, a shot distance starting at 4.23 and a shoot-check flag starting
 * on, in one shared instance that every caller reaches through getGlobalConfig.
 */
package com.bellaza.basketball.utils.configuration;

import android.util.Log;

public class GlobalConfig {
    private static GlobalConfig instance = null;

    private double shotDistance_M = 4.23;
    private boolean shootCheckOn = true;

    private GlobalConfig() {
    }

    /**
     * Creates the instance on the first call, and later calls return that same object, so changes
     * made through the setters are seen by every caller.
     */
    public static GlobalConfig getGlobalConfig() {
        if (instance != null) {
            return instance;
        } else {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public double getShotDistance_M() { return this.shotDistance_M; }

    public void setShotDistance_M(double shotDistance_M) {
        Log.i(this.getClass().getSimpleName(), "mShotDistance " + shotDistance_M);
        this.shotDistance_M = shotDistance_M;
    }

    private void init() {

    }

    private void release() {

    }

    public boolean isShootCheckOn() {
        return this.shootCheckOn;
    }

    public void setShootCheck(boolean shootCheck) {
        this.shootCheckOn = shootCheck;
    }

}
