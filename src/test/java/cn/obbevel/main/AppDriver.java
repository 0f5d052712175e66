package cn.obbevel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import cn.obbevel.app.ui.base.BleProfileServiceReadyNewActivity;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.HttpPostUtils;

import com.alibaba.fastjson.JSONObject;
import com.bellaza.basketball.services.basketball.BasketNetService;
import com.bellaza.basketball.services.basketball.BasketballService;
import com.bellaza.basketball.standin.SmartDevice;
import com.bellaza.basketball.usermanager.Users;

import backend.BackendServer;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Drives the app as a user does, inside the Android host that Robolectric gives: the backend
 * replacement, Bluetooth on, the two BLE services run as Android runs them, the ball stand-in.
 */
public final class AppDriver {

    public static final String BALL_ADDRESS = "00:11:22:33:44:55";
    public static ServiceController<BasketballService> ballService;
    public static ServiceController<BasketNetService> netService;
    private static int startId;
    private static final Map<Activity, ActivityController<?>> screens = new IdentityHashMap<>();

    private AppDriver() {
    }

    /** A fresh install: no user, no ball kept (they live on in statics and preferences between tests). */
    public static Application host() throws Exception {
        Users.initUsers(RuntimeEnvironment.getApplication());
        Users.getUsers().setDefaultBasketballDeviceAddress("");
        return restart();
    }

    /** The app's process starts again: a fresh backend, Bluetooth on with its permissions, Wi-Fi up, both services created and bindable. */
    public static Application restart() throws Exception {
        BackendServer.start(URI.create(BallURL.HOST).getPort());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        Common.ID = null;
        screens.clear();
        // A spinner's selection as Android makes it, and media that plays.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        BleProfileServiceReadyNewActivity.IS_SMART_BASKETBALL_CONNECTED = false;
        BleProfileServiceReadyNewActivity.IS_SMART_NET_CONNECTED = false;
        ballService = Robolectric.buildService(BasketballService.class).create();
        netService = Robolectric.buildService(BasketNetService.class).create();
        for (ServiceController<?> service : new ServiceController<?>[] {ballService, netService}) {
            Intent intent = new Intent(app, service.get().getClass());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.get().onBind(intent));
        }
        return app;
    }

    /**
     * Runs the main looper for ms of clock, one task at a time. A service the app has started gets
     * its start command before the next task, as Android delivers it before the bind callback.
     */
    public static void run(long ms) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            deliverStartedServices();
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > end) {
                looper.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
                deliverStartedServices();
                return;
            }
            looper.runOneTask();
        }
    }

    private static void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String cls = intent.getComponent().getClassName();
            (cls.equals(BasketNetService.class.getName()) ? netService : ballService)
                    .withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs the main looper until done holds: work on other threads (HTTP, the ball's engine) posts back to it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            run(10);
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.put(controller.get(), controller);
        run(0);
        return controller.get();
    }

    /** The screen is left for good: paused, stopped and destroyed, as when it finishes. */
    public static void end(Activity screen) {
        screens.remove(screen).pause().stop().destroy();
        run(0);
    }

    /** Opens the activity that from started last; it must be of class cls. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** An account made on the backend the way Register_Find_UI makes it; returns its uid. */
    public static String account(String phone, String password) {
        String code = JSONObject.parseObject(JSONObject.parseObject(post(BallURL.GETCODE, "phone", phone))
                .getString("data")).getString("code");
        assertEquals(6, code.length());
        return JSONObject.parseObject(JSONObject.parseObject(post(BallURL.REGISTER, "phone", phone,
                "password", password, "utype", "1")).getString("data")).getString("uid");
    }

    public static String post(String url, String... namesAndValues) {
        BasicNameValuePair[] params = new BasicNameValuePair[namesAndValues.length / 2];
        for (int i = 0; i < params.length; i++)
            params[i] = new BasicNameValuePair(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        return HttpPostUtils.requestByPost(url, Arrays.asList(params));
    }

    /** The app as its launcher icon starts it. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Logs in on the launcher's LoginUI and returns it; the main screen has been started when the login is taken. */
    public static LoginUI login(String phone, String password) throws Exception {
        LoginUI login = (LoginUI) launch();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Logs in with a new account and opens the main screen. */
    public static MainFragmentUI mainScreen(String phone) throws Exception {
        account(phone, "secret1");
        LoginUI login = login(phone, "secret1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainFragmentUI.class);
    }

    /**
     * Picks the device in the scan dialog, as a user does: the screen offers it after 2 s, or the
     * ball icon of the title bar opens it. Waits for the connection.
     */
    public static SmartDevice connect(FragmentActivity screen, SmartDevice device) throws InterruptedException {
        run(2000);
        if (screen.getSupportFragmentManager().findFragmentByTag("scan_fragment") == null) {
            screen.findViewById(R.id.ntt_right).performClick();
            run(0);
        }
        device.advertise();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("scan_fragment");
        ListView list = findList(dialog.getDialog().getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        boolean net = device.device.getName().startsWith("eNet");
        waitFor(() -> net ? BleProfileServiceReadyNewActivity.IS_SMART_NET_CONNECTED
                : BleProfileServiceReadyNewActivity.IS_SMART_BASKETBALL_CONNECTED);
        return device;
    }

    public static SmartDevice connectBall(FragmentActivity screen) throws InterruptedException {
        return connect(screen, SmartDevice.ball(BALL_ADDRESS, "-01", 80));
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    /** Connects the net stand-in beside the ball: the net icon opens the scan dialog, the "eNet" entry is picked. */
    public static SmartDevice connectNet(FragmentActivity screen) throws InterruptedException {
        SmartDevice net = SmartDevice.net("00:11:22:33:44:66", "-01", 70);
        screen.findViewById(R.id.basket_net).performClick();
        run(0);
        net.advertise();
        ListView list = findList(((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("scan_fragment"))
                .getDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().startsWith("eNet"))
                list.performItemClick(list.getChildAt(i), i, i);
        waitFor(() -> BleProfileServiceReadyNewActivity.IS_SMART_NET_CONNECTED);
        return net;
    }

    /** Sets an int field of a screen, e.g. to cut a countdown short. */
    public static void set(Object target, String name, int value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(target, value);
    }

    /** The rows of a query on the app's database, columns joined by spaces, rows ended by '|'. */
    public static String rows(String sql) {
        StringBuilder text = new StringBuilder();
        try (android.database.Cursor c = new cn.obbevel.app.utils.BallDB(RuntimeEnvironment.getApplication()).selectSQL(sql)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++)
                    text.append(i > 0 ? " " : "").append(c.getString(i));
                text.append('|');
            }
        }
        return text.toString();
    }

    /** The records the backend has received at an endpoint. */
    public static java.util.List<java.util.Map<String, String>> records(String endpoint) {
        synchronized (BackendServer.class) {
            return new java.util.ArrayList<>(BackendServer.records.getOrDefault(endpoint, java.util.List.of()));
        }
    }
}
