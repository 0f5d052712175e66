/*
 * Flight-end event for a catch. It adds a dispatch delay, a catch-type code and a spin rate to the
 * parent's measurements, and derives flying time from the two inherited device times. Its type id
 * is special to LogEvent's history, where a new catch drops every dribble entry sitting at the
 * tail.
 */
package com.bellaza.basketball.services.basketball.basketballevent;

public class CatchBallEvent extends BallInAirEndEvent {

    public static final long TYPE = newEventTypeId();

    @Override
    protected long getClassEventType() {
        return TYPE;
    }

    /**
     * Codes matched against catchType by the three is...Catch methods. The int is widened to float
     * for the comparison, so only exact whole values match.
     */
    static final int AIR_CATCH = 1;
    static final int AIR_PASS_CATCH = 2;
    static final int DRIBBLE_CATCH = 3;


    private float dispatchDelayTime_MS;

    private float catchType;

    private int revRpm;

    /**
     * Only the dispatch delay is set here. catchType and revRpm stay 0, so all three is...Catch
     * checks return false for events built this way.
     */
    public CatchBallEvent(double sumForceZ, double sumForceZ_InMPS2, double sumForceXYSum, double sumForceXYSum_InMPS2, double sumForceXYZSum, double sumForceXYZSum_InMPS2, double backSpinAxisAngle, double rotationRadLength, long ballInAirEndDeviceTime, long releaseFinishDeviceTime, int shotAngleByForce_Degree, int scoreState, long eventDeviceTime, boolean isDispatching, float dispatchDelayTime_MS) {
        super(sumForceZ, sumForceZ_InMPS2, sumForceXYSum, sumForceXYSum_InMPS2, sumForceXYZSum, sumForceXYZSum_InMPS2, backSpinAxisAngle, rotationRadLength, ballInAirEndDeviceTime, releaseFinishDeviceTime, shotAngleByForce_Degree, scoreState, eventDeviceTime, isDispatching);
        this.dispatchDelayTime_MS = dispatchDelayTime_MS;
    }

    /**
     * Reads slots 14 to 16 after the parent's 3 to 13. The catch type is cut to int before it is
     * stored as float, so 2.6 becomes 2.0 and counts as AIR_PASS_CATCH.
     */
    public CatchBallEvent(double[] msgs) {
        super(msgs);

        dispatchDelayTime_MS = (float) msgs[14];
        catchType = (int) msgs[15];
        revRpm = (int) msgs[16];

    }

    public float getDispatchDelayTime_MS() {
        return dispatchDelayTime_MS;
    }

    public float getCatchType() {
        return catchType;
    }

    public boolean isAirCatch(){
        return catchType == AIR_CATCH;
    }

    public int getRevRpm() {
        return revRpm;
    }

    /**
     * Difference of the two inherited device times, in their unit: ending at 1800 after a release
     * finish at 1200 gives 600.
     */
    public long getFlyingTime() {
        return ballInAirEndDeviceTime - releaseFinishDeviceTime;
    }

    public boolean isAirPassCatch() {
        return catchType== AIR_PASS_CATCH;
    }

    public boolean isDribbleCatch() {
        return catchType == DRIBBLE_CATCH;
    }
}
