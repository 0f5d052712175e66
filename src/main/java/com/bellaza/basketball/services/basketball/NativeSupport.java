/*
 * Bridges the app and the native library loaded when the class initializes. Java callers push raw
 * basketball and basket-net data, detection modes and user shot-print settings into native
 * methods, and query native scoring and ranking functions. Events come back through
 * invokeServiceCallbacks as an integer type code plus a double array, and are routed to the
 * registered callback. The binders and callbacks are process-wide static fields set through the
 * setters. Until a basketball callback is registered, most event types return false and are
 * dropped. Static getters return the configured shot distance, the current user's ground shot
 * height and the external storage root.
 */
package com.bellaza.basketball.services.basketball;

import android.os.Environment;
import android.util.Log;

import com.bellaza.basketball.services.basketball.basketballevent.BallInAirEndEvent;
import com.bellaza.basketball.services.basketball.basketballevent.BallServiceStateChangeEvent;
import com.bellaza.basketball.services.basketball.basketballevent.CatchBallEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.HandsOffEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;
import com.bellaza.basketball.services.basketball.basketballevent.StatsUpdateEvent;
import com.bellaza.basketball.usermanager.Users;
import com.bellaza.basketball.utils.configuration.GlobalConfig;

@SuppressWarnings("ALL")
public class NativeSupport {
    static {
        Log.i("NativeSupport", "before load library");
        // The library loads once, on first use of the class. If it cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError, the class fails to initialize, and none
        // of the native methods below can be reached.
        System.loadLibrary("bellaZa");
        Log.i("NativeSupport", "after load library");
    }

    /**
     * Null until the matching setter is called, and the connection queries treat null as
     * disconnected.
     */
    private static BasketballService.BasketballBinder basketballBinder;
    private static BasketNetService.BasketNetBinder basketNetBinder;

    /**
     * Only basketballCallback is read by invokeServiceCallbacks; basketNetCallback is stored here
     * and handed back by its getter.
     */
    private static BaseServiceCallbacks basketballCallback;
    private static BaseServiceCallbacks basketNetCallback;

    public static void setBasketballBinder(BasketballService.BasketballBinder binder) {
        basketballBinder = binder;
    }

    public static void setBasketNetBinder(BasketNetService.BasketNetBinder binder) {
        basketNetBinder = binder;
    }

    public static boolean isBasketballConnected() {
        // The null check short-circuits, so asking before a binder is set returns false instead of
        // throwing.
        return basketballBinder != null && basketballBinder.isConnected();
    }

    public static void disconnectBasketball() {
        // Does nothing when no binder has been set.
        if (basketballBinder != null) {
            basketballBinder.disconnect();
        }
    }

    public static boolean isBasketNetConnected() {
        return basketNetBinder != null && basketNetBinder.isConnected();
    }

    public static void disconnectBasketNet() {
        if (basketNetBinder != null) {
            basketNetBinder.disconnect();
        }
    }

    public static void set_BASKETBALL_SERVICE_CALLBACK(BaseServiceCallbacks serviceCallback) {
        // Only a BasketballServiceCallbacks instance or null is accepted; any other type is
        // ignored and the previous callback stays. That keeps the casts in invokeServiceCallbacks
        // valid. Null needs its own check because instanceof is false for null.
        if (serviceCallback instanceof BasketballServiceCallbacks) {
            basketballCallback = serviceCallback;
        }
        if (serviceCallback == null) {
            basketballCallback = null;
        }
    }

    public static void set_BASKET_NET_SERVICE_CALLBACK(BaseServiceCallbacks serviceCallback) {
        // Same filter as the basketball setter: a BasketNetServiceCallbacks instance or null,
        // anything else leaves the field unchanged.
        if (serviceCallback instanceof BasketNetServiceCallbacks) {
            basketNetCallback = serviceCallback;
        }
        if (serviceCallback == null) {
            basketNetCallback = null;
        }
    }

