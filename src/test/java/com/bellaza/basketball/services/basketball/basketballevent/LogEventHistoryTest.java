package com.bellaza.basketball.services.basketball.basketballevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event history: dribble de-bounce and a shot retagging the hands-off before it. */
@RunWith(RobolectricTestRunner.class)
public class LogEventHistoryTest {

    private static double[] msg(long time) {
        double[] m = new double[32];
        m[0] = time;
        m[1] = 1;
        return m;
    }

    @Test
    public void eventsCloseAfterADribbleAreDropped() {
        new DribbleEvent(msg(1000));
        assertNull(new DiscreteDribbleEvent(msg(1140)).getCurrentEvent());
        assertNull(new HandsOffEvent(msg(1060)).getCurrentEvent());
        assertNotNull(new DiscreteDribbleEvent(msg(1141)).getCurrentEvent());
    }

    @Test
    public void aShotMarksTheHandsOffBeforeItAsFired() {
        new CatchBallEvent(msg(5000));
        HandsOffEvent handsOff = new HandsOffEvent(msg(6000));
        assertEquals(HandsOffEvent.TYPE, handsOff.getCurrentEvent().getEventType());
        new ShotEvent(msg(7000));
        assertEquals(LogEvent.VirtualEventType.FIRE_EVENT_TYPE, handsOff.getCurrentEvent().getEventType());
    }
}
