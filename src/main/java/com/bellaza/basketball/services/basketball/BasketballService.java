package com.bellaza.basketball.services.basketball;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bellaza.basketball.services.ble.BleManager;
import com.bellaza.basketball.services.ble.BleProfileService;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * BasketballService is a service class for the basketball. It queues the
 * samples received from the ball and passes them to the native processing
 * engine.
 * 
 */
public class BasketballService extends BleProfileService implements
		SampleValueCallbacks {

	private static final boolean LOG_ENABLED = true;

	private static final String TAG = BasketballService.class.getSimpleName();

	protected final static int QUEUE_CAPACITY = 500;

    private static final String DISCONNECT_ACTION = "com.smartball.com.bellaza.basketball.training."
            + "com.bellaza.basketball.ACTION_DISCONNECT";
	
	protected Thread serviceThread;
	protected boolean processing = false;

	protected BasketballBinder binder;

	private BaseManager baseManager;

	protected ArrayBlockingQueue<byte[]> sampleQueue;

	private StringBuilder rawLog;

	/**
	 * BasketballService Constructor.
	 */
	public BasketballService() {

		// Queues ball samples on the BLE callback thread. The worker loop decodes each one into
		// ten values for NativeSupport.
		sampleQueue = new ArrayBlockingQueue<byte[]>(
				QUEUE_CAPACITY);

		rawLog = new StringBuilder();

	}

	@Override
	protected LocalBinder getLocalBinder() {
		return getBinder();
	}

	@Override
	public void onDeviceDisconnected() {
		super.onDeviceDisconnected();
	}
	
	@Override
	public void onDeviceConnected() {
		
		Log.i(TAG, "2.....basketballservice onDeviceConnected()");
		
		super.onDeviceConnected();
	}

	/**
	 * 
	 * @return the nested BasketballBinder Class instance.
	 */
	protected BasketballBinder getBinder() {
		return binder;
	}

	@Override
	protected BleManager<SampleValueCallbacks> createManager() {
		baseManager = new BaseManager(this);
		return baseManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		final IntentFilter filter = new IntentFilter();

        filter.addAction(DISCONNECT_ACTION);
		registerReceiver(disconnectReceiver, filter);

		binder = new BasketballBinder();

		// NativeSupport keeps this binder, so it must be created before it is registered here.
		NativeSupport.setBasketballBinder(binder);

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(disconnectReceiver);

		// Detaches the native callback so that nothing is reported to a listener after the service
		// is destroyed.
		NativeSupport.set_BASKETBALL_SERVICE_CALLBACK(null);

		// Ends the worker, which may be waiting in take() for a sample that will not come.
		binder.stopProcessing();
		if (serviceThread != null) {
			serviceThread.interrupt();
		}

		super.onDestroy();
	}

	@Override
	protected void onBleServiceStart() {
	}

	@Override
	protected void onBleServiceStop() {
	}

	@Override
	protected void onBleServiceReset() {
	}

	@Override
	public void onSampleValueReceived(BluetoothGattCharacteristic characteristic) {

		queueSample(characteristic.getValue().clone());

	}

	private void queueSample(byte[] value) {

		try {
			sampleQueue.put(value);
			
			// Drops the oldest sample whenever more than 250 (QUEUE_CAPACITY / 2) are waiting, so
			// the backlog stays at about half of capacity.
			if (sampleQueue.size() > (QUEUE_CAPACITY / 2)) {
				sampleQueue.poll();
			}

		} catch (InterruptedException e) {

			if (sampleQueue.size() > QUEUE_CAPACITY) {
				sampleQueue.clear();
			}
		}

	}

	/**
	 * 
	 * For the ball, the characteristic contains ten unsigned 16-bit values.
	 */
	private int[] readSampleValues(byte[] value) {

		final int[] sampleValues = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		for (int i = 0; i < sampleValues.length; i++) {
			// Reads offsets 0 through 18, so the value must be at least 20 bytes long. A shorter
			// value throws ArrayIndexOutOfBoundsException, which the processing loop catches.
			sampleValues[i] = (value[i * 2] & 0xFF) | (value[i * 2 + 1] & 0xFF) << 8;
		}

		// Raw values are logged only while LogService logging is on, after decoding and before
		// they are handed to native code.
		if (LogService.isLogOn()) {
			appendRawLog(sampleValues);
		}

		return sampleValues;

	}

	private void appendRawLog(int[] sampleValues) {

		LogService.addToRawLogStr(sampleValues);

	}

	private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Disconnect if connected, otherwise stop the service.
			if(isConnected()) {
				if(getBinder() != null) {
					getBinder().disconnect();
				}
			} else {
				stopSelf();
			}
		}
	};

	/**
	 * BasketballBinder is a class implements the stub interface IBinder using
	 * Binder.
	 * 
	 * It provide the way for other components of the app to bind the service and
	 * execute it's public methods or get the value required.
	 * 
	 */
	public class BasketballBinder extends LocalBinder {

		public BasketballBinder() {
			super();
		}

		public void setServiceCallback_(BasketballServiceCallbacks serviceCallback) {
			NativeSupport.set_BASKETBALL_SERVICE_CALLBACK(serviceCallback);
		}

		public boolean startProcessingEngine() {

			// Starts the Java feed first and then the native engine. The engine is started even if
			// the feed was already running.
			startSendingData();

			NativeSupport.startProcessingBasketballData();

			return true;
		}

		/**
		 * 
		 * @return true if stated processing, false if the service was already
		 *         processing.
		 */
		public boolean startSendingData() {

			boolean started = true;

			// Only the first call after a stop takes effect. A new thread is created only if the
			// previous one has ended.
			if (processing == false) {

				processing = true;

				if (serviceThread == null || !serviceThread.isAlive()) {
					serviceThread = new Thread(new Runnable() {
						@Override
						public void run() {

							runProcessingLoop();
						}
					});

					serviceThread.start();
				}

			} else {
				started = false;
			}

			return started;

		}

		protected void runProcessingLoop() {

			while (processing) {

				try {
					byte[] value = sampleQueue
							.take();

					NativeSupport.onBasketballDataReceived(readSampleValues(value));
				}

				catch (InterruptedException e) {
					// Interrupted by onDestroy after stopProcessing; the loop ends on the flag.
				}

				catch (Exception e) {

					e.printStackTrace();

					// Any failure disconnects the ball and reports code 13 with 1.0. The loop
					// continues while processing stays true.
					if (NativeSupport.isBasketballConnected()) {
						NativeSupport.disconnectBasketball();
					}

					// report a processing error of the basketball service
					NativeSupport.invokeServiceCallbacks(
							NativeSupport.EventType.DEVICE_DISCONNECTED_MISTAKENLY,
                            new double[]{
                                    1.0
                            });

				}

			}

		}

		public boolean stopProcessing() {

			boolean stopped = false;

			if (processing) {
				// Native processing is stopped only when this call actually changes the flag. A
				// repeated stop leaves the native side alone.
				processing = false;

				NativeSupport.stopProcessingBasketballData();

				stopped = true;
			}

			return stopped;

		}

		public boolean isProcessing() {
			return processing && NativeSupport.isProcessingBasketballData();
		}

		protected void resetService() {

			stopProcessing();

			// The Java loop is stopped before the native state is reset.
			NativeSupport.resetBasketballService();

		}

		@Override
		public void setActivityIsFinishing(boolean isFinishing) {
			super.setActivityIsFinishing(isFinishing);

			if (isFinishing) {
				// The callback is detached before processing stops, so the activity that is
				// finishing gets no further events.
				setServiceCallback_(null);

				stopProcessing();
			}
		}

	}

}
