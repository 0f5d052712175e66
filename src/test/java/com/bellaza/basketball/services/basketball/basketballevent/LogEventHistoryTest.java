package com.bellaza.basketball.services.basketball.basketballevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event history: dribble de-bounce and a shot retagging the hands-off before it. */
@RunWith(RobolectricTestRunner.class)
public class LogEventHistoryTest {

    /** Times far past any earlier test's events: the history is shared by the process. */
    private static double[] msg(long time) {
        double[] m = new double[32];
        m[0] = 3_000_000_000_000L + time;
        m[1] = 1;
        return m;
    }

    @Test
    public void eventsCloseAfterADribbleAreDropped() {
        new CatchBallEvent(msg(0));
        new DribbleEvent(msg(1000));
        assertNull(new DiscreteDribbleEvent(msg(1140)).getCurrentEvent());
        assertNotNull(new DiscreteDribbleEvent(msg(1141)).getCurrentEvent());
        // A hands-off within 70 ms of a dribble takes its place: that dribble was the release.
        DribbleEvent release = new DribbleEvent(msg(2000));
        assertNotNull(new HandsOffEvent(msg(2060)).getCurrentEvent());
        assertNull(release.getCurrentEvent());
    }

    @Test
    public void aShotMarksTheHandsOffBeforeItAsFired() {
        new CatchBallEvent(msg(5000));
        HandsOffEvent handsOff = new HandsOffEvent(msg(6000));
        assertEquals(HandsOffEvent.TYPE, handsOff.getCurrentEvent().getEventType());
        new ShotEvent(msg(7000));
        assertEquals(LogEvent.VirtualEventType.FIRE_EVENT_TYPE, handsOff.getCurrentEvent().getEventType());
    }

    @Test
    public void theOldestEntryIsFoundAndAnchorsTheLiveLog() {
        // 100 catches fill the history, so the first of them is its oldest entry.
        CatchBallEvent oldest = new CatchBallEvent(msg(10_000));
        for (int i = 1; i < 100; i++)
            new CatchBallEvent(msg(10_000 + 1000 * i));
        assertNotNull(oldest.getCurrentEvent());
        assertTrue(oldest.startLiveLog());
        LogEvent.stopLiveLog();
    }
}
