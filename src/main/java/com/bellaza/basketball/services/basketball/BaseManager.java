/*
 * Connects to either a ball or a basket net over BLE and turns its sample characteristic into
 * callbacks. Service discovery looks for the ball service first and falls back to the net service,
 * then keeps the characteristic with the same UUID from whichever was found. initGatt enables
 * notifications on that stored characteristic, so it relies on discovery having set it. Each
 * forwarded sample goes to mCallbacks.onSampleValueReceived, and a disconnect clears the stored
 * characteristic.
 */
package com.bellaza.basketball.services.basketball;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.bellaza.basketball.services.ble.BleManager;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class BaseManager extends BleManager<SampleValueCallbacks> {

	private static final String TAG = "BaseManager";

    public static final UUID BASKETBALL_SERVICE_UUID = UUID
            .fromString("50451001-B7AF-4D7A-9211-69E2EC71839A");
    /**
     * Looked up under both the ball and the net service, so both devices must expose this same
     * UUID.
     */
    final static UUID BASKETBALL_CHARACTERISTIC_UUID = UUID
            .fromString("50450002-B7AF-4D7A-9211-69E2EC71839A");

    public static final UUID BASKETNET_SERVICE_UUID = UUID
            .fromString("50450001-EEEE-EEEE-9211-69E2EC71839A");

	/**
	 * Set by isRequiredServiceSupported and read by initGatt. It is null before discovery and
	 * after a disconnect.
	 */
	BluetoothGattCharacteristic characteristic;

	BaseManager(final Context context) {
		super(context);
	}

	@Override
	protected BleManagerGattCallback getGattCallback() {
		return mGattCallback;
	}

	/**
	 * BluetoothGatt callbacks object.
	 */
	private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {
		@Override
		protected void onDeviceDisconnected() {
			// Drops the handle from the old connection so that a later one uses only what its own
			// discovery finds.
			characteristic = null;
		}
		
		@Override
		protected Queue<Request> initGatt(final BluetoothGatt gatt) {
			final LinkedList<Request> requests = new LinkedList<Request>();
			// The list starts empty, so push leaves notification enabling as the only setup
			// request.
			requests.push(Request.newEnableNotificationsRequest(characteristic));
			return requests;
		}

		@Override
		protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
			BluetoothGattService service = gatt
					.getService(BASKETBALL_SERVICE_UUID);
			// A basket net exposes its own service instead of the ball's.
			if (service == null) {
				service = gatt.getService(BASKETNET_SERVICE_UUID);
			}
			if (service != null) {
				characteristic = service
						.getCharacteristic(BASKETBALL_CHARACTERISTIC_UUID);
			}

			// False when neither service was found, or the service lacks the characteristic.
			return characteristic != null;
		}

		@Override
		protected void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// DO NOTHING
		}

		@Override
		protected void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// DO NOTHING
		}

		@Override
		protected void onCharacteristicChanged(final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic) {
			// DO NOTHING
		}

		@Override
		protected void finishDisconnect() {
			super.finishDisconnect();
		}

		@Override
		protected void forwardSampleValue(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Hands over the characteristic object itself; the services clone its value before
			// queueing it.
			mCallbacks.onSampleValueReceived(characteristic);
		}

	};

}
