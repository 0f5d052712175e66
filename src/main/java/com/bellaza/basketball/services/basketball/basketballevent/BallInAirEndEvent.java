/*
 * Carries the measurements taken when a ball's flight ends: force sums along Z, in the XY plane
 * and over XYZ (each also in a second unit), backspin axis angle, rotation length, a shot angle
 * and two device times. Values come either as constructor arguments or from a flat double array
 * whose layout continues from the superclass's slots. ShotEvent and CatchBallEvent extend this
 * layout from index 14. CatchBallEvent also reads the release-finish and air-end times to derive a
 * flight duration.
 */
package com.bellaza.basketball.services.basketball.basketballevent;

public class BallInAirEndEvent extends ScoredLogEvent {

    private static final String TAG = BallInAirEndEvent.class.getSimpleName();
    /**
     * Generated once when the class loads. LogEvent's constructor reads it through
     * getClassEventType to stamp each instance. The history rules in LogEvent check the subclass
     * ids, never this one.
     */
    public static final long TYPE = newEventTypeId();
    @Override
    protected long getClassEventType() {
        return TYPE;
    }

    protected double sumForceZ;
    protected double sumForceZ_InMPS2;
    protected double sumForceXYSum;
    protected double sumForceXYSum_InMPS2;
    protected double sumForceXYZSum;
    protected double sumForceXYZSum_InMPS2;
    protected double backSpinAxisAngle;
    protected double rotationRadLength;
    protected long ballInAirEndDeviceTime;
    protected long releaseFinishDeviceTime;

    protected int shotAngleByForce_Degree;

    /**
     * Every LogEvent constructor a subclass can reach calls setDispatching, which copies type and
     * time into the shared history. So the history entry exists before the fields below are
     * assigned. It keeps none of them, so their order does not matter.
     */
    public BallInAirEndEvent(double sumForceZ, double sumForceZ_InMPS2, double sumForceXYSum, double sumForceXYSum_InMPS2, double sumForceXYZSum, double sumForceXYZSum_InMPS2, double backSpinAxisAngle, double rotationRadLength, long ballInAirEndDeviceTime, long releaseFinishDeviceTime, int shotAngleByForce_Degree, int scoreState, long eventDeviceTime, boolean isDispatching) {
        super(scoreState, eventDeviceTime, isDispatching);

        this.sumForceZ = sumForceZ;
        this.sumForceZ_InMPS2 = sumForceZ_InMPS2;
        this.sumForceXYSum = sumForceXYSum;
        this.sumForceXYSum_InMPS2 = sumForceXYSum_InMPS2;
        this.sumForceXYZSum = sumForceXYZSum;
        this.sumForceXYZSum_InMPS2 = sumForceXYZSum_InMPS2;
        this.backSpinAxisAngle = backSpinAxisAngle;
        this.rotationRadLength = rotationRadLength;
        this.ballInAirEndDeviceTime = ballInAirEndDeviceTime;
        this.releaseFinishDeviceTime = releaseFinishDeviceTime;

        this.shotAngleByForce_Degree = shotAngleByForce_Degree;
    }

    /**
     * Reads slots 3 through 13; lower slots are left to the super constructor. Casts to long and
     * int drop the fraction toward zero, so 12.9 in slot 13 gives a shot angle of 12.
     */
    public BallInAirEndEvent(double[] msgs) {
        super(msgs);

        sumForceZ = msgs[3];
        sumForceZ_InMPS2 = msgs[4];
        sumForceXYSum = msgs[5];
        sumForceXYSum_InMPS2 = msgs[6];
        sumForceXYZSum = msgs[7];
        sumForceXYZSum_InMPS2 = msgs[8];
        backSpinAxisAngle = msgs[9];
        rotationRadLength = msgs[10];
        ballInAirEndDeviceTime = (long) msgs[11];
        releaseFinishDeviceTime = (long) msgs[12];

        shotAngleByForce_Degree = (int) msgs[13];

    }

    public double getBackSpinAxisAngle() {
        return backSpinAxisAngle;
    }

    public int getShotAngleByForce_Degree() {
        return shotAngleByForce_Degree;
    }

    public long getReleaseFinishDeviceTime() {
        return releaseFinishDeviceTime;
    }

    public long getBallInAirEndDeviceTime() {
        return ballInAirEndDeviceTime;
    }

    public double getRotationRadLength() {
        return rotationRadLength;
    }

    public double getSumForceXYZSum() {
        return sumForceXYZSum;
    }

    public double getSumForceXYZSum_InMPS2() {
        return sumForceXYZSum_InMPS2;
    }

    public double getSumForceXYSum() {
        return sumForceXYSum;
    }

    public double getSumForceXYSum_InMPS2() {
        return sumForceXYSum_InMPS2;
    }

    public double getSumForceZ() {
        return sumForceZ;
    }

    public double getSumForceZ_InMPS2() {
        return sumForceZ_InMPS2;
    }
}
