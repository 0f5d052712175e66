package com.bellaza.basketball.services.basketball.basketballevent;

/**
 * A LogEvent that carries the score state of the ball's flight: index 2 of the message.
 */
public class ScoredLogEvent extends LogEvent {

    public static final long TYPE = newEventTypeId();
    @Override
    protected long getClassEventType() {
        return TYPE;
    }

    protected int scoreState;

    public ScoredLogEvent(int scoreState, long eventDeviceTime, boolean isDispatching) {
        super(eventDeviceTime, isDispatching);
        this.scoreState = scoreState;
    }

    /**
     * Indices 0 and 1 go to LogEvent; index 2 is the score state.
     */
    public ScoredLogEvent(double[] msgs) {
        super(msgs);
        scoreState = (int) msgs[2];
    }
}
