/*
 * Drives one GATT connection from connect, through service discovery and an initialisation queue,
 * to a ready device, relaying each step to mCallbacks. connect registers a bond-state receiver and
 * opens the link. Once connected, services are discovered and the subclass's
 * BleManagerGattCallback checks support and supplies the queue. nextRequest runs that queue one
 * request at a time, continued from each descriptor-write or read callback, and fires
 * onDeviceReady when it is empty. A disconnect that was asked for ends in finishDisconnect, while
 * any other drop closes the link and reports a link loss.
 */
package com.bellaza.basketball.services.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Queue;
import java.util.UUID;

/**
 * Connects to one device with BluetoothDevice.connectGatt, discovers its services, asks the
 * subclass's BleManagerGattCallback whether the required one is there, runs its initGatt request
 * queue (then reads the battery level if the device has one) and forwards every notification
 * through forwardSampleValue. Everything is reported to mCallbacks.
 */
public abstract class BleManager<E extends BleManagerCallbacks> {

	/**
	 * The Client Characteristic Configuration descriptor, written to turn notifications on at the
	 * device.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

	protected final Context mContext;
	protected E mCallbacks;
	private BluetoothGatt mBluetoothGatt;
	private boolean mConnected;
	/**
	 * Set by disconnect and cleared by connect, so a requested disconnect can be told from a link
	 * loss when the link drops.
	 */
	private boolean mUserDisconnected;
	/**
	 * Non-null only between service discovery and the end of initialisation. nextRequest clears
	 * it, so onDeviceReady fires once per discovery.
	 */
	private Queue<Request> mInitQueue;
	private BluetoothGattCharacteristic mBatteryLevel;

	public BleManager(final Context context) {
		mContext = context;
	}

	public void setGattCallbacks(final E callbacks) {
		mCallbacks = callbacks;
	}

	/** Returns the callback that knows the required service of the device. */
	protected abstract BleManagerGattCallback getGattCallback();

	public void connect(final BluetoothDevice device) {
		if (mConnected)
			return;
		// Releases the receiver and GATT object of a previous connection that was not closed.
		close();
		mUserDisconnected = false;
		mContext.registerReceiver(mBondingReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		// autoConnect false asks for a direct connection; the result arrives in mGattCallback.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
	}

	/** Returns false when there was no connection to end. */
	public boolean disconnect() {
		mUserDisconnected = true;
		// Only a live link is ended, though the flag above is set either way.
		if (mConnected && mBluetoothGatt != null) {
			mCallbacks.onDeviceDisconnecting();
			mBluetoothGatt.disconnect();
			return true;
		}
		return false;
	}

	public void close() {
		// The receiver is unregistered only alongside a GATT object, matching connect, which
		// registers it just before creating one.
		if (mBluetoothGatt != null) {
			mContext.unregisterReceiver(mBondingReceiver);
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mConnected = false;
	}

	private final BroadcastReceiver mBondingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Bond changes of other devices, or ones arriving with no connection, are ignored.
			if (mBluetoothGatt == null || device == null || !device.getAddress().equals(mBluetoothGatt.getDevice().getAddress()))
				return;
			final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
			if (state == BluetoothDevice.BOND_BONDING)
				mCallbacks.onBondingRequired();
			else if (state == BluetoothDevice.BOND_BONDED)
				mCallbacks.onBonded();
		}
	};

	/** One step of the initialisation queue: enabling the notifications of a characteristic, or reading it. */
	public static final class Request {
		private final BluetoothGattCharacteristic characteristic;
		private final boolean read;

		private Request(final BluetoothGattCharacteristic characteristic, final boolean read) {
			this.characteristic = characteristic;
			this.read = read;
		}

