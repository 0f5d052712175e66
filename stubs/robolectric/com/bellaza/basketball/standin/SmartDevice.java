// Stand-in for the smart ball ("eROCK...") and the smart net ("eNet..."), the BLE hardware the app
// talks to. Through Robolectric's Bluetooth shadows it advertises the service BaseManager requires,
// accepts a GATT connection (on the main looper, as a device answers later), offers a battery
// level and sends the notifications given to it as little-endian uint16 words.
package com.bellaza.basketball.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class SmartDevice {

    static final UUID SERVICE = UUID.fromString("50451001-B7AF-4D7A-9211-69E2EC71839A");
    static final UUID SAMPLE = UUID.fromString("50450002-B7AF-4D7A-9211-69E2EC71839A");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final BluetoothGattCharacteristic sample;
    private final BluetoothGattService service;
    private final BluetoothGattService battery;

    /** A smart ball named "eROCK" + suffix. */
    public static SmartDevice ball(String address, String suffix, int batteryPercent) {
        return new SmartDevice(address, "eROCK" + suffix, batteryPercent);
    }

    /** A smart net named "eNet" + suffix. */
    public static SmartDevice net(String address, String suffix, int batteryPercent) {
        return new SmartDevice(address, "eNet" + suffix, batteryPercent);
    }

    private SmartDevice(String address, String name, int batteryPercent) {
        device = adapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        sample = new BluetoothGattCharacteristic(SAMPLE, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        sample.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(sample);
        battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // The level is fixed when the device is built, whereas a real device's reported battery
        // level falls as it drains.
        level.setValue(new byte[] {(byte) batteryPercent});
        battery.addCharacteristic(level);
        shadow.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.addDiscoverableService(battery);
            shadowGatt.allowCharacteristicNotification(sample);
            sample.getDescriptor(CCCD).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(address));
        });
    }

    private static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Advertises name and service: to scans running now and to those started later. */
    public void advertise() {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        byte[] uuid = new byte[16];
        long msb = SERVICE.getMostSignificantBits(), lsb = SERVICE.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            uuid[i] = (byte) (lsb >>> (8 * i));
            uuid[i + 8] = (byte) (msb >>> (8 * i));
        }
        adv.write(17);
        adv.write(0x07);
        adv.write(uuid, 0, 16);
        byte[] name = device.getName().getBytes();
        adv.write(name.length + 1);
        adv.write(0x09);
        adv.write(name, 0, name.length);
        // A single result at a fixed RSSI of -50 is handed once to each matching scan, whereas a
        // real device keeps advertising and its signal strength changes with distance.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            List<ScanFilter> filters = scan.scanFilters();
            if (scan.scanCallback() != null && (filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Sends one notification of the given words, if the connected app has enabled notifications. */
    public boolean send(int... words) {
        byte[] value = new byte[words.length * 2];
        for (int i = 0; i < words.length; i++) {
            value[2 * i] = (byte) words[i];
            value[2 * i + 1] = (byte) (words[i] >> 8);
        }
        BluetoothGatt gatt = connectedGatt();
        BluetoothGattDescriptor cccd = sample.getDescriptor(CCCD);
        if (gatt == null || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        sample.setValue(value);
        // The notification reaches the app's callback at once, on the calling thread, whereas a
        // real device's notification arrives later on a thread of the Android Bluetooth stack.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, sample, value);
        return true;
    }

    /** Drops the link from the device's side, as when the ball goes out of range (status 8, timeout). */
    public void drop() {
        BluetoothGatt gatt = connectedGatt();
        if (gatt != null) {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    private BluetoothGatt connectedGatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        for (int i = gatts.size() - 1; i >= 0; i--) {
            if (shadowOf(gatts.get(i)).isConnected() && !shadowOf(gatts.get(i)).isClosed()) {
                return gatts.get(i);
            }
        }
        return null;
    }
}
