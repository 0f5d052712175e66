/*
 * Snapshot of data-link statistics: counters, an update interval, a per-second rate, a pack
 * sequence and count, a cache queue size, lost packs, and connection and data-loss flags. It is
 * built from arguments or a ten-slot array. It is not a LogEvent, so it never enters the shared
 * history. Most getters are package-private; only isAlive and isIsDataLossHappening are public.
 */
package com.bellaza.basketball.services.basketball.basketballevent;

public class StatsUpdateEvent{

    private int allBFRUCount;
    private int bFRUUpdateInterval;
    private int instantBFRUPerSec;
    private int bDataPackSeq;
    private int bDataPackCount;
    private int allNFRUCount;
    private int fRUCacheQueueSize;
    private int packLossSum;

    private boolean connected;
    private boolean dataLossHappening;
    /**
     * Every value goes through its package-private setter, with no range checks.
     */
    public StatsUpdateEvent(int allBFRUCount, int bFRUUpdateInterval, int instantBFRUPerSec, int bDataPackSeq, int bDataPackCount, int allNFRUCount, int fRUCacheQueueSize, boolean connected, boolean isDataLossHappening, int packLossSum) {
        setAllBFRUCount(allBFRUCount);
        setBFRUUpdateInterval(bFRUUpdateInterval);
        setInstantBFRUPerSec(instantBFRUPerSec);
        setBDataPackSeq(bDataPackSeq);
        setBDataPackCount(bDataPackCount);
        setAllNFRUCount(allNFRUCount);
        setFRUCacheQueueSize(fRUCacheQueueSize);
        setConnected(connected);
        setDataLossHappening(isDataLossHappening);
        setPackLossSum(packLossSum);
    }

    /**
     * Slots 0 to 6 map to the counters in argument order. Slots 7 and 8 are flags, true when
     * nonzero, and slot 9 is the lost-pack sum. Whole-number fields are truncated toward zero.
     */
    public StatsUpdateEvent(double[] params) {
        setAllBFRUCount((int) params[0]);
        setBFRUUpdateInterval((int) params[1]);
        setInstantBFRUPerSec((int) params[2]);
        setBDataPackSeq((int) params[3]);
        setBDataPackCount((int) params[4]);
        setAllNFRUCount((int) params[5]);
        setFRUCacheQueueSize((int) params[6]);
        setConnected(params[7] != 0);
        setDataLossHappening(params[8] != 0);
        setPackLossSum((int) params[9]);
    }

    /**
     * Always returns true, whatever the connection flag holds.
     */
    public boolean isAlive() {
        return true;
    }

    int getAllBFRUCount() {
        return allBFRUCount;
    }

    void setAllBFRUCount(int allBFRUCount) {
        this.allBFRUCount = allBFRUCount;
    }

    int getBFRUUpdateInterval() {
        return bFRUUpdateInterval;
    }

    void setBFRUUpdateInterval(int bFRUUpdateInterval) {
        this.bFRUUpdateInterval = bFRUUpdateInterval;
    }

    int getInstantBFRUPerSec() {
        return instantBFRUPerSec;
    }

    void setInstantBFRUPerSec(int instantBFRUPerSec) {
        this.instantBFRUPerSec = instantBFRUPerSec;
    }

    int getBDataPackSeq() {
        return bDataPackSeq;
    }

    void setBDataPackSeq(int bDataPackSeq) {
        this.bDataPackSeq = bDataPackSeq;
    }

    int getBDataPackCount() {
        return bDataPackCount;
    }

    void setBDataPackCount(int bDataPackCount) {
        this.bDataPackCount = bDataPackCount;
    }

    int getAllNFRUCount() {
        return allNFRUCount;
    }

    void setAllNFRUCount(int allNFRUCount) {
        this.allNFRUCount = allNFRUCount;
    }

    boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    int getFRUCacheQueueSize() {
        return fRUCacheQueueSize;
    }

    void setFRUCacheQueueSize(int fRUCacheQueueSize) {
        this.fRUCacheQueueSize = fRUCacheQueueSize;
    }

    /**
     * Public reader of the data-loss flag, alongside isAlive.
     */
    public boolean isIsDataLossHappening() {
        return dataLossHappening;
    }

    void setDataLossHappening(boolean dataLossHappening) {
        this.dataLossHappening = dataLossHappening;
    }

    int getPackLossSum() {
        return packLossSum;
    }

    void setPackLossSum(int packLossSum) {
        this.packLossSum = packLossSum;
    }

}