    // Dispatches an event to the registered callbacks; returns whether it was handled
    public static boolean invokeServiceCallbacks(int eventType, double eventData[]) {

        // filter of test data
        if (LogService.isProcessingTestData()) {
            // While test data is being processed, these three types are consumed here and return
            // true. Any other type falls through to the normal routing below.
            switch (eventType) {
                case EventType.TEST_DATA_PROCESSED:
                    LogService.saveLogProccessedDataToArray(eventData);
                    return true;
                case EventType.TEST_DATA_SHOT_REVS:
                    Log.i("NativeSupport", "EventType: TestData_ShotRevs");
                    LogService.saveShotRevDataToArray(eventData);
                    return true;
                case EventType.PROCESSING_TEST_FILE_FINISH:
                    Log.i("NativeSupport", "EventType: ProcessingTestFileFinish");
                    LogService.saveLogProccessedDataToDisk();
                    // The finish event still returns true when no callback is registered; only the
                    // notification is skipped.
                    if (basketballCallback != null) {
                        basketballCallback.onProcessingTestFileFinish();
                    }
                    return true;
            }
        }

        // Shot-print save events are written to disk whether or not a callback is registered.
        switch (eventType) {
            case EventType.SAVE_SHOT_PRINT_SPEC_USER:
                Log.i("NativeSupport", "EventType: SaveShotPrintSpecUser");
                LogService.saveShotPrintSpecUserToDisk(eventData);
                return true;
            case EventType.SAVE_SHOT_PRINT_RAND_USER:
                Log.i("NativeSupport", "EventType: SaveShotPrintRandUser");
                LogService.saveShotPrintRandUserToDisk(eventData);
                return true;
            case EventType.SAVE_SHOT_PRINT_DEFT_USER:
                Log.i("NativeSupport", "EventType: SaveShotPrintDeftUser");
                LogService.saveShotPrintDeftUserToDisk(eventData);
                return true;
        }
        // False tells the caller that no listener took the remaining event types.
        if (basketballCallback == null) {
            return false;
        }

        // Any exception from an event constructor or a callback is logged and swallowed, and the
        // method still returns true. For example, an empty eventData for HEART_BEATING throws
        // ArrayIndexOutOfBoundsException, which is caught here.
        try {
            switch (eventType) {
                // Unmatched codes reach this branch and are only logged. These include
                // SHOT_PRINT_BEGIN and SHOT_PRINT_END, and the three test-data types whenever test
                // processing is off.
                default:
                    Log.i("NativeSupport", "EventType: None");
                    break;

                // The ball-in-air-end code is delivered through onHandsOffFinish.
                case EventType.BALL_IN_AIR_END:
                    Log.i("NativeSupport", "EventType: BallInAirEndEvent");
                    ((BasketballServiceCallbacks) basketballCallback).onHandsOffFinish(new BallInAirEndEvent(eventData));
                    break;

                case EventType.BALL_SERVICE_STATE_CHANGE:
                    Log.i("NativeSupport", "EventType: BallServiceStateChangeEvent");
                    ((BasketballServiceCallbacks) basketballCallback).onBallServiceStateChange(new BallServiceStateChangeEvent(eventData));
                    break;

                case EventType.CATCH_BALL:
                    Log.i("NativeSupport", "EventType: CatchBallEvent");
                    ((BasketballServiceCallbacks) basketballCallback).onCatchBall(new CatchBallEvent(eventData));
                    break;

                // Discrete and continuous dribbles both go to onDribble, each with its own event
                // class.
                case EventType.DISCRETE_DRIBBLE:
                    Log.i("NativeSupport", "EventType: DiscreteDribbleEvent");
                    ((BasketballServiceCallbacks) basketballCallback).onDribble(new DiscreteDribbleEvent(eventData));
                    break;

                case EventType.DRIBBLE:
                    Log.i("NativeSupport", "EventType: DribbleEvent");
                    ((BasketballServiceCallbacks) basketballCallback).onDribble(new DribbleEvent(eventData));
                    break;

                case EventType.HANDS_OFF:
                    Log.i("NativeSupport", "EventType: HandsOffEvent");
                    ((BasketballServiceCallbacks) basketballCallback).onHandsOff(new HandsOffEvent(eventData));
                    break;

                // LOG and SCORE_BASE produce a log line and no callback.
                case EventType.LOG:
                    Log.i("NativeSupport", "EventType: LogEvent");
                    break;

                case EventType.SCORE_BASE:
                    Log.i("NativeSupport", "EventType: ScoreBaseEvent");
                    break;

                case EventType.SHOT:
                    Log.i("NativeSupport", "EventType: ShotEvent");
                    ((BasketballServiceCallbacks) basketballCallback).onShotVerified(new ShotEvent(eventData));
                    break;

                // This case and the next three call methods on the base callback type, so they
                // need no cast.
                case EventType.STATS_UPDATE:
                    Log.i("NativeSupport", "EventType: StatsUpdateEvent");
                    basketballCallback.onStatsUpdate(new StatsUpdateEvent(eventData));
                    break;

                case EventType.HEART_BEATING:
                    Log.i("NativeSupport", "EventType: HeartBeating");
                    // Only the first element is read: any nonzero value such as 1.0 or -0.5 gives
                    // true, and 0.0 gives false.
                    basketballCallback.onHeartBeating(eventData[0] != 0 ? true : false);
                    break;

                case EventType.DISCONNECTED_WHEN_DEVICE_STILL:
                    Log.i("NativeSupport", "EventType: DisconnectedWhenDeviceStill");
                    basketballCallback.onDisconnectedWhenDeviceStill();
                    break;

                case EventType.DEVICE_DISCONNECTED_MISTAKENLY:
                    Log.i("NativeSupport", "EventType: DeviceDisconnectedMistakenly");
                    // The cast truncates toward zero, so 2.9 becomes 2 and -1.7 becomes -1.
                    basketballCallback.onDeviceDisconnectedMistakenly((int) eventData[0]);
                    break;

                case EventType.SCORED:
                    Log.i("NativeSupport", "EventType: ScoredEvent");
                    ((BasketballServiceCallbacks) basketballCallback).onScored();
                    break;

                case EventType.NON_FINGER_DRIBBLE:
                    Log.i("NativeSupport", "EventType: NonFingerDribble");
                    ((BasketballServiceCallbacks) basketballCallback).onNonFingerDribble();
                    break;

            }
        } catch (Exception e) {
            Log.i("NativeSupportJ", String.valueOf(e.getMessage()));
        }

        // Once a basketball callback is registered, every path through the final switch returns
        // true. That includes unknown codes and callbacks that threw.
        return true;
    }


