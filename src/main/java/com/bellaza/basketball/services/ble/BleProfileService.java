/*
 * Lifecycle and callbacks meet in mBleManager: onCreate builds it once through createManager and
 * makes this service its callbacks, and onStartCommand points it at the address from the intent,
 * calling onBleServiceReset first when another device was in use. Each BleManagerCallbacks method
 * that has a body updates mConnected where the link state changes and passes the event on as a
 * broadcast named from PREFIX. mDeviceAddress, mDeviceName and mConnected are shared between these
 * callbacks and LocalBinder. onDestroy closes the manager and then calls onBleServiceStop.
 */
package com.bellaza.basketball.services.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.bellaza.basketball.services.basketball.BasketNetService;
import com.bellaza.basketball.services.basketball.NativeSupport;

/**
 * A started and bound service that keeps the connection to one device through the BleManager of
 * createManager(). It is started with the device address extra, and it tells the activities about
 * the connection through local broadcasts.
 */
public abstract class BleProfileService extends Service implements BleManagerCallbacks {

	/**
	 * The action and extra names are private, so a receiver outside this class has to build the
	 * same strings itself.
	 */
	private static final String PREFIX = "com.smartball.com.bellaza.basketball.training.";
	private static final String BROADCAST_CONNECTION_STATE = PREFIX + "BROADCAST_CONNECTION_STATE";
	private static final String BROADCAST_SERVICES_DISCOVERED = PREFIX + "BROADCAST_SERVICES_DISCOVERED";
	private static final String BROADCAST_DEVICE_READY = PREFIX + "DEVICE_READY";
	private static final String BROADCAST_BOND_STATE = PREFIX + "BROADCAST_BOND_STATE";
	private static final String BROADCAST_BATTERY_LEVEL = PREFIX + "BROADCAST_BATTERY_LEVEL";
	private static final String BROADCAST_ERROR = PREFIX + "BROADCAST_ERROR";

	private static final String EXTRA_DEVICE_ADDRESS = PREFIX + "EXTRA_DEVICE_ADDRESS";
	private static final String EXTRA_DEVICE_NAME = PREFIX + "EXTRA_DEVICE_NAME";
	private static final String EXTRA_CONNECTION_STATE = PREFIX + "EXTRA_CONNECTION_STATE";
	private static final String EXTRA_SERVICE_PRIMARY = PREFIX + "EXTRA_SERVICE_PRIMARY";
	private static final String EXTRA_SERVICE_SECONDARY = PREFIX + "EXTRA_SERVICE_SECONDARY";
	private static final String EXTRA_BOND_STATE = PREFIX + "EXTRA_BOND_STATE";
	private static final String EXTRA_BATTERY_LEVEL = PREFIX + "EXTRA_BATTERY_LEVEL";
	private static final String EXTRA_ERROR_MESSAGE = PREFIX + "EXTRA_ERROR_MESSAGE";
	private static final String EXTRA_ERROR_CODE = PREFIX + "EXTRA_ERROR_CODE";

	/**
	 * These go in EXTRA_CONNECTION_STATE, so a receiver can tell a link loss (-1) apart from an
	 * ordinary disconnection (0).
	 */
	private static final int STATE_LINK_LOSS = -1;
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTED = 1;

	/**
	 * Set once in onCreate and used by every other member, so it is non-null from then on.
	 */
	private BleManager<BleManagerCallbacks> mBleManager;
	/**
	 * Null until the first onStartCommand that carries an address; later starts compare against it
	 * to spot a change of device.
	 */
	private String mDeviceAddress;
	private String mDeviceName;
	/**
	 * Only onDeviceConnected sets it true; onDeviceDisconnected and onLinklossOccur clear it.
	 */
	private boolean mConnected;

	/** What a bound activity may ask of the service. */
	public class LocalBinder extends Binder {

		public final void disconnect() {
			// When the manager's disconnect returns true, the disconnected broadcast is left to
			// its own callback; when it returns false, the manager is closed and
			// onDeviceDisconnected is called here, so mConnected is cleared and the broadcast
			// still goes out.
			if (!mBleManager.disconnect()) {
				mBleManager.close();
				onDeviceDisconnected();
			}
		}

		/** A finishing activity leaves a service with no device behind to stop. */
		public void setActivityIsFinishing(final boolean isFinishing) {
			// A connected service keeps running after its activity finishes.
			if (isFinishing && !mConnected)
				stopSelf();
		}

		public String getDeviceAddress() {
			return mDeviceAddress;
		}

		public String getDeviceName() {
			return mDeviceName;
		}

		public boolean isConnected() {
			return mConnected;
		}
	}