		public static Request newEnableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
			return new Request(characteristic, false);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			// A connected state with a failed status falls through to the error branch below.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				mCallbacks.onDeviceConnected();
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				getGattCallback().onDeviceDisconnected();
				if (mUserDisconnected) {
					// A requested disconnect keeps the GATT until finishDisconnect closes it,
					// whereas a link loss closes it at once before reporting.
					getGattCallback().finishDisconnect();
				} else {
					close();
					mCallbacks.onLinklossOccur();
				}
			} else {
				mCallbacks.onError("Error on connection state change", status);
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onError("Error on discovering services", status);
				return;
			}
			final BleManagerGattCallback callback = getGattCallback();
			if (!callback.isRequiredServiceSupported(gatt)) {
				mCallbacks.onDeviceNotSupported();
				// disconnect sets mUserDisconnected, so the drop that follows ends in
				// finishDisconnect.
				disconnect();
				return;
			}
			final BluetoothGattService battery = gatt.getService(BATTERY_SERVICE);
			mBatteryLevel = battery == null ? null : battery.getCharacteristic(BATTERY_LEVEL);
			mCallbacks.onServicesDiscovered(mBatteryLevel != null);
			mInitQueue = callback.initGatt(gatt);
			// The battery read goes last, after the subclass's requests.
			if (mBatteryLevel != null)
				mInitQueue.add(new Request(mBatteryLevel, true));
			nextRequest(gatt);
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			if (status != BluetoothGatt.GATT_SUCCESS)
				mCallbacks.onError("Error on writing descriptor", status);
			// The next request is started even after a failed write, so one failure does not stall
			// initialisation.
			nextRequest(gatt);
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onError("Error on reading characteristic", status);
			} else if (characteristic == mBatteryLevel) {
				// The level is read as an unsigned 8-bit value at offset 0, so a byte 0xFF gives
				// 255 rather than -1.
				mCallbacks.onBatteryValueReceived(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
			} else {
				getGattCallback().onCharacteristicRead(gatt, characteristic);
			}
			nextRequest(gatt);
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				getGattCallback().onCharacteristicWrite(gatt, characteristic);
			else
				mCallbacks.onError("Error on writing characteristic", status);
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			if (characteristic == mBatteryLevel) {
				mCallbacks.onBatteryValueReceived(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
				return;
			}
			getGattCallback().onCharacteristicChanged(gatt, characteristic);
			// Every non-battery notification reaches the subclass twice: first its
			// onCharacteristicChanged hook, then forwardSampleValue.
			getGattCallback().forwardSampleValue(gatt, characteristic);
		}

		/** Runs the next request of the queue, or reports the device ready when none is left. */
		private void nextRequest(final BluetoothGatt gatt) {
			// With no queue, outside initialisation, this does nothing, so stray descriptor or
			// read callbacks do not report readiness again.
			final Request request = mInitQueue == null ? null : mInitQueue.poll();
			if (request == null) {
				if (mInitQueue != null) {
					mInitQueue = null;
					mCallbacks.onDeviceReady();
				}
				return;
			}
			// A read request completes in onCharacteristicRead, which calls back here.
			if (request.read) {
				gatt.readCharacteristic(request.characteristic);
				return;
			}
			gatt.setCharacteristicNotification(request.characteristic, true);
			final BluetoothGattDescriptor descriptor = request.characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (descriptor == null) {
				// A characteristic without the configuration descriptor gets only the local
				// notification switch, and the queue moves on at once.
				nextRequest(gatt);
				return;
			}
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// The next request waits for onDescriptorWrite, since the GATT runs one operation at a
			// time.
			gatt.writeDescriptor(descriptor);
		}
	};

	/**
	 * The device-specific part: which service is required, what to set up after discovery and
	 * where each notification goes.
	 */
	protected abstract class BleManagerGattCallback {

		protected abstract boolean isRequiredServiceSupported(final BluetoothGatt gatt);

		protected abstract Queue<Request> initGatt(final BluetoothGatt gatt);

		protected abstract void onDeviceDisconnected();

		protected abstract void forwardSampleValue(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic);

		protected void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
		}

		protected void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
		}

		protected void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
		}

		/** Called when a disconnect that was asked for is complete. */
		protected void finishDisconnect() {
			// Closes the GATT before telling mCallbacks, so the link is already released when the
			// callback runs.
			close();
			mCallbacks.onDeviceDisconnected();
		}
	}
}
