/*
 * Records one dribble, keeping its own timestamp next to the LogEvent device time. Its type id and
 * DribbleEvent's are the two that LogEvent's history merges, drops or lets be replaced by nearby
 * events.
 */
package com.bellaza.basketball.services.basketball.basketballevent;

public class DiscreteDribbleEvent extends LogEvent {

    public static final long TYPE = newEventTypeId();
    @Override
    protected long getClassEventType() {
        return TYPE;
    }

    protected long dribbleTimeStamp;

    public DiscreteDribbleEvent(long dribbleFRUTimeStamp, int dribbleDeviceTime_MS, boolean isDispatching){
        super(dribbleDeviceTime_MS, isDispatching);
        this.dribbleTimeStamp = dribbleFRUTimeStamp;

    }

    /**
     * Slots 0 and 1 belong to LogEvent; slot 2 is the dribble timestamp, truncated to long.
     */
    public DiscreteDribbleEvent(double[] param) {
        super(param);
        dribbleTimeStamp = (long) param[2];
    }

    public long getDribbleTimeStamp() {
        return dribbleTimeStamp;
    }
}
