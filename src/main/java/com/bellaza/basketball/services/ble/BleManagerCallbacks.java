package com.bellaza.basketball.services.ble;

/**
 * What a BleManager reports about its device. BleProfileService implements it and turns each call
 * into a local broadcast.
 */
public interface BleManagerCallbacks {

	public void onDeviceConnected();

	public void onDeviceDisconnecting();

	public void onDeviceDisconnected();

	/** The link dropped although no disconnect was asked for. */
	public void onLinklossOccur();

	public void onServicesDiscovered(final boolean optionalServicesFound);

	/** Every request of the initGatt queue has been done. */
	public void onDeviceReady();

	public void onBondingRequired();

	public void onBonded();

	/** The device lacks the service the manager requires. */
	public void onDeviceNotSupported();

	public void onBatteryValueReceived(final int value);

	public void onError(final String message, final int errorCode);
}
