/*
 * Extends a single dribble with running figures: counts in the row and in total, instant, average,
 * min and max speeds, a steadiness value and index, and two force readings. The values come from
 * arguments or an array; the setters are package-private, so only this package can change them.
 * One getter rescales the consecutive force into a two-decimal figure.
 */
package com.bellaza.basketball.services.basketball.basketballevent;

public class DribbleEvent extends DiscreteDribbleEvent {

    public static final long TYPE = newEventTypeId();

    @Override
    protected long getClassEventType() {
        return TYPE;
    }

    private int dribbleCountInTotal;
    private int dribbleCountInRow;

    private float instantV;
    private float inRowAverageV;
    private float minInstantV_InRow;
    private float maxInstantV_InRow;

    private float dribbleSteadiness;

    private int dribbleSteadinessIndex;
    private int dribbleForce;

    private int consecutiveDribbleForce;

    private double[] forceRadiusRates;



    /**
     * Speeds and steadiness are kept as given. The force-radius array is accepted but no field is
     * set from it.
     */
    public DribbleEvent(int dribbleCountInRow, int dribbleCountInTotal, float instantV, float inRowAverageV, float minInstantV_InRow, float maxInstantV_InRow, float dribbleSteadiness, int dribbleSteadinessIndex, int dribbleForce, int consecutiveDribbleForce, double[] forceRadiusRates, long dribbleFRUTimeStamp, int dribbleDeviceTime_MS, boolean isDispatching) {
        super(dribbleFRUTimeStamp, dribbleDeviceTime_MS, isDispatching);
        setDribbleCountInRow(dribbleCountInRow);
        setDribbleCountInTotal(dribbleCountInTotal);
        setInstantV(instantV);
        setInRowAverageV(inRowAverageV);
        setMaxInstantV_InRow(maxInstantV_InRow);
        setMinInstantV_InRow(minInstantV_InRow);
        setDribbleSteadiness(dribbleSteadiness);
        setDribbleSteadinessIndex(dribbleSteadinessIndex);
        setDribbleForce(dribbleForce);
        setConsecutiveDribbleForce(consecutiveDribbleForce);
    }

    /**
     * Slots 0 to 2 are read by the superclasses and 3 to 12 here. The average speed in slot 6 and
     * the steadiness in slot 9 pass through an int cast first, so 3.8 is stored as 3.0.
     */
    public DribbleEvent(double[] msgs) {
        super(msgs);

        setDribbleCountInRow((int) msgs[3]);
        setDribbleCountInTotal((int) msgs[4]);
        setInstantV((float) msgs[5]);
        setInRowAverageV((int) msgs[6]);
        setMaxInstantV_InRow((float) msgs[7]);
        setMinInstantV_InRow((float) msgs[8]);
        setDribbleSteadiness((int)msgs[9]);
        setDribbleSteadinessIndex((int) msgs[10]);
        setDribbleForce((int) msgs[11]);
        setConsecutiveDribbleForce((int) msgs[12]);

    }

    public int getDribbleCountInTotal() {
        return dribbleCountInTotal;
    }

    void setDribbleCountInTotal(int dribbleCountInTotal) {
        this.dribbleCountInTotal = dribbleCountInTotal;
    }

    public int getDribbleCountInRow() {
        return dribbleCountInRow;
    }

    void setDribbleCountInRow(int dribbleCountInRow) {
        this.dribbleCountInRow = dribbleCountInRow;
    }

    public float getInstantV() {
        return instantV;
    }

    void setInstantV(float instantV) {
        this.instantV = instantV;
    }

    public float getMaxInstantV_InRow() {
        return maxInstantV_InRow;
    }

    void setMaxInstantV_InRow(float maxInstantV_InRow) {
        this.maxInstantV_InRow = maxInstantV_InRow;
    }

    public float getMinInstantV_InRow() {
        return minInstantV_InRow;
    }

    void setMinInstantV_InRow(float minInstantV_InRow) {
        this.minInstantV_InRow = minInstantV_InRow;
    }

    public float getInRowAverageV() {
        return inRowAverageV;
    }

    void setInRowAverageV(float inRowAverageV) {
        this.inRowAverageV = inRowAverageV;
    }

    public float getDribbleSteadiness() {
        return dribbleSteadiness;
    }

    void setDribbleSteadiness(float dribbleSteadiness) {
        this.dribbleSteadiness = dribbleSteadiness;
    }

    public int getDribbleSteadinessIndex() {
        return dribbleSteadinessIndex;
    }

    void setDribbleSteadinessIndex(int dribbleSteadinessIndex) {
        this.dribbleSteadinessIndex = dribbleSteadinessIndex;
    }

    public int getDribbleForce() {
        return dribbleForce;
    }

    void setDribbleForce(int dribbleForce) {
        this.dribbleForce = dribbleForce;
    }

    public int getConsecutiveDribbleForce() {
        return consecutiveDribbleForce;
    }

    /**
     * Divides by 20.48 in double arithmetic, floors, then divides by 100, so the result keeps two
     * decimals rounded down. For example, 2048 gives 1.00 and 3000 gives 146.48 → 146 → 1.46.
     */
    public float getConsecutiveDribbleForce_Gravity() {
        return (float) Math.floor(consecutiveDribbleForce / 20.48)/100;
    }

    /**
     * Returns the raw force unchanged, widened to float, like the score getter below.
     */
    public float getConsecutiveDribbleForce_Level() {
        return consecutiveDribbleForce;
    }

    public float getConsecutiveDribbleForce_Score() {
        return consecutiveDribbleForce;
    }

    void setConsecutiveDribbleForce(int consecutiveDribbleForce) {
        this.consecutiveDribbleForce = consecutiveDribbleForce;
    }
}
