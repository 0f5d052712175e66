/*
 * Runs BasketballService under Robolectric against a SmartDevice ball at a fixed address and
 * checks what reaches the service's callbacks. Before each test the Bluetooth permissions are
 * granted, the adapter is enabled, the service is created and started with the ball's address in
 * its intent, and the main looper is drained so that posted connection work runs. A dynamic proxy
 * is then set as the callback; it queues each callback's name and first argument. next() takes
 * these entries in arrival order, so assertions must follow the order in which the service
 * reports. After each test, processing is stopped and the service destroyed.
 */
package com.bellaza.basketball.services.basketball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bellaza.basketball.services.basketball.basketballevent.CatchBallEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;
import com.bellaza.basketball.standin.SmartDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** BasketballService connected to the ball stand-in the way BleProfileServiceReadyNewActivity does it. */
@RunWith(RobolectricTestRunner.class)
public class BallConnectionTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A blocking queue lets next() wait for callbacks that may be made on another thread than the
     * test's.
     */
    private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    private SmartDevice ball;
    private ServiceController<BasketballService> controller;
    private BasketballService.BasketballBinder binder;

    @Before
    public void connect() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // The second argument shows up as the suffix of the name the binder reports, "eROCK-01".
        ball = SmartDevice.ball(ADDRESS, "-01", 80);
        Intent intent = new Intent(app, BasketballService.class)
                .putExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_ADDRESS", ADDRESS);
        controller = Robolectric.buildService(BasketballService.class, intent).create().startCommand(0, 1);
        // Runs the main-looper tasks queued by create and startCommand, so the connection is
        // already up when the tests first ask for it.
        shadowOf(Looper.getMainLooper()).idle();
        binder = (BasketballService.BasketballBinder) controller.get().onBind(intent);
        // Object methods are answered here: equals by identity, hashCode 0 and toString
        // "recorder". This lets the service compare or print the callback without those calls
        // landing in the queue. Every other call is queued as {name, first argument or null} and
        // returns null.
        binder.setServiceCallback_((BasketballServiceCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BasketballServiceCallbacks.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class)
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? 0 : "recorder";
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                }));
    }

    @After
    public void stop() {
        binder.stopProcessing();
        controller.destroy();
    }

    /**
     * Waits up to five seconds. On timeout poll gives null, and the test then fails with a
     * NullPointerException at call[0] instead of an assertion message.
     */
    private Object next(String callback) throws InterruptedException {
        Object[] call = calls.poll(5, TimeUnit.SECONDS);
        assertEquals(callback, call[0]);
        return call[1];
    }

    @Test
    public void packetsArriveAsEventsWithTheirValues() throws Exception {
        // No wait is needed here because @Before already drained the looper after starting the
        // service.
        assertTrue(binder.isConnected());
        assertEquals("eROCK-01", binder.getDeviceName());
        // Sent before the engine starts, so they wait in the queue as a backlog.
        assertTrue(ball.send(5, 1000, 7, 3, 12, 4, 3, 90, 250, 300));
        assertTrue(ball.send(9, 2000, 1, 1800, 48, 450, 47, 5, 900, 1));
        assertTrue(ball.send(3, 3000, 0, 2950, 2100, 2, 120, 30, 0, 0));
        // The three backlogged packets are expected to come out in the order they were sent:
        // dribble, shot, then catch.
        binder.startProcessingEngine();

        DribbleEvent dribble = (DribbleEvent) next("onDribble");
        assertEquals(1000, dribble.getEventDeviceTime());
        assertEquals(3, dribble.getDribbleCountInRow());
        assertEquals(12, dribble.getDribbleCountInTotal());
        assertEquals(250, dribble.getDribbleForce());

        ShotEvent shot = (ShotEvent) next("onShotVerified");
        assertEquals(48, shot.getShotAngle_FPTS(), 0);
        assertEquals(300, shot.getRev_RPM(), 0);
        assertEquals(0.45, shot.getReleaseTime_Sec(), 1e-6);
        assertTrue(shot.isSplashScore());

        CatchBallEvent caught = (CatchBallEvent) next("onCatchBall");
        assertTrue(caught.isAirPassCatch());
        assertEquals(120, caught.getRevRpm());
        assertEquals(850, caught.getFlyingTime());

        // The service ends its worker when it is destroyed.
        Thread worker = controller.get().serviceThread;
        controller.destroy();
        worker.join(5000);
        assertFalse(worker.isAlive());
        // A fresh service is created only so that stop() has one to destroy, rather than the one
        // already destroyed here.
        controller = Robolectric.buildService(BasketballService.class).create(); // for stop()
    }

    @Test
    public void unexpectedDropIsReportedAsMistakenDisconnectOfTheBall() throws Exception {
        // An unrequested loss of the link is expected to arrive as onDeviceDisconnectedMistakenly
        // with 1 as its argument, after which the binder reports no connection.
        ball.drop();

        assertEquals(1, next("onDeviceDisconnectedMistakenly"));
        assertFalse(binder.isConnected());
    }
}