	protected abstract LocalBinder getLocalBinder();

	/**
	 * Called once, from onCreate. Its result is cast to BleManager<BleManagerCallbacks>, so the
	 * manager must accept this service as its callbacks.
	 */
	protected abstract BleManager<? extends BleManagerCallbacks> createManager();

	protected abstract void onBleServiceStart();

	protected abstract void onBleServiceStop();

	/** Called when the service is sent to another device. */
	protected abstract void onBleServiceReset();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate() {
		super.onCreate();
		mBleManager = (BleManager<BleManagerCallbacks>) createManager();
		// Registered before any connect, so every event of the first connection reaches this
		// service.
		mBleManager.setGattCallbacks(this);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return getLocalBinder();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A restart with a null intent, or a start without the address extra, does nothing.
		final String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
		// A repeat start for the device already connected is ignored. Example: connected to A, a
		// start for A returns here; a start for B goes on, resets and connects to B; a start for A
		// while not connected reconnects without a reset.
		if (address == null || (mConnected && address.equals(mDeviceAddress)))
			return START_NOT_STICKY;
		if (mDeviceAddress != null && !address.equals(mDeviceAddress))
			onBleServiceReset();
		// getRemoteDevice throws IllegalArgumentException for an address that is not a valid
		// Bluetooth address.
		final BluetoothDevice device = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
				.getRemoteDevice(address);
		// Stored before onBleServiceStart and connect, so the subclass and every later broadcast
		// see the new device.
		mDeviceAddress = address;
		mDeviceName = device.getName();
		onBleServiceStart();
		mBleManager.connect(device);
		// If the process is killed, the system redelivers this intent and the same address is
		// connected again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		mBleManager.close();
		onBleServiceStop();
		super.onDestroy();
	}

	public boolean isConnected() {
		return mConnected;
	}

	@Override
	public void onDeviceConnected() {
		// Set before the broadcast, so a receiver that asks the binder's isConnected already gets
		// true.
		mConnected = true;
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTED);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mDeviceAddress);
		broadcast.putExtra(EXTRA_DEVICE_NAME, mDeviceName);
		send(broadcast);
	}

	@Override
	public void onDeviceDisconnecting() {
	}

	@Override
	public void onDeviceDisconnected() {
		mConnected = false;
		// Unlike the connected broadcast, this one carries the name but no address.
		send(new Intent(BROADCAST_CONNECTION_STATE).putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTED).putExtra(EXTRA_DEVICE_NAME, mDeviceName));
	}

	/** Broadcast as link loss and reported to the listener as an unexpected drop of this device (ball 1, net 2). */
	@Override
	public void onLinklossOccur() {
		mConnected = false;
		send(new Intent(BROADCAST_CONNECTION_STATE).putExtra(EXTRA_CONNECTION_STATE, STATE_LINK_LOSS));
		NativeSupport.invokeServiceCallbacks(13, new double[] { this instanceof BasketNetService ? 2 : 1 });
	}

	@Override
	public void onServicesDiscovered(final boolean optionalServicesFound) {
		// The primary flag is always true here, because a missing primary service arrives through
		// onDeviceNotSupported.
		send(new Intent(BROADCAST_SERVICES_DISCOVERED).putExtra(EXTRA_SERVICE_PRIMARY, true)
				.putExtra(EXTRA_SERVICE_SECONDARY, optionalServicesFound));
	}

	@Override
	public void onDeviceReady() {
		send(new Intent(BROADCAST_DEVICE_READY));
	}

	@Override
	public void onBondingRequired() {
		send(new Intent(BROADCAST_BOND_STATE).putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING));
	}

	@Override
	public void onBonded() {
		send(new Intent(BROADCAST_BOND_STATE).putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
	}

	/** Sent as services discovered without the primary service. */
	@Override
	public void onDeviceNotSupported() {
		send(new Intent(BROADCAST_SERVICES_DISCOVERED).putExtra(EXTRA_SERVICE_PRIMARY, false));
	}

	@Override
	public void onBatteryValueReceived(final int value) {
		// The name goes along with the level, so a receiver can tell which device reported it.
		send(new Intent(BROADCAST_BATTERY_LEVEL).putExtra(EXTRA_BATTERY_LEVEL, value).putExtra(EXTRA_DEVICE_NAME, mDeviceName));
	}

	@Override
	public void onError(final String message, final int errorCode) {
		send(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message).putExtra(EXTRA_ERROR_CODE, errorCode));
	}

	private void send(final Intent broadcast) {
		// LocalBroadcastManager delivers only to receivers registered in this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
