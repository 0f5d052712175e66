/*
 * Pairs an old and a new service state code, given directly or read from a two-slot array. It does
 * not extend LogEvent, so creating one never touches the shared event history.
 */
package com.bellaza.basketball.services.basketball.basketballevent;

public class BallServiceStateChangeEvent {


    private int previousServiceState;

    private int newServiceState;

    public BallServiceStateChangeEvent(int previousState, int newState) {
        this.previousServiceState = previousState;
        this.newServiceState = newState;
    }
    /**
     * Slot 0 is the previous state and slot 1 the new one. Both are truncated toward zero, so 2.7
     * becomes 2.
     */
    public BallServiceStateChangeEvent(double[] serviceState) {
        this.previousServiceState = (int) serviceState[0];
        this.newServiceState = (int) serviceState[1];
    }

    public int getPreviousServiceState() {
        return previousServiceState;
    }

    public void setPreviousServiceState(int previousServiceState) {
        this.previousServiceState = previousServiceState;
    }

    public int getNewServiceState() {
        return newServiceState;
    }

    public void setNewServiceState(int newServiceState) {
        this.newServiceState = newServiceState;
    }
}
