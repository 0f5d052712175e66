/*
 * Marks the moment the ball leaves the hands, with spin in degrees per second, a release angle and
 * a separate device time. When one enters LogEvent's history it removes dribble entries less than
 * 70 ms before it. It is also the entry a later ShotEvent retypes as a fire event.
 */
package com.bellaza.basketball.services.basketball.basketballevent;

public class HandsOffEvent extends LogEvent {

    private static final String TAG = HandsOffEvent.class.getSimpleName();
    public static final long TYPE = newEventTypeId();
    @Override
    protected long getClassEventType() {
        return TYPE;
    }

    private int rev_DPS;
    private float handsOffAngle;
    private int handsOffFruDeviceTime_MS;

    public HandsOffEvent(int rev_DPS, float handsOffAngle, int handsOffFruDeviceTime_MS, long eventDeviceTime, boolean isDispatching) {
        super(eventDeviceTime, isDispatching);

        this.rev_DPS = rev_DPS;
        this.handsOffAngle = handsOffAngle;
        this.handsOffFruDeviceTime_MS = handsOffFruDeviceTime_MS;
    }

    /**
     * Reads slots 2 to 4 after LogEvent's 0 and 1. The angle passes through an int cast, so 37.6
     * is stored as 37.0.
     */
    public HandsOffEvent(double[] msgs) {
        super(msgs);

        rev_DPS = (int) msgs[2];
        handsOffAngle = (int) msgs[3];
        handsOffFruDeviceTime_MS = (int) msgs[4];

    }

    public float getRev_DPS() {
        return rev_DPS;
    }

    /**
     * One revolution is 360 degrees and a minute is 60 seconds, so dividing by 6 converts. For
     * example, 1800 deg/s gives 300 rpm.
     */
    public float getRev_RPM() {
        return getRev_DPS()/6f;
    }

    public int getHandsOffFruDeviceTime_MS() {
        return handsOffFruDeviceTime_MS;
    }

    public float getHandsOffAngle() {
        return handsOffAngle;
    }
}
