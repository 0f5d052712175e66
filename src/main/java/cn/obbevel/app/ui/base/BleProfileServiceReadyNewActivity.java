/*
 * Base activity for screens that work with two Bluetooth LE devices, a basketball whose name
 * starts with "eROCK" and a basket net whose name starts with "eNet", each behind its own bound
 * service. onStart binds the basketball service, may start it with the stored default address, and
 * after a delay may open a scanner dialog; picking a device in onDeviceSelected starts and binds
 * the matching service. ServiceConnection callbacks and a local broadcast receiver set mDeviceType
 * before calling onDeviceConnected or onDeviceDisconnected, which route to per-device handling.
 * Static fields keep the connection flags, battery levels, connection count and scan dialog across
 * instances, and the icons are redrawn from them. onStop unbinds both services.
 */
package cn.obbevel.app.ui.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbevel.app.ui.base.scanner.ScannerFragment;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.tts.TTSService;
import cn.obbevel.main.R;

import com.bellaza.basketball.services.basketball.BaseManager;
import com.bellaza.basketball.services.basketball.BaseServiceCallbacks;
import com.bellaza.basketball.services.basketball.BasketNetService;
import com.bellaza.basketball.services.basketball.LogService;
import com.bellaza.basketball.services.basketball.NativeSupport;
import com.bellaza.basketball.services.basketball.basketballevent.StatsUpdateEvent;
import com.bellaza.basketball.services.ble.BleManagerCallbacks;
import com.bellaza.basketball.services.ble.BleProfileService;
import com.bellaza.basketball.usermanager.Users;
import com.bellaza.basketball.utils.FFT;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.HashMap;
import java.util.UUID;

/**
 * The type parameter is the binder type of the basketball service; the net service's binder is
 * cast to the same type and held in mNetBLEService.
 */
