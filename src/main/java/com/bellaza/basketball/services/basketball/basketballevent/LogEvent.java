/*
 * Base event with a type id, device time and dispatch flag. Every instance built with the dispatch
 * flag set copies its type and time into one static doubly linked history. The history is capped
 * at 100 nodes, and its tail is rewritten as dribble, catch and hands-off entries arrive. A shot
 * retypes the nearest earlier hands-off node as a fire event. Static counters also support a stats
 * window keyed on device time and a live-log window anchored at a history node. All of this state
 * is shared by every instance.
 */
package com.bellaza.basketball.services.basketball.basketballevent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogEvent {

    static final String TAG = LogEvent.class.getSimpleName();
    public static final long TYPE = newEventTypeId();

    /**
     * Type and time are set before setDispatching, because that call copies them into the history
     * at once.
     */
    public LogEvent(long eventDeviceTime, boolean isDispatching) {
        setEventType(getClassEventType());
        this.setEventDeviceTime(eventDeviceTime);
        setDispatching(isDispatching);
    }

    boolean isDispatching() {
        return dispatching;
    }

    /**
     * Appends on every call. A second call with true makes a new copy with the same time, and the
     * same-time rule removes the older one, so only one entry is left.
     */
    void setDispatching(boolean dispatching) {
        this.dispatching = dispatching;
        appendToHistory(this);
    }

    private long eventType;
    private long eventDeviceTime;

    private boolean dispatching;

    // history tracking
    private static final int MERGE_WINDOW_MS = 70;
    /**
     * When appendToHistory finds the size at this cap, it trims from the oldest end down to 99
     * before adding. It skips the trim while the oldest node is the live-log start, so the list
     * can then grow past 100.
     */
    private static final int MAX_HISTORY_SIZE = 100;
    /**
     * Only history copies get links. Instances built by callers keep both as null, so hasNext and
     * hasPrevious on them return false.
     */
    private LogEvent nextEvent;
    private LogEvent previousEvent;

    private static LogEvent oldestEvent = null;
    private static LogEvent latestEvent = null;
    private static int historySize = 0;

    /**
     * Per-type counts while stats run. They go up when a node is appended, down when removeLatest
     * drops one, and are cleared when the list empties.
     */
    private static Map<Long, Integer> typeCounts = new ConcurrentHashMap<>();
    private static long statStartTime = -1;
    private static LogEvent liveLogStartEvent;
    /**
     * A value of -1 means no timer. With a start node set, isEventTimeOut then reports any event
     * after start minus 1 ms, that is at or after the start, as timed out.
     */
    private static int liveLogTimerMs = -1;

    public LogEvent(double[] param){
        setEventType(getClassEventType());
        this.setEventDeviceTime((long) param[0]);
        setDispatching(param[1]!=0);
    }

    /**
     * Makes a history node. It assigns dispatching directly instead of through setDispatching, so
     * building a copy does not append again.
     */
    private LogEvent(LogEvent logEventCore){
        setEventType(logEventCore.getEventType());
        this.setEventDeviceTime(logEventCore.getEventDeviceTime());
        dispatching = logEventCore.isDispatching();
        nextEvent = null;
        previousEvent = null;
    }


    public long getEventType() {
        return eventType;
    }

    void setEventType(long eventType) {
        this.eventType = eventType;
    }

    public boolean typeEqualsTo(long type){
        return this.eventType == type;
    }

    protected long getClassEventType(){
        return TYPE;
    }

    public long getEventDeviceTime() {
        return eventDeviceTime;
    }

    void setEventDeviceTime(long eventDeviceTime) {
        this.eventDeviceTime = eventDeviceTime;
    }


    /**
     * Counting in appendToHistory needs statStartTime above zero. If this event's device time is
     * 0, no counts build up.
     */
    public void startStat(){
        statStartTime = eventDeviceTime;
        typeCounts.clear();
    }

    public static void stopStat(){
        statStartTime = -1;
        typeCounts.clear();
    }

    /**
     * For example, stats started at 2000 and this event at 3500 give 1500 ms, or 1.5 s from the
     * seconds variant. When stats are stopped, both return -1.
     */
    public long getStatTimeElapse_MS(){
        return statStartTime!=-1? eventDeviceTime - statStartTime:-1;
    }

    public float getStatTimeElapse_S(){
        return statStartTime==-1? -1:(eventDeviceTime - statStartTime)/1000f;
    }

    public class VirtualEventType{
        public static final long FIRE_EVENT_TYPE = 1L;
        public static final String FIRE_EVENT = "FireEvent";
    }

    public boolean hasNext(){
        return nextEvent!=null;
    }

    public boolean hasPrevious(){
        return previousEvent!=null;
    }

    public LogEvent getNext(){
        return nextEvent;
    }

    public LogEvent getPrevious(){
        return previousEvent;
    }

    public boolean isLiveLogStarted(){
        return liveLogStartEvent!=null;
    }

    /**
     * Searches from the newest node back for one with this event's device time. The start is that
     * history copy, not this object. If no node matches, because the event was dropped, merged or
     * trimmed, nothing changes and false is returned.
     */
    public boolean startLiveLog(){
        LogEvent current = latestEvent;
        while(current != null){
            if(current.getEventDeviceTime() == getEventDeviceTime()){
                liveLogStartEvent = current;
                return true;
            }
            current = current.getPrevious();
        }
        return false;
    }

    public boolean startLiveLogAt(LogEvent logEvent){
        if(logEvent==null){
            return false;
        }else{
            liveLogStartEvent = logEvent;
            return true;
        }
    }

    /**
     * The timer is changed only if a start was set, so passing null keeps the previous timer.
     */
    public boolean startLiveLogAt(LogEvent logEvent, int timer_ms){
        boolean started = startLiveLogAt(logEvent);
        if(started){
            liveLogTimerMs = timer_ms;
        }
        return started;
    }

    public boolean startLiveLog(int timer_ms){
        boolean started = startLiveLog();
        if(started){
            liveLogTimerMs = timer_ms;
        }
        return started;
    }

    public static void stopLiveLog(){
        liveLogStartEvent = null;
        liveLogTimerMs = -1;
    }

    public void setLiveLogTimer(int timer_ms){
        liveLogTimerMs = timer_ms;
    }

    /**
     * With a start at 1000 and a timer of 500, an event at 1500 is still inside the window and one
     * at 1501 has timed out. With no start, every event counts as timed out.
     */
    public boolean isEventTimeOut(){
        return liveLogStartEvent == null ||  getEventDeviceTime() > liveLogStartEvent.getEventDeviceTime() + liveLogTimerMs;
    }

    public LogEvent getLiveLogStartEvent(){
        return liveLogStartEvent;
    }

    public long getLiveLogTimeElapse_MS(){
        return liveLogStartEvent==null?-1:eventDeviceTime - liveLogStartEvent.getEventDeviceTime();
    }

    public float getLiveLogTimeElapse_S(){
        return liveLogStartEvent==null?-1:(eventDeviceTime - liveLogStartEvent.getEventDeviceTime())/1000f;
    }

    /**
     * Finds the history node with this event's device time, searching from the newest. It returns
     * null if this event was not stored.
     */
    public LogEvent getCurrentEvent(){
        LogEvent currentEvent = latestEvent;
        while(currentEvent!=null){
            if(currentEvent.getEventDeviceTime() == getEventDeviceTime()){
                return currentEvent;
            }
            currentEvent = currentEvent.getPrevious();
        }
        return null;
    }


    // static functions

    public static boolean isTimerOut(){
        // Compares the newest history node rather than a given event, using the same window rule
        // as isEventTimeOut.
        return liveLogStartEvent == null ||  latestEvent.getEventDeviceTime() > liveLogStartEvent.getEventDeviceTime() + liveLogTimerMs;
    }

    private static void appendToHistory(LogEvent event){
        if(event == null || !event.isDispatching()){
            return;
        }
        // Only this copy is linked, so the list holds type and time but no subclass fields.
        LogEvent newEvent = new LogEvent(event);
        if(oldestEvent==null && latestEvent==null){
            oldestEvent = newEvent;
            latestEvent = newEvent;
        }else{
            // The trim runs before the tail rules below, which can shrink the list further.
            if(historySize >= MAX_HISTORY_SIZE && liveLogStartEvent != oldestEvent) {
                while(historySize >= MAX_HISTORY_SIZE) {
                    LogEvent oldEvent = oldestEvent;
                    oldestEvent = oldestEvent.nextEvent;
                    oldestEvent.previousEvent = null;
                    oldEvent.previousEvent = null;
                    oldEvent.nextEvent = null;
                    historySize--;
                }
            }

            // An entry with the same device time is replaced, so the newest event at a given time
            // wins.
            while(latestEvent!=null && latestEvent.getEventDeviceTime()==newEvent.getEventDeviceTime()){
                removeLatest();
            }

            // A catch removes every dribble at the tail, however old.
            if(newEvent.typeEqualsTo(CatchBallEvent.TYPE)){
                while(latestEvent!=null && (latestEvent.typeEqualsTo(DribbleEvent.TYPE) || latestEvent.typeEqualsTo(DiscreteDribbleEvent.TYPE) )){
                    removeLatest();
                }
            }

            // A hands-off removes only tail dribbles less than 70 ms older. With dribbles at 900
            // and 960 and a hands-off at 1000, only the entry at 960 goes.
            if(newEvent.typeEqualsTo(HandsOffEvent.TYPE) ){
                while(latestEvent!=null && (latestEvent.typeEqualsTo(DribbleEvent.TYPE) || latestEvent.typeEqualsTo(DiscreteDribbleEvent.TYPE) ) && newEvent.getEventDeviceTime() - latestEvent.getEventDeviceTime() < MERGE_WINDOW_MS){
                    removeLatest();
                }
            }

            // An event arriving soon after a tail dribble is discarded without being counted. The
            // window is under 70 ms, or up to 140 ms inclusive when the new event is a plain
            // DiscreteDribbleEvent. For example, a shot 50 ms after a dribble is never stored.
            // Catch and hands-off events never reach this drop, because their rules above already
            // cleared such dribbles.
            if(latestEvent != null && (latestEvent.typeEqualsTo(DribbleEvent.TYPE) || latestEvent.typeEqualsTo(DiscreteDribbleEvent.TYPE) )){
               if( newEvent.getEventDeviceTime() -  latestEvent.getEventDeviceTime() < MERGE_WINDOW_MS || (newEvent.typeEqualsTo(DiscreteDribbleEvent.TYPE) && newEvent.getEventDeviceTime() -  latestEvent.getEventDeviceTime() <= MERGE_WINDOW_MS*2) ){
                   return;
               }
            }

            newEvent.previousEvent = latestEvent;
            if(latestEvent == null){
                oldestEvent = newEvent;
            }else{
                latestEvent.nextEvent = newEvent;
            }
            latestEvent = newEvent;
        }

        historySize++;

        // The walk stops at an earlier fire node, so each hands-off is converted at most once and
        // older ones stay as they are.
        if(latestEvent.typeEqualsTo(ShotEvent.TYPE)){
            // mark the hands-off event before this shot as a fire event
            LogEvent current = latestEvent;
            while(current!=null && current.hasPrevious()){
                LogEvent previous = current.getPrevious();
                if(previous.typeEqualsTo(VirtualEventType.FIRE_EVENT_TYPE)){
                    break;
                }else if(previous.typeEqualsTo(HandsOffEvent.TYPE)){
                    previous.setEventType(VirtualEventType.FIRE_EVENT_TYPE);
                    break;
                }
                current = current.getPrevious();
            }
        }

        // Counts by the caller's event type. Retyping to a fire event does not change the count
        // that was already added.
        if(statStartTime > 0){
            int count = typeCounts.containsKey(event.getEventType())? typeCounts.get(event.getEventType()) + 1 : 1;
            typeCounts.put(event.getEventType(), count);
        }
    }

    /**
     * Its caller must make sure the list is not empty. When the last node goes, the size and
     * counts reset, so statistics restart from zero.
     */
    private static void removeLatest(){
        LogEvent removeEvent = latestEvent;
        latestEvent = latestEvent.getPrevious();
        if(latestEvent != null){
            latestEvent.nextEvent = null;
        }
        removeEvent.previousEvent = null;
        removeEvent.nextEvent = null;
        historySize--;
        if(statStartTime>0 && typeCounts.containsKey(removeEvent.getEventType())){
            int count = typeCounts.get(removeEvent.getEventType()) - 1;
            typeCounts.put(removeEvent.getEventType(), count);
        }
        if(latestEvent == null) {
            oldestEvent = null;
            typeCounts.clear();
            historySize = 0;
        }
    }

    private static void clearHistory(){
        if(oldestEvent == null || latestEvent == null){
            return;
        }
        while(oldestEvent != latestEvent){
            LogEvent removeEvent = oldestEvent;
            oldestEvent = oldestEvent.getNext();
            removeEvent.nextEvent = null;
            removeEvent.previousEvent = null;
        }
        oldestEvent.nextEvent = null;
        oldestEvent.previousEvent = null;
        oldestEvent = null;
        latestEvent = null;
    }

    /**
     * The current millisecond count modulo 10^9 is multiplied by 10000, and a random 0 to 9999 is
     * added. For example, 123456789 and 0.4321 give 1234567894321. Values change between runs, so
     * they mean something only within one process.
     */
    protected static long newEventTypeId(){
         return System.currentTimeMillis()%1000000000L*10000L + (int)(Math.random()*10000);
    }
}
