/*
 * Flight-end event for a shot. It adds spin, a shot angle, release time, a validity flag and a
 * code to the parent's data, plus several sp... fields and a flight time that only the array form
 * fills. Once one is stored in LogEvent's history, the nearest earlier hands-off node is retyped
 * as a fire event.
 */
package com.bellaza.basketball.services.basketball.basketballevent;

public class ShotEvent extends BallInAirEndEvent {
    private static final String TAG = ShotEvent.class.getSimpleName();
    public static final long TYPE = newEventTypeId();

    @Override
    protected long getClassEventType() {
        return TYPE;
    }

    public static final int SP_USER_TYPE_SPEC = 1;
    public static final int SP_USER_TYPE_RAND = 2;
    public static final int SP_USER_TYPE_DEFT = 3;

    public static final int GEN_TYPE_PUB = 1;
    public static final int GEN_TYPE_SP = 2;
    public static final int GEN_TYPE_PUB_SP = 3;

    class Thresholds {
        static final int UPPER_LIMIT = 65;
        static final int LOWER_LIMIT = 35;
    }

    private float rev_DPS;
    private double shotAngle_FPTS;
    private float releaseTime_Sec;

    /**
     * Starts as true. Both constructors overwrite it.
     */
    private boolean shotValid = true;

    private long shotCode;

    private long spUserId;

    private boolean spNewlyGen;

    /**
     * Keeps -1 when built through the full argument constructor, which sets none of the sp...
     * fields.
     */
    private int spCount = -1;
    private double spLastAvedevAverage;

    private int shotEventGenType;
    private int spUserType;
    private double flyingTime_Sec;

    private boolean splashScore;

    /**
     * Leaves spUserId, the sp... fields, the generation type, flying time and splash score at
     * their defaults.
     */
    public ShotEvent(float rev_DPS, double shotAngle_FPTS, float releaseTime, boolean isShotValid, long shotCode, double sumForceZ, double sumForceZ_InMPS2, double sumForceXYSum, double sumForceXYSum_InMPS2, double sumForceXYZSum, double sumForceXYZSum_InMPS2, double backSpinAxisAngle, double rotationRadLength, long ballInAirEndDeviceTime, long releaseFinishDeviceTime, int shotAngleByForce_Degree, int scoreState, long eventDeviceTime, boolean isDispatching) {
        super(sumForceZ, sumForceZ_InMPS2, sumForceXYSum, sumForceXYSum_InMPS2, sumForceXYZSum, sumForceXYZSum_InMPS2, backSpinAxisAngle, rotationRadLength, ballInAirEndDeviceTime, releaseFinishDeviceTime, shotAngleByForce_Degree, scoreState, eventDeviceTime, isDispatching);
        this.rev_DPS = rev_DPS;
        this.shotAngle_FPTS = shotAngle_FPTS;
        this.releaseTime_Sec = releaseTime;
        this.shotValid = isShotValid;
        this.shotCode = shotCode;
    }

    /**
     * Reads slots 14 to 27 after the parent's 3 to 13. Flags count as true when nonzero. For the
     * user id, a high word of 1 and a low word of 5 give 4294967296 + 5 = 4294967301.
     */
    public ShotEvent(double[] msgs) {
        super(msgs);
        rev_DPS = (float) msgs[14];
        shotAngle_FPTS = msgs[15];
        releaseTime_Sec = (float) msgs[16];

        shotValid = msgs[17] != 0;
        shotCode = (long) msgs[18];


        // high 32 bits from msgs[19], low 32 bits from msgs[20]
        spUserId = (int) msgs[19]*4294967296L + (int) msgs[20];

        spNewlyGen = msgs[21]!=0;

        spCount = (int) msgs[22];

        spLastAvedevAverage = msgs[23];

        shotEventGenType = (int) msgs[24];

        spUserType = (int) msgs[25];

        flyingTime_Sec = msgs[26];

        splashScore = msgs[27] != 0;


    }


    public double getFlyingTime_Sec() {
        return flyingTime_Sec;
    }

    public int getShotEventGenType() {
        return shotEventGenType;
    }

    public long getSPUserID() {
        return spUserId;
    }

    public boolean isSPNewlyGen() {
        return spNewlyGen;
    }

    public int getSPCount() {
        return spCount;
    }

    public double getmSPLastAvedevAverage() {
        return spLastAvedevAverage;
    }

    public int getSPUserType() {
        return spUserType;
    }

    public void setSPUserType(int spUserType) {
        this.spUserType = spUserType;
    }

    public float getRev_DPS() {
        return rev_DPS;
    }

    /**
     * Converts degrees per second to revolutions per minute: 720 deg/s gives 120 rpm.
     */
    public float getRev_RPM() {
        return rev_DPS/6f;
    }

    public double getShotAngle_FPTS() {
        return shotAngle_FPTS;
    }

    public boolean isShotValid() {
        return shotValid;
    }

    public float getReleaseTime_Sec() {
        return releaseTime_Sec;
    }

    public boolean isSplashScore() {
        return splashScore;
    }
}