public abstract class BleProfileServiceReadyNewActivity<E extends BleProfileService.LocalBinder> extends AppCompatActivity
        implements
        ScannerFragment.OnDeviceSelectedListener,
        BleManagerCallbacks, BaseServiceCallbacks {

    /**
     * The log sessions uri.
     */
    private static final String LOG_URI = "log_uri";

    /**
     * One scanner fragment is shared by every instance. Each onCreate replaces it with a new one
     * built from that subclass's getFilterUUID, and both the basketball and the net handlers write
     * connection and battery details into it.
     */
    private static ScannerFragment BASKETBALL_SCAN_DIALOG;
    /**
     * Bundle keys under which onSaveInstanceState stores the basketball name and address, read
     * back by onRestoreInstanceState; the net's name and address are not saved.
     */
    private final static String DEVICE_ADDRESS = "device_address";
    private final static String DEVICE_NAME = "device_name";
    /**
     * These values match the plain 1 and 2 carried by onDeviceDisconnectedMistakenly.
     */
    class DeviceType{
        /**
         * mDeviceType starts at BASKETBALL, and every switch on a device type in this class sends
         * values other than NET into the basketball branch.
         */
        final static int BASKETBALL = 1;
        final static int NET = 2;
    }
    private final static String TAG = "BPSRNewActivity";
    /**
     * Set by stopLoggingRawData to the path of the last raw log; mSaveLastLogListener moves that
     * file to the saved logs.
     */
    private static String LAST_LOG_FILE = "";
    /**
     * BATTERY_VALUE -1 means no level has arrived yet; BATTERY_SHOWED makes the battery toast
     * appear once per connection. Both are reset when a device connects and when onStop
     * disconnects it while finishing.
     */
    private static boolean BASKETBALL_BATTERY_SHOWED = false;
    private static int BASKETBALL_BATTERY_VALUE = -1;
    private static boolean NET_BATTERY_SHOWED = false;
    private static int NET_BATTERY_VALUE = -1;
    /**
     * 连接设备数量
     */
    public static int CONNECT_NUM = 0;
    /**
     * 连接设备状况
     */
    public static boolean IS_SMART_BASKETBALL_CONNECTED = false;
    /**
     * These flags are static, so a new activity instance sees the state set by earlier ones. They
     * are set true by the connect handlers and false only in showDeviceDisconnectedToast.
     */
    public static boolean IS_SMART_NET_CONNECTED = false;

    /**
     * 请求启用蓝牙
     */
    protected final static int REQUEST_ENABLE_BT = 2;

    /**
     * The time to wait before the scanning dialog is shown.
     */
    private static final long SCAN_WAITING_DURATION = 2000;
    private static final int HEART_BEAT_UPDATE_INTERVAL = 10000;
    /**
     * 各种mDeviceAddress - 上次连接的地址
     */
    protected String mBasketballDeviceAddress;
    /**
     * Name and address come from the bound basketball service, from a connected broadcast whose
     * name starts with "eROCK", or from onDeviceSelected. They are cleared when the basketball
     * disconnects, and reconnectDevice reads the address.
     */
    protected String mBasketballDeviceName;
    protected TextView mBatteryLevelView;
    /**
     * Found in onViewCreated; they stay null when the layout lacks those ids, and the update
     * methods then do nothing.
     */
    private TextView mBasketballConnectIcon;
    private TextView mBasketNetConnectIcon;
    protected TTSService mTTSService;

    /**
     * Read only in onStop and only while finishing. mDisconnectDeviceWhenFinishing disconnects
     * connected devices and clears their names; mDisableSeviceWhenFinishing passes the finishing
     * state to each bound service.
     */
    protected boolean mDisconnectDeviceWhenFinishing = false;
    protected boolean mDisableSeviceWhenFinishing = false;
    /**
     * The pool is static and shared. onStop releases it and sets it to null only when it
     * disconnects the basketball while finishing, and the next onCreate loads both sounds again.
     */
    protected static SoundPool SOUND_POOl;
    /**
     * Sound ids returned by SoundPool.load in onCreate and passed to play in playWhistle and
     * playBuzzer.
     */
    protected static int SOURCE_WHISTLE;
    protected static int SOURCE_BUZZER;
    /**
     * Created in onCreate, so it posts to the main thread. The delayed scan, connect and reconnect
     * runnables and all icon redraws go through it.
     */
    protected Handler mHandler;
    /**
     * Static map from user ids to display names. onCreate puts two fixed entries on each call,
     * which overwrite the same keys.
     */
    protected static HashMap<Long, String> USER_MAP = new HashMap<>();
    /**
     * mAutoBind gates all of onStart's binding; mAutoConnect lets onStart start the service with
     * the stored address; mAutoScan lets the delayed check open the scanner.
     */
    protected boolean mAutoConnect = true;
    protected boolean mAutoBind = true;
    protected boolean mAutoScan = true;
    /**
     * Shown in the test toasts and passed to LogService.processTestData for batch processing.
     */
    protected String mDataPath = "";
    /**
     * Counts taps on the view using mSendTestDataListener; the fifth tap runs the FFT test and
     * resets it.
     */
    private int mClickCount = 0;

    /**
     * Taps one to four only raise the counter. The fifth resets it to 0, runs a forward FFT on a
     * fixed 64-sample input, logs the spectrum, zeroes the middle bins, runs the inverse FFT and
     * logs the result.
     */
    protected View.OnClickListener mSendTestDataListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mClickCount++;
            if (mClickCount == 5)
            {
                mClickCount = 0;
                showToastShort("Processing Test Data! - " + mDataPath);

                // Exactly 64 real samples, matching the 64-element arrays below; the imaginary
                // input pi stays all zero.
                double[] pr = {640, 432, 6824, 1400, 2112, 2936, 3256, 4496, 16, 56, 24048, 6072, 168, 1088, 936,
                        896, 400, 6784, 3160, 1000, 1768, 2328, 3760, 976, 160, 9880, 8680, 2344, 688, 296, 168, 6688, 3704, 1936, 2800, 2696,
                        3648, 576, 312, 28872, 2680, 6008, 3400, 1776,  672, 7656,3016, 1920, 1496, 1784, 3008, 3488, 864, 144, 152, 10824, 2872, 1168,
                        568, 88, 1624, 2544,1472, 80};
                double[] pi = new double[64];
                double[] fr = new double[64];
                double[] fi = new double[64];
                // The loop zeroes bins i with 12 < i < 51, that is bins 13 to 50, and keeps bins 0
                // to 12 and 51 to 63, thirteen at each end.
                int rrange = 12;

                FFT.fft(pr, pi, fr, fi);
                int i = 0;
                StringBuilder strB = new StringBuilder("");
                for (i = 0; i < 64; i += 1) {
                    // Magnitude divided by 64 and truncated to int. It is appended before the
                    // zeroing below, so the logged spectrum is the unfiltered one.
                    strB.append((int)(Math.sqrt(fr[i] * fr[i] + fi[i] * fi[i]) / 64)).append(",");

                    if (i > rrange && i < 64 - rrange - 1)
                    {
                        fr[i] = fi[i] = 0;
                    }
                }
                Log.i(TAG, strB.toString() );


                double[] qr = new double[64];
                double[] qi = new double[64];

                // Transforms the band-limited spectrum back; the loop below logs magnitudes with
                // no division by 64.
                FFT.ifft( fr, fi, qr, qi );

                strB.setLength(0);
                for (i = 0; i < 64; i += 1) {
                    strB.append((int)(Math.sqrt(qr[i] * qr[i] + qi[i] * qi[i]) )).append(",");
                }
                Log.i(TAG, "ifft:" + strB.toString() );

            }



        }

    };

    /**
     * Countdown for mSendBatchTestDataListener; it resets to 3 after each third long press.
     */
    private int mLongClickCount = 3;

    /**
     * The toast shows the count before it is decremented, 3 then 2 then 1. On the press that
     * brings it to 0 the count is reset to 3 and batch processing is toggled.
     */
    protected View.OnLongClickListener mSendBatchTestDataListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            showToastShort(String.valueOf(mLongClickCount--));
            if (mLongClickCount == 0)
            {
                mLongClickCount = 3;

                Log.i(TAG, "Batch test");
                // Runs on each third long press, whether batch processing is being started or
                // stopped.
                NativeSupport.set_BASKETBALL_SERVICE_CALLBACK(null);
                // Starts batch processing over mDataPath when none is running, otherwise stops the
                // running one.
                if (!LogService.isProcessingTestData()) {

                    showToastShort("Batch-Processing Test Data! - " + mDataPath);

                    LogService.processTestData(mDataPath, true);
                }
                else {

                    showToastShort("Stop Batch-Processing Test Data!");

                    LogService.stopProcessingTestData();
                }
            }

            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }

    };



    protected View.OnLongClickListener mSaveLastLogListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // The toast appears only when a path has been recorded and moveLogFileToSaved reports
            // success.
            if ( !LAST_LOG_FILE.equals("") && LogService.moveLogFileToSaved(LAST_LOG_FILE))
            {
                showToastShort("Last Log File Saved!");
            }

            return true;
        }

    };



    /**
     * Called by onCreate between onCreateView and onViewCreated; it is final and its body is
     * empty.
     */
    protected final void setUpView() {
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Users.initUsers( getApplicationContext() );
        // finish() only schedules closing, so the rest of onCreate still runs on a device without
        // BLE.
        ensureBLESupported();
        // Static and overwritten by each created instance; onHeartBeating uses it as its log tag.
        CLASS_NAME = getClass().getName();
        mTTSService = new TTSService(getApplicationContext());
        mHandler = new Handler();

        NativeSupport.detectAllActions();
        NativeSupport.disableSpecUserGen();

        USER_MAP.put( 10000001L, "王明" );
        USER_MAP.put( 10000000L, "赵华" );


        // Sounds are loaded whenever no pool is open. playBuzzer and playWhistle rely on this having run.
        if ( SOUND_POOl == null ) {
            SOUND_POOl = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            SOURCE_BUZZER = SOUND_POOl.load(this, R.raw.buzzer, 0);
            SOURCE_WHISTLE = SOUND_POOl.load(this, R.raw.whistle, 0);
        }

        // onInitialize runs before any view is built, then onCreateView builds the layout that
        // onViewCreated searches for the icons.
        onInitialize(savedInstanceState);

        onCreateView(savedInstanceState);
        setUpView();

        onViewCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts still reach a stopped
        // activity until it is destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
        // Height is kept as a string preference with default "170"; a value that is not a number,
        // such as "abc", falls back to 170 cm.
        String strHeight = Common.getPreference("height", "170");
        if (strHeight != null) {
            try {
                Users.getUsers().getCurrentUser().setHeight_CM(Integer.parseInt(strHeight));
            } catch (NumberFormatException e) {
                Users.getUsers().getCurrentUser().setHeight_CM(Integer.parseInt("170"));
            }
        } else {
            Users.getUsers().getCurrentUser().setHeight_CM(Integer.parseInt("170"));
        }
        // A new fragment replaces the shared one, filtered by this subclass's UUID.
        BASKETBALL_SCAN_DIALOG = ScannerFragment.getInstance(getFilterUUID());
        String APPID = "YOUR_WECHAT_APP_ID";

        // The WeChat API object is created and registered here and used later by shareWX.
        api = WXAPIFactory.createWXAPI(this, APPID, true);
        api.registerApp(APPID);
    }

    @Override
    public void finalize() {
        // Only logs when the garbage collector finalizes the instance.
        Log.i(TAG ,"finalized" );
    }

    @Override
    protected void onStart() {
        super.onStart();

        mIsStopped = false;
        if (mAutoBind) {
            final Intent service = new Intent(getApplicationContext(), getServiceClass());
            final String defaultDeviceAddress = Users.getUsers().getDefaultBasketballDeviceAddress();

            if (!IS_SMART_BASKETBALL_CONNECTED) {
                // An empty stored address or "UNINITIALIZED" means none is stored, and then the
                // service is not started here.
                if (!defaultDeviceAddress.equals("") && !defaultDeviceAddress.equals("UNINITIALIZED") && mAutoConnect) {
                    service.putExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_ADDRESS", defaultDeviceAddress);
                    startService(service);
                }
                // After SCAN_WAITING_DURATION (2000 ms), if the basketball is still not connected,
                // the activity has not stopped and mAutoScan is set, the scanner opens. If
                // Bluetooth is off, the enable request appears whatever those flags are.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isBLEEnabled()) {
                            if (!IS_SMART_BASKETBALL_CONNECTED && (mBasketballBLEService == null || !mBasketballBLEService.isConnected()) && !mIsStopped && mAutoScan)
                                showDeviceScanningDialog(getFilterUUID());
                        } else {
                            showBLEDialog();
                        }
                    }
                }, SCAN_WAITING_DURATION);
            }
            Log.i(TAG, "5. onStart() mBasketballBLEService is IS_SMART_BASKETBALL_CONNECTED -- " + IS_SMART_BASKETBALL_CONNECTED);
            // Binding with flags 0 does not create the service, so this connects only once the
            // service is running. It also binds when the ball is already connected, so the
            // instance reaches onServiceBinded.
            bindService(service, mBasketballBLEServiceConnection, 0);
        }
        // Redrawn from the static flags, which another instance may have changed while this one
        // was stopped.
        updateBasketballConnectIcon();
        updateBasketNetConnectIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBasketballConnectIcon();
        updateBasketNetConnectIcon();
    }
    /**
     * Set false in onStart and true in onStop; the delayed scan runnable checks it so the dialog
     * does not open over a stopped activity.
     */
    private boolean mIsStopped;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStopped = true;
        try {
            Log.i(TAG, "onStop()^^^^^^^isFinishing()|mBasketballBLEService==null-" + isFinishing() + "|" + (mBasketballBLEService == null));
            if (isFinishing()) {
                // Raw logging is stopped, and the log file saved, only when the activity is
                // finishing, not on an ordinary stop.
                stopLoggingRawData();
            }
            if (mBasketballBLEService != null) {

                if (mDisableSeviceWhenFinishing && isFinishing()) {
                    mBasketballBLEService.setActivityIsFinishing(isFinishing());
                }

                // Runs while finishing with mDisconnectDeviceWhenFinishing set and a live
                // connection. Because isFinishing is true, showDeviceDisconnectingToast takes the
                // disconnected path, which clears IS_SMART_BASKETBALL_CONNECTED and lowers
                // CONNECT_NUM.
                if ((isFinishing()) && mDisconnectDeviceWhenFinishing && mBasketballBLEService.isConnected()) {
                    Log.i(TAG, "onStop()^^^^^^^isFinishing()-disconnecting Basketball " + isFinishing());
                    if (SOUND_POOl != null) {
                        try {
                            SOUND_POOl.release();
                            SOUND_POOl = null;
                        } catch (Exception e) {
                            Log.i(getClass().getSimpleName(), String.valueOf(e.getMessage()));
                        }
                    }
                    BASKETBALL_BATTERY_SHOWED = false;
                    BASKETBALL_BATTERY_VALUE = -1;
                    mBasketballBLEService.disconnect();
                    showDeviceDisconnectingToast(DeviceType.BASKETBALL);
                    mBasketballDeviceName = null;
                    mBasketballDeviceAddress = null;
                }
            }
            // Unbinding does not stop a service that was started with startService, so the device
            // link can stay up after the activity stops.
            unbindService(mBasketballBLEServiceConnection);
            mBasketballBLEService = null;
            onServiceUnbinded();
            if (mNetBLEService != null) {
                if (mDisableSeviceWhenFinishing && isFinishing()) {
                    mNetBLEService.setActivityIsFinishing(isFinishing());
                }
                if ((isFinishing()) && mDisconnectDeviceWhenFinishing && mNetBLEService.isConnected()) {
                    Log.i(TAG, "onStop()^^^^^^^isFinishing()-disconnecting Net " + isFinishing());
                    NET_BATTERY_SHOWED = false;
                    NET_BATTERY_VALUE = -1;
                    mNetBLEService.disconnect();
                    showDeviceDisconnectingToast(DeviceType.NET);
                    mNetDeviceName = null;
                    mNetDeviceAddress = null;
                }
            }
            unbindService(mNetBLEServiceConnection);
            mNetBLEService = null;
            onServiceUnbinded();
        }catch(IllegalArgumentException ex){
            return;
        }
    }

    protected void playBuzzer() {
        // Plays the loaded sound at full left and right volume, priority 0, no loop, normal rate.
        SOUND_POOl.play(SOURCE_BUZZER, 1, 1, 0, 0, 1.0f);
    }

    protected void playWhistle() {
        SOUND_POOl.play(SOURCE_WHISTLE, 1, 1, 0, 0, 1.0f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
    }

    /**
     * Lists the six actions mCommonBroadcastReceiver handles; an action added here needs a
     * matching case there, or it falls to the default branch.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.smartball.com.bellaza.basketball.training.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.smartball.com.bellaza.basketball.training.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("com.smartball.com.bellaza.basketball.training.DEVICE_READY");
        intentFilter.addAction("com.smartball.com.bellaza.basketball.training.BROADCAST_BOND_STATE");
        intentFilter.addAction("com.smartball.com.bellaza.basketball.training.BROADCAST_BATTERY_LEVEL");
        intentFilter.addAction("com.smartball.com.bellaza.basketball.training.BROADCAST_ERROR");
        return intentFilter;
    }

    /**
     * Called on UI thread when the onCreate is called. You may create views, get fragment instances, restore variables etc.
     *
     * @param savedInstanceState contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    protected void onInitialize(final Bundle savedInstanceState) {
    }

    /**
     * A subclass that overrides this without calling super leaves both icons null, and the icon
     * updates then do nothing. The net icon is looked up only when the basketball icon exists.
     */
    protected void onViewCreated(final Bundle savedInstanceState) {
        mBasketballConnectIcon = (TextView) findViewById(R.id.ntt_right);
        if (mBasketballConnectIcon != null) {
            // Only the basketball icon is forced visible; the net icon keeps its layout
            // visibility.
            mBasketballConnectIcon.setVisibility(View.VISIBLE);
            if(IS_SMART_BASKETBALL_CONNECTED ) {
                mBasketballConnectIcon.setBackgroundResource(R.drawable.basketballconnected);
            }
            mBasketballConnectIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the scanner with this subclass's filter UUID, the same path as the
                    // automatic scan in onStart.
                    showDeviceScanningDialog(getFilterUUID());
                }

            });

            mBasketNetConnectIcon = (TextView) findViewById( R.id.basket_net );
            if (mBasketNetConnectIcon != null) {
                if(IS_SMART_NET_CONNECTED ) {
                    mBasketNetConnectIcon.setBackgroundResource(R.drawable.basketnet_coned);
                }
                mBasketNetConnectIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the net service UUID as the filter.
                        showDeviceScanningDialog(BaseManager.BASKETNET_SERVICE_UUID);;
                    }

                });

            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the basketball name and address are saved; the net fields are rebuilt from its
        // service or from broadcasts.
        outState.putString(DEVICE_NAME, mBasketballDeviceName);
        outState.putString(DEVICE_ADDRESS, mBasketballDeviceAddress);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mBasketballDeviceName = savedInstanceState.getString(DEVICE_NAME);
        mBasketballDeviceAddress = savedInstanceState.getString(DEVICE_ADDRESS);
    }

    /**
     * Sets the default values for the UI
     */
    protected abstract void setDefaultUI();
    /**
     *  Shows the device scanning dialog if it is not already shown, filled with the state of the connected basketball.
     *  If showing has been suppressed by {@link #setIsshowScanDialog(boolean)}, the dialog is skipped once.
     *
     *  @param filter the UUID of the requested service; the dialog itself keeps the filter it was created with.
     */
    protected  final void showDeviceScanningDialog(UUID filter) {
        // The flag is reset to true on the skipped call itself. After setIsshowScanDialog(false),
        // the next call returns early and the call after it shows the dialog.
        if(!isshowScanDialog){
            isshowScanDialog = true;
            return;
        }
        // A fragment that is already added is not shown again.
        if(!BASKETBALL_SCAN_DIALOG.isVisible()&&!BASKETBALL_SCAN_DIALOG.isAdded()){
            if(IS_SMART_BASKETBALL_CONNECTED) {
                if (mBasketballDeviceName != null && !mBasketballDeviceName.equals(""))
                    BASKETBALL_SCAN_DIALOG.setConnectedBasketballDeviceName(mBasketballDeviceName);
                if(BASKETBALL_BATTERY_VALUE >=0){
                    BASKETBALL_SCAN_DIALOG.setDeviceBatteryV(BASKETBALL_BATTERY_VALUE + "％");
                }
            }else{
                // When the ball is not connected, the dialog is reset to the disconnected state
                // whatever the net's state is.
                BASKETBALL_SCAN_DIALOG.setDeviceDisconnected();
            }
            BASKETBALL_SCAN_DIALOG.show( getSupportFragmentManager(), "scan_fragment");
        }
    }
    protected abstract void onCreateView(Bundle savedInstanceState);
    /**
     * Return the service UUID the scan dialog filters for.
     */
    protected abstract UUID getFilterUUID();
    /**
     * Return the service class. Must return the instance of a service class extending {@link BleProfileService}.
     */
    protected abstract Class<? extends BleProfileService> getServiceClass();

    /**
     * Only the basketball service is returned. It is null before binding and after onStop or
     * onServiceDisconnected.
     */
    protected E getService() {
        return mBasketballBLEService;
    }
    /**
     * Called after the basketball service is bound to the Activity. The {@link #getService()} will from now return
     * instance of the service.
     *
     * @param service the instance of the service that can now be used.
     */
    protected abstract void onServiceBinded(E service);
    /**
     * Called after the service is unbinded. The service is no longer usable, {@link #getService()} will return <code>null</code> from now.
     */
    protected abstract void onServiceUnbinded();
    /**
     * Called when the service discovered services.
     */
    @Override
    public abstract void onServicesDiscovered(boolean optionalServicesFound);


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without inflating a menu.
        return true;
    }


    /**
     * This method should return the resource id of the about text.
     *
     * @return resource id of the about text or 0
     */
    protected abstract int getAboutTextId();

    protected abstract int getDefaultDeviceName();

    protected boolean onOptionsItemSelected(final int itemId) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Reports every item as handled, so it is not passed on.
        return true;
    }

    /**
     * Checks whether BT adapter is enabled.
     *
     * @return true if Bluetooth Adapter is enabled, false otherwise.
     */
    protected final boolean isBLEEnabled() {
        // getAdapter can return null on hardware without Bluetooth, and then this returns false.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Shows the Bluetooth enable request dialog
     */
    protected final void showBLEDialog() {
        // The result of the system dialog comes back to onActivityResult with REQUEST_ENABLE_BT.
        final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }
    /**
     * Returns the name of the bluetooth device
     *
     * @return device name
     */
    protected String getDeviceName() {
        // Returns only the basketball's name, never the net's.
        return mBasketballDeviceName;
    }

    /**
     * Returns the logger authority or <code>null</code> if logger is not supported.
     *
     * @return logger authority or null
     */
    protected Uri getLocalAuthorityLogger() {
        return null;
    }

    protected int getLoggerProfileTitle() {
        return 0;
    }



    /*
	after choosing the device: connect as basketball or basketball net according to the name of the device the user chose,
	using a different service for each
	 */
    @Override
    public void onDeviceSelected(final BluetoothDevice device, final String name) {

        // The device's own name prefix picks the branch, while the stored name is the name
        // argument. The connect waits 500 ms, or 2000 ms when a device of the same kind is
        // connected and is disconnected first. A name with neither prefix does nothing.
        int connectDelay_ms = 500;
        if( device.getName().startsWith( "eNet" ))
        {
            Log.i(TAG, "1.connecting net>>>>>>");
            if(IS_SMART_NET_CONNECTED){
                disconnectService(DeviceType.NET);
                connectDelay_ms = 2000;
                NET_BATTERY_VALUE = -1;
            }
            // The net always uses BasketNetService; the basketball uses the subclass's
            // getServiceClass.
            final Intent service = new Intent(this, BasketNetService.class);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The fields are assigned when the runnable runs, not when the user picks the
                    // device.
                    mNetDeviceName = name;
                    mNetDeviceAddress = device.getAddress();
                    service.putExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_ADDRESS", mNetDeviceAddress);
                    startService(service);
                    Log.i(TAG, "2.connecting net>>>>>");
                    // startService has just run, so binding with flags 0 finds a running service.
                    bindService(service, mNetBLEServiceConnection, 0);
                }
            }, connectDelay_ms);
        }
        else if(device.getName().startsWith("eROCK")) {

            Log.i(TAG, "connecting ball");
            // Example: picking an "eROCK" device while a ball is connected disconnects the old
            // one, clears its battery value and waits 2000 ms before starting the service with the
            // new address.
            if(IS_SMART_BASKETBALL_CONNECTED){
                disconnectService(DeviceType.BASKETBALL);
                connectDelay_ms = 2000;
                BASKETBALL_BATTERY_VALUE = -1;
            }
            final Intent service = new Intent(this, getServiceClass());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBasketballDeviceName = name;
                    mBasketballDeviceAddress = device.getAddress();
                    service.putExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_ADDRESS", mBasketballDeviceAddress);
                    startService(service);
                    bindService(service, mBasketballBLEServiceConnection, 0);
                }

            }, connectDelay_ms);
        }
    }

    @Override
    public void onDialogCanceled() {

    }

    @Override
    public void onDeviceConnected() {
        // Routes on mDeviceType, which each caller sets just before calling; any other value goes
        // to the basketball handler.
        switch (mDeviceType){
            case DeviceType.BASKETBALL:
                onBasketballConnected();
                break;
            case DeviceType.NET:
                onNetConnected();
                break;
            default:
                onBasketballConnected();
                break;

        }
    }
    private void onBasketballConnected() {
        Log.i(TAG, "onDeviceConnected() - Acme Basketball connected！");
        // The toast, dialog name and battery reset happen only on the change from not connected,
        // and only when the name is known. The icon first shows the no-battery state, since the
        // value was just reset to -1.
        if(!IS_SMART_BASKETBALL_CONNECTED && mBasketballDeviceName != null) {
            showToastLong("智能篮球 " + mBasketballDeviceName + " 已连接！");
            if(BASKETBALL_SCAN_DIALOG != null)
                BASKETBALL_SCAN_DIALOG.setConnectedBasketballDeviceName(mBasketballDeviceName);
            BASKETBALL_BATTERY_SHOWED = false;
            BASKETBALL_BATTERY_VALUE = -1;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mBasketballConnectIcon != null)
                        mBasketballConnectIcon.setBackgroundResource(R.drawable.connect_no_battery_info);
                }
            });
        }
        Log.i(TAG,"BASKETBALL_SCAN_DIALOG null?" + BASKETBALL_SCAN_DIALOG) ;
        // The shared dialog is dismissed only when it is added, which avoids dismissing a fragment
        // that is not attached.
        if (BASKETBALL_SCAN_DIALOG != null && BASKETBALL_SCAN_DIALOG.isAdded()) {
            Log.i(TAG, "BASKETBALL_SCAN_DIALOG dismiss");
            BASKETBALL_SCAN_DIALOG.dismiss();
        }
        // CONNECT_NUM rises by one on every call, whether or not the flag was already set.
        IS_SMART_BASKETBALL_CONNECTED = true;
        CONNECT_NUM++;
        updateBasketballConnectIcon();

    }
    private void onNetConnected() {
        Log.i(TAG, "onDeviceConnected() - Acme Net connected！");
        // Same as the basketball path except that no icon is set inside the branch;
        // updateBasketNetConnectIcon draws it afterwards.
        if(!IS_SMART_NET_CONNECTED && mNetDeviceName != null) {
            showToastLong("智能篮网 " + mNetDeviceName + " 已连接！");
            NET_BATTERY_SHOWED = false;
            NET_BATTERY_VALUE = -1;
        }

        if (BASKETBALL_SCAN_DIALOG != null && BASKETBALL_SCAN_DIALOG.isAdded()) {
            BASKETBALL_SCAN_DIALOG.dismiss();
        }
        IS_SMART_NET_CONNECTED = true;
        CONNECT_NUM++;
        updateBasketNetConnectIcon();

    }
    @Override
    public void onDeviceDisconnecting() {

    }

    @Override
    public  void onDeviceDisconnected() {
        // mDeviceType, set by the caller, decides which flag is cleared. The dialog is reset only
        // when it is not the net that dropped.
        Log.i(TAG, "onDeviceDisconnected() - Acme Disconnected！");
        try {
            if (BASKETBALL_SCAN_DIALOG != null && mDeviceType != DeviceType.NET)
                BASKETBALL_SCAN_DIALOG.setDeviceDisconnected();
            // mDeviceType is the device the receiver found in the state change, so only that
            // device's flag and the counter are cleared.
            showDeviceDisconnectedToast(mDeviceType);
            updateBasketballConnectIcon();
            updateBasketNetConnectIcon();
        } catch ( java.lang.IllegalArgumentException e){
            Log.i(TAG, "6. error: onDeviceDisconnected()！");
        }


    }


    @Override
    public final void onDeviceDisconnectedMistakenly(int deviceType) {
        // Final; deviceType carries the plain 1 or 2 that matches DeviceType.
        reconnectDevice(deviceType);
    }

    @Override
    public final void onDisconnectedWhenDeviceStill() {

    }

    /**
     * Chooses the stored address, service class and connection for the device type, treating
     * unknown types as the basketball. After 2000 ms it starts and binds the service with that
     * address. A null or empty address gives a long toast asking the user to restart the app.
     */
    private void reconnectDevice(int deviceType) {
        Log.i(TAG, "onDeviceDisconnectedMistakenly() - Acme Reconnecting！");
        String deviceAddress;
        final Intent service;
        ServiceConnection serviceConnection;
        switch (deviceType){
            case DeviceType.BASKETBALL:
                deviceAddress = mBasketballDeviceAddress;
                service = new Intent(this, getServiceClass());
                serviceConnection = mBasketballBLEServiceConnection;
                break;
            case DeviceType.NET:
                deviceAddress = mNetDeviceAddress;
                service = new Intent(this, BasketNetService.class);
                serviceConnection = mNetBLEServiceConnection;
                break;
            default:
                deviceAddress = mBasketballDeviceAddress;
                service = new Intent(this, getServiceClass());
                serviceConnection = mBasketballBLEServiceConnection;
                break;
        }
        if (deviceAddress != null && !deviceAddress.equals("")) {
            // Copied into final locals so the anonymous Runnable can capture them.
            final String tempAdrs = deviceAddress;
            final Intent tempService = service;
            final ServiceConnection tempConn = serviceConnection;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastShort("连接异常！正在重新建立连接！");
                    tempService.putExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_ADDRESS", tempAdrs);
                    startService(tempService);
                    bindService(tempService, tempConn, 0);
                }
            }, 2000);
        } else {
            showToastLong("连接异常！请重启应用！");
        }
    }
    private boolean isshowScanDialog = true;
    /**
     * Passing false makes the next showDeviceScanningDialog call return without showing the
     * dialog.
     */
    public void setIsshowScanDialog(boolean isshow){
        isshowScanDialog = isshow;
    }

    @Override
    public void onLinklossOccur() {

    }


    @Override
    public void onDeviceReady() {

    }


    @Override
    public void onBondingRequired() {

    }


    @Override
    public void onBonded() {

    }


    @Override
    public final void onDeviceNotSupported() {
        // Reached from the services-discovered broadcast when the primary-service extra is false
        // or absent.
        showToast(R.string.not_supported);
    }


    @Override
    public final void onBatteryValueReceived(final int value) {
        // Only stored. It is displayed on the next updateBasketballConnectIcon, run from onStart,
        // onResume, heart beats and connects. For example, 45 gives a one-time toast and the
        // connect_60 icon.
        BASKETBALL_BATTERY_VALUE = value;
    }

    @Override
    public final void onError(final String message, final int errorCode) {
        // String concatenation turns a null message into the text "null".
        showToastLong(message + " (" + errorCode + ")");
    }

    private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            switch (action) {
                case "com.smartball.com.bellaza.basketball.training.BROADCAST_CONNECTION_STATE":
                    // A missing state extra defaults to 0 and is handled as a disconnect.
                    final int state = intent.getIntExtra("com.smartball.com.bellaza.basketball.training.EXTRA_CONNECTION_STATE",
                            0);
                    switch (state) {
                        case 1:
                            final String connectedDeviceName = intent.getStringExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_NAME");
                            // A name with neither prefix, or no name, leaves mDeviceType at its
                            // previous value, and onDeviceConnected routes by that value.
                            if (connectedDeviceName != null && connectedDeviceName.startsWith("eNet"))
                            {
                                mNetDeviceName = intent.getStringExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_NAME");
                                mNetDeviceAddress = intent.getStringExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_ADDRESS");
                                mDeviceType = DeviceType.NET;
                            } else if (connectedDeviceName != null && connectedDeviceName.startsWith("eROCK"))
                            {
                                mBasketballDeviceName = intent.getStringExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_NAME");
                                mBasketballDeviceAddress = intent.getStringExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_ADDRESS");
                                mDeviceType = DeviceType.BASKETBALL;
                            }

                            Log.i(TAG, "4.....onDeviceConnected");
                            onDeviceConnected();
                            break;
                        case 0:
                            // A state change without an "eNet" name is the basketball's.
                            final String disconnectedDeviceName = intent.getStringExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_NAME");
                            mDeviceType = disconnectedDeviceName != null && disconnectedDeviceName.startsWith("eNet") ? DeviceType.NET : DeviceType.BASKETBALL;
                            onDeviceDisconnected();
                            // Runs after onDeviceDisconnected, which does not read these fields.
                            // Only the basketball's fields are cleared, and only when it was the
                            // basketball; the net name and address are kept.
                            if (mDeviceType == DeviceType.BASKETBALL) {
                                mBasketballDeviceName = null;
                                mBasketballDeviceAddress = null;
                            }
                            break;
                        // A state of -1 goes to onLinklossOccur, which is empty here.
                        case -1:
                            onLinklossOccur();
                            break;
                        default:
                            // current not used
                            break;
                    }
                    break;
                case "com.smartball.com.bellaza.basketball.training.BROADCAST_SERVICES_DISCOVERED":
                    final boolean primaryService = intent.getBooleanExtra("com.smartball.com.bellaza.basketball.training.EXTRA_SERVICE_PRIMARY", false);
                    final boolean secondaryService = intent.getBooleanExtra("com.smartball.com.bellaza.basketball.training.EXTRA_SERVICE_SECONDARY", false);

                    // The secondary flag is passed on as optionalServicesFound only when the
                    // primary service was found.
                    if (primaryService) {
                        onServicesDiscovered(secondaryService);
                    } else {
                        onDeviceNotSupported();
                    }
                    break;
                case "com.smartball.com.bellaza.basketball.training.DEVICE_READY":
                    onDeviceReady();
                    break;

                case "com.smartball.com.bellaza.basketball.training.BROADCAST_BOND_STATE":
                    // A missing bond state defaults to BOND_NONE and is ignored, like any state
                    // other than bonding or bonded.
                    final int bondState = intent.getIntExtra("com.smartball.com.bellaza.basketball.training.EXTRA_BOND_STATE", BluetoothDevice.BOND_NONE);
                    switch (bondState) {
                        case BluetoothDevice.BOND_BONDING:
                            onBondingRequired();
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            onBonded();
                            break;
                        default:
                            break;
                    }
                    break;
                case "com.smartball.com.bellaza.basketball.training.BROADCAST_BATTERY_LEVEL":

                    final int value = intent.getIntExtra("com.smartball.com.bellaza.basketball.training.EXTRA_BATTERY_LEVEL", -1);
                    // The extra defaults to -1 and only values above zero are forwarded, so a
                    // reported 0% is dropped along with a missing level. The net's level is kept apart.
                    final String batteryDeviceName = intent.getStringExtra("com.smartball.com.bellaza.basketball.training.EXTRA_DEVICE_NAME");
                    if (value > 0 && batteryDeviceName != null && batteryDeviceName.startsWith("eNet"))
                        NET_BATTERY_VALUE = value;
                    else if (value > 0)
                        onBatteryValueReceived(value);
                    break;
                case "com.smartball.com.bellaza.basketball.training.BROADCAST_ERROR":
                    final String message = intent.getStringExtra("com.smartball.com.bellaza.basketball.training.EXTRA_ERROR_MESSAGE");
                    // A missing error code is reported as 0.
                    final int errorCode = intent.getIntExtra("com.smartball.com.bellaza.basketball.training.EXTRA_ERROR_CODE", 0);
                    onError(message, errorCode);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The net binder is held as E, and startProcessingEngine is called on each connect. Unlike the
     * basketball connection, this one does not call onServiceBinded, but losing it does call
     * onServiceUnbinded.
     */
    private ServiceConnection mNetBLEServiceConnection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            mNetBLEService = (E) service;

            BasketNetService.BasketNetBinder netBinder = (BasketNetService.BasketNetBinder)mNetBLEService;
            netBinder.startProcessingEngine();
            Log.i(TAG, "1.....Net onServiceConnected() !!!!!!--");
            mNetDeviceName = mNetBLEService.getDeviceName();
            mNetDeviceAddress = mNetBLEService.getDeviceAddress();
            // Set before the connected check so onDeviceConnected routes to the net handler.
            mDeviceType = DeviceType.NET;
            if (mNetBLEService.isConnected()) {
                onDeviceConnected();
            }

        }


        @Override
        public void onServiceDisconnected(final ComponentName name) {
            mNetBLEService = null;
            mNetDeviceName = null;
            mNetDeviceAddress = null;
            onServiceUnbinded();
        }
    };
    private ServiceConnection mBasketballBLEServiceConnection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.i(TAG, "Basketball onServiceConnected() !!!!!!--");
            mBasketballBLEService = (E) service;
            // The subclass receives the service before onDeviceConnected runs, so it can use
            // getService in connect handling.
            onServiceBinded(mBasketballBLEService);
            // and notify user if device is connected or not
            mBasketballDeviceName = mBasketballBLEService.getDeviceName();
            mBasketballDeviceAddress = mBasketballBLEService.getDeviceAddress();
            // Stored as the default address that onStart uses to start the service on the next
            // launch.
            Users.getUsers().setDefaultBasketballDeviceAddress(mBasketballDeviceAddress);
            mDeviceType = DeviceType.BASKETBALL;
            // Raw logging starts only when the ball is already connected at bind time.
            if (mBasketballBLEService.isConnected()) {
                onDeviceConnected();
                startLoggingRawData();
            }

        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            mBasketballBLEService = null;
            mBasketballDeviceName = null;
            mBasketballDeviceAddress = null;
            onServiceUnbinded();
        }
    };

    private E mNetBLEService;
    /**
     * The device the latest callback concerns, shared by the receiver and both connections; each
     * sets it before calling a connect or disconnect handler.
     */
    private int mDeviceType = DeviceType.BASKETBALL;
    private E mBasketballBLEService;
    /**
     * Gates both startLoggingRawData and stopLoggingRawData; mLogSuffix is given to LogService
     * before the log is saved.
     */
    protected boolean mLogData = false;
    protected String mLogSuffix = "default";
    /**
     * These start as empty strings rather than null, and reconnectDevice treats null and empty
     * alike as no address.
     */
    private String mNetDeviceName = "";
    private String mNetDeviceAddress = "";
    protected final void showToastShort(final String message) {

        // runOnUiThread lets callback threads show toasts; on the UI thread the runnable runs at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BleProfileServiceReadyNewActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    protected final void showToastLong(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BleProfileServiceReadyNewActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Shows a simple message on screen
     *
     * @param messageResId message resource id
     */
    protected final void showToast(final int messageResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BleProfileServiceReadyNewActivity.this, messageResId, Toast.LENGTH_SHORT).show();
            }

        });
    }


    public final void showDeviceDisconnectingToast(int deviceType) {
        // While finishing there is no later disconnect callback to clear the state, so this goes
        // straight to the disconnected path. Otherwise it only toasts and leaves the flags for
        // onDeviceDisconnected.
        if ( isFinishing() )
            showDeviceDisconnectedToast( deviceType);
        else {
            switch (deviceType) {
                case DeviceType.BASKETBALL:
                    if (IS_SMART_BASKETBALL_CONNECTED) {
                        showToastShort("正在断开 智能篮球" + mBasketballDeviceName + "!");
                        Log.i(TAG, "Acme basketball disconnecting！");
                    }
                    break;
                case DeviceType.NET:
                    if (IS_SMART_NET_CONNECTED) {
                        showToastShort("正在断开 智能篮网" + mNetDeviceName + "!");
                        Log.i(TAG, "Acme disconnecting！");
                    }
                    break;
                default:
                    if (IS_SMART_BASKETBALL_CONNECTED) {
                        showToastShort("正在断开 智能篮球" + mBasketballDeviceName + "!");
                        Log.i(TAG, "Acme basketball disconnecting！");
                    }
                    break;
            }
        }
    }
    public final void showDeviceDisconnectedToast(int deviceType){
        // The toast appears only if the device was marked connected. The flag is always cleared,
        // and CONNECT_NUM is lowered but never below zero, so a count of 0 stays 0.
        switch(deviceType) {
            case DeviceType.BASKETBALL:
                if(IS_SMART_BASKETBALL_CONNECTED) {
                    showToastShort("Acme 智能篮球已断开！");
                }
                Log.i(TAG, "Acme basketball disconnected！");
                IS_SMART_BASKETBALL_CONNECTED = false;
                if (CONNECT_NUM > 0)
                    CONNECT_NUM = CONNECT_NUM - 1;
                break;
            case DeviceType.NET:
                if(IS_SMART_NET_CONNECTED) {
                    showToastShort("Acme 智能篮网已断开！");
                }
                Log.i(TAG, "Acme net disconnected！");
                IS_SMART_NET_CONNECTED = false;
                if (CONNECT_NUM > 0)
                    CONNECT_NUM = CONNECT_NUM - 1;
                break;
            default:
                if(IS_SMART_BASKETBALL_CONNECTED) {
                    showToastShort("Acme 智能篮球已断开！");
                }
                Log.i(TAG, "Acme basketball disconnected！");
                IS_SMART_BASKETBALL_CONNECTED = false;
                if (CONNECT_NUM > 0)
                    CONNECT_NUM = CONNECT_NUM - 1;
                break;
        }
    }

    /**
     * Runs on the handler. When connected, the first valid level (0 to 100) gives one toast,
     * updates the dialog and warns below 15. The icon maps 90–100, 60–89, 30–59, 15–29, 0–14 and
     * below 0 to six drawables: 72 gives connect_90 and -1 gives no battery info. Levels above 100
     * match no branch and leave the icon as it is.
     */
    public final void updateBasketballConnectIcon(){
        if (mBasketballConnectIcon != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(IS_SMART_BASKETBALL_CONNECTED ) {
                        if(!BASKETBALL_BATTERY_SHOWED && BASKETBALL_BATTERY_VALUE >= 0 && BASKETBALL_BATTERY_VALUE <=100) {
                            BASKETBALL_BATTERY_SHOWED = true;
                            showToastLong("智能篮球电量：" + BASKETBALL_BATTERY_VALUE + "%" );
                            if(BASKETBALL_SCAN_DIALOG != null)
                                BASKETBALL_SCAN_DIALOG.setDeviceBatteryV( BASKETBALL_BATTERY_VALUE + "%");
                            if(BASKETBALL_BATTERY_VALUE < 15)
                                showToastLong("智能篮球电量低！");
                        }

                        Log.i(TAG, "Battery Vol: " + BASKETBALL_BATTERY_VALUE + "%");
                        if(BASKETBALL_BATTERY_VALUE >= 90 && BASKETBALL_BATTERY_VALUE <= 100 )
                            mBasketballConnectIcon.setBackgroundResource(R.drawable.basketballconnected);
                        else if(BASKETBALL_BATTERY_VALUE < 90 && BASKETBALL_BATTERY_VALUE >= 60 )
                            mBasketballConnectIcon.setBackgroundResource(R.drawable.connect_90);
                        else if(BASKETBALL_BATTERY_VALUE < 60 && BASKETBALL_BATTERY_VALUE >= 30)
                            mBasketballConnectIcon.setBackgroundResource(R.drawable.connect_60);
                        else if(BASKETBALL_BATTERY_VALUE < 30 && BASKETBALL_BATTERY_VALUE >= 15)
                            mBasketballConnectIcon.setBackgroundResource(R.drawable.connect_30);
                        else if(BASKETBALL_BATTERY_VALUE < 15 && BASKETBALL_BATTERY_VALUE >= 0)
                            mBasketballConnectIcon.setBackgroundResource(R.drawable.connect_15);
                        else if(BASKETBALL_BATTERY_VALUE < 0 ) {
                            mBasketballConnectIcon.setBackgroundResource(R.drawable.connect_no_battery_info);
                        }

                    }else{
                        mBasketballConnectIcon.setBackgroundResource(R.drawable.connect_no1);
                    }
                }

            });
        }

    }
    /**
     * The net icon shows only connected or not; its level appears just in the one-time toast and
     * the dialog.
     */
    public final void updateBasketNetConnectIcon(){
        if (mBasketNetConnectIcon != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(IS_SMART_NET_CONNECTED ) {
                        if(!NET_BATTERY_SHOWED && NET_BATTERY_VALUE >= 0 && NET_BATTERY_VALUE <=100) {
                            NET_BATTERY_SHOWED = true;
                            showToastLong("智能篮网电量：" + NET_BATTERY_VALUE + "%" );
                            if(BASKETBALL_SCAN_DIALOG != null)
                                BASKETBALL_SCAN_DIALOG.setDeviceBatteryV( NET_BATTERY_VALUE + "%");
                            if(NET_BATTERY_VALUE < 15)
                                showToastLong("智能篮网电量低！");
                        }

                        mBasketNetConnectIcon.setBackgroundResource(R.drawable.basketnet_coned);
                    }else{
                        mBasketNetConnectIcon.setBackgroundResource(R.drawable.basketnet_conno);
                    }
                }

            });
        }

    }
    /**
     * Checks whether it's Bluetooth Low Energy feature available on device and finishes if not.
     */
    private final void ensureBLESupported() {
        // finish() closes the activity when the device reports no FEATURE_BLUETOOTH_LE.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
        }
    }
    /**
     * Acts only when the chosen service is bound and connected, and otherwise does nothing, not
     * even a toast. The flags are cleared later by the disconnect broadcast, or at once while
     * finishing.
     */
    protected final void disconnectService(int deviceType) {
        final E deviceService;

        switch (deviceType) {
            case DeviceType.BASKETBALL:
                deviceService = mBasketballBLEService;
                break;
            case DeviceType.NET:
                deviceService = mNetBLEService;
                break;
            default:
                deviceService = mBasketballBLEService;
                break;
        }

        if (deviceService != null && deviceService.isConnected()) {
            Log.i(TAG, "disconnecting:" + deviceService.getDeviceName());
            deviceService.disconnect();
            showDeviceDisconnectingToast(deviceType);
        }
    }

    /**
     * Static and set by each onCreate, so it names the most recently created subclass.
     */
    private static String CLASS_NAME;

    @Override
    public final void onProcessingTestFileFinish() {
        showToastShort("Processing Test File Finishes!");
    }

    @Override
    public final void onStatsUpdate(StatsUpdateEvent statsUpdateEvent) {

    }

    @Override
    public final void onHeartBeating(boolean isBeating) {
        // Both icons are refreshed whatever isBeating is, which lets battery levels stored since
        // the last refresh show up.
        Log.i(CLASS_NAME, "Heart is beating: " + isBeating);
        updateBasketballConnectIcon();
        updateBasketNetConnectIcon();
    }

    private final void startLoggingRawData() {
        // Turns the log on only when logging is enabled for this screen and the log is not already
        // on.
        if (mLogData) {
            if (!LogService.isLogOn()) {
                Log.i(TAG, "StartLoggingData");
                LogService.turnOnLog(true);
            }
        }
    }
    /**微信分享*/

    protected void shareWX(String title, String text, String url ){
        // A title, text or URL for which Common.hasContent is false is replaced by the matching
        // string resource. The page is sent as a webpage message to the timeline scene with the
        // share logo as thumbnail.
        String titlestr = getString(R.string.default_title);
        String textstr = getString(R.string.default_text);
        String  urlstr = getString(R.string.default_url);
        if(Common.hasContent(title))
            titlestr = title;
        if(Common.hasContent(text))
            textstr = text;
        if(Common.hasContent(url))
            urlstr = url;
        WXWebpageObject webpage = new WXWebpageObject();
        /*分享连接*/
        webpage.webpageUrl = urlstr;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        /*这里可以写标题，内容，*/
        msg.title = titlestr;
        msg.description = textstr;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
    private IWXAPI api;
    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, for example "webpage" at 12345 ms
        // gives "webpage12345"; a null type gives just the number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
    private final void stopLoggingRawData() {
        // Order matters: the suffix is set before the save, the path is read after the save so it
        // names the new file, and the log is turned off last.
        if (mLogData) {
            if (LogService.isLogOn()) {
                Log.i(TAG, "StopLoggingData");
                LogService.setLogFileSuffix(mLogSuffix);
                LogService.saveRawLogNow();
                LAST_LOG_FILE = LogService.getLastLogFilePath();
                LogService.turnOnLog(false);
            }
        }
    }
}