    public static BaseServiceCallbacks get_BASKETBALL_SERVICE_CALLBACK_() {
        return basketballCallback;
    }


    public static BaseServiceCallbacks get_BASKET_NET_SERVICE_CALLBACK_() {
        return basketNetCallback;
    }


    public static double getShotDistance_M() {
        // Reads the value from the global configuration singleton on each call, with no caching
        // here.
        return GlobalConfig.getGlobalConfig().getShotDistance_M();
    }


    public static double getGroundShotHeight_CM() {
        return Users.getUsers().getCurrentUser().getGroundShotHeight_CM();
    }

    public static String getStorageDir() {
        // Returns the path of the external storage root as text, with no subdirectory added.
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Integer codes compared against eventType in invokeServiceCallbacks. They are not contiguous:
     * 1 to 15, then 21, 31, 43, 45, 47 and 51, with 41 and 49 defined but matched by no case.
     */
    public static class EventType {
        static final int BALL_IN_AIR_END = 1;
        static final int BALL_SERVICE_STATE_CHANGE = 2;
        static final int CATCH_BALL = 3;
        static final int DISCRETE_DRIBBLE = 4;
        static final int DRIBBLE = 5;
        static final int HANDS_OFF = 6;
        static final int LOG = 7;
        static final int SCORE_BASE = 8;
        static final int SHOT = 9;
        static final int STATS_UPDATE = 10;
        static final int HEART_BEATING = 11;
        static final int DISCONNECTED_WHEN_DEVICE_STILL = 12;
        static final int DEVICE_DISCONNECTED_MISTAKENLY = 13;
        static final int PROCESSING_TEST_FILE_FINISH = 14;
        static final int SCORED = 15;
        static final int TEST_DATA_PROCESSED = 21;
        static final int TEST_DATA_SHOT_REVS = 31;
        static final int SHOT_PRINT_BEGIN = 41;
        static final int SHOT_PRINT_END = 49;
        static final int SAVE_SHOT_PRINT_SPEC_USER = 43;
        static final int SAVE_SHOT_PRINT_RAND_USER = 45;
        static final int SAVE_SHOT_PRINT_DEFT_USER = 47;
        static final int NON_FINGER_DRIBBLE = 51;
    }

    /**
     * The start and stop calls bracket live processing of basketball data, and
     * onBasketballDataReceived and onBasketNetDataReceived feed it raw int samples.
     */
    public static native void startProcessingBasketballData();

    public static native void stopProcessingBasketballData();

    public static native void onBasketballDataReceived(int data[]);

    public static native void onBasketNetDataReceived(int data[]);

    public static native boolean isProcessingBasketballData();

    public static native boolean isProcessingBasketNetData();

    /**
     * The test-data counterparts of the live processing calls; test samples go through
     * onTestBasketballDataReceived.
     */
    public static native void startProcessingBasketballTestData();

    public static native void stopProcessingBasketballTestData();

    public static native void onTestBasketballDataReceived(int data[]);

    /**
     * Each of these five methods takes no argument and selects a set of actions for the native
     * detector.
     */
    public static native void detectAllActions();

    public static native void detectShotOnly();

    public static native void detectDribbleOnly();

    public static native void detectShotAndPassOnly();

    public static native void detectShotAndDribble();

    public static native void resetBasketballService();

    // Users
    public static native void enableSpecUserGenForUID(long uid);

    /**
     * The shot-print data is passed as a raw int array to the native side.
     */
    public static native void loadBasketballShotPrint(int data[]);

    public static native void disableSpecUserGen();

    public static native void saveShotPrints();


    /**
     * From here on, scoring, ranking and statistics are computed entirely in native code. The
     * arrays passed in are handed over as given.
     */
    public static native double getDribble_PowerBREB(double power);

    public static native double getDribble_SteadinessBREB(double s);

    public static native double getDribble_VBREB(double v);

    public static native double getReleaseTime_BREB(double t);

    public static native int getShot_PerfectShotAngle();

    public static native int getShot_AngleRanking(int angle);

    public static native int getShot_RevRanking(int rev);

    public static native int getShot_SpinAxisRanking(int spinRate);

    public static native boolean isShot_AngleNoGood(int angle);

    public static native boolean isShot_RevNoGood(int rev);

    public static native boolean isShot_SpinAxisNoGood(int spinRate);

    public static native double getShot_AngleSteadinessScore(double angles[]);

    public static native double getShot_RevSteadinessScore(double revs[]);

    public static native double getShot_SpinAxisSteadinessScore(double spinRate[]);

    public static native double getDribble_Score(double p, double s, double v);

    public static native double getReleaseTime_Score(double t, double s, double a);

    public static native double getDribble_ExpScore(double p);

    public static native double getShot_AngleRankingScoreSum(double angles[]);

    public static native double getShot_RevRankingScoreSum(double revs[]);

    public static native double getShot_SpinAxisRankingScoreSum(double spinRates[]);

    public static native double getShot_TotalScore(double revs[], double angles[], double spinRates[]);

    public static native double getShot_TotalScoreWithShotMakes(double revs[], double angles[], double spinRates[], double shotMakes[]);

    public static native double getShot_ShotAngle_D();

    public static native double getReleaseTime_ExpScore(double s, int b);

    public static native int getShot_SingleShotRanking(int angle, int rev, int spinRate);

    public static native int getShot_SingleShotRanking_(int queryNumber, int outputModelNumber);

    public static native double calculate_Steadiness(double vals[]);

    public static native double getAverage(double vals[]);

}
