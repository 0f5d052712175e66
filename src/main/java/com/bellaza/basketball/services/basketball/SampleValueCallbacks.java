/*
 * Extends the BLE manager callbacks with one hook that is handed a BluetoothGattCharacteristic
 * whenever an implementer is told of a received sample value.
 */
package com.bellaza.basketball.services.basketball;

import android.bluetooth.BluetoothGattCharacteristic;

import com.bellaza.basketball.services.ble.BleManagerCallbacks;

interface SampleValueCallbacks extends BleManagerCallbacks {
    void onSampleValueReceived(final BluetoothGattCharacteristic characteristic);
}
