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
 * Queues basket net samples on the BLE callback thread. A separate worker thread decodes each
 * sample into three values and hands them to NativeSupport.
 */
public class BasketNetService extends BleProfileService implements
		SampleValueCallbacks {

	private static final String TAG = BasketNetService.class.getSimpleName();

	protected final static int QUEUE_CAPACITY = 500;

    private static final String NET_DISCONNECT_ACTION = "com.smartball.com.bellaza.basketball.training."
            + "com.bellaza.basketball.ACTION_NET_DISCONNECT";
	
	protected Thread serviceThread;
	/**
	 * This flag is shared between binder calls and the worker thread. Clearing it ends the loop
	 * only after the worker's current take() returns.
	 */
	protected boolean processing = false;

	protected BasketNetBinder binder;

	private BaseManager baseManager;

	protected ArrayBlockingQueue<byte[]> sampleQueue;

	/**
	 * BasketNetService Constructor.
	 */
	public BasketNetService() {

		sampleQueue = new ArrayBlockingQueue<byte[]>(
				QUEUE_CAPACITY);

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
		
		Log.i(TAG, "2.....BasketNetservice onDeviceConnected()");
		
		super.onDeviceConnected();
	}

	/**
	 * 
	 * @return the nested BasketNetBinder Class instance.
	 */
	protected BasketNetBinder getBinder() {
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

        filter.addAction(NET_DISCONNECT_ACTION);
		registerReceiver(disconnectReceiver, filter);

		binder = new BasketNetBinder();

		// NativeSupport keeps this binder, so it must be created before it is registered here.
		NativeSupport.setBasketNetBinder(binder);

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(disconnectReceiver);

		// Detaches the native callback so that nothing is reported to a listener after the service
		// is destroyed.
		NativeSupport.set_BASKET_NET_SERVICE_CALLBACK(null);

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
			
			// Drops the oldest sample whenever more than 250 (QUEUE_CAPACITY / 2) are waiting. For
			// example, the 251st pending sample evicts the first, so a slow worker loses old data
			// instead of falling further behind.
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
	 * For basketball net, the characteristic contains three unsigned 16-bit
	 * values.
	 */
	private int[] readSampleValues(byte[] value) {

		final int[] sampleValues = { 0, 0, 0 };

		for (int i = 0; i < sampleValues.length; i++) {
			// Reads offsets 0, 2 and 4, so the value must be at least 6 bytes long. A shorter
			// value throws ArrayIndexOutOfBoundsException, which the processing loop catches.
			sampleValues[i] = (value[i * 2] & 0xFF) | (value[i * 2 + 1] & 0xFF) << 8;
		}

		return sampleValues;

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
	 * BasketNetBinder is a class implements the stub interface IBinder using
	 * Binder.
	 * 
	 * It provide the way for other components of the app to bind the service and
	 * execute it's public methods or get the value required.
	 * 
	 */
	public class BasketNetBinder extends LocalBinder {

		public BasketNetBinder() {
			super();
		}

		public void setServiceCallback_(BasketNetServiceCallbacks serviceCallback) {
			NativeSupport.set_BASKET_NET_SERVICE_CALLBACK(serviceCallback);
		}

		public boolean startProcessingEngine() {

			startSendingData();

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
			// previous one has ended; otherwise the old loop keeps running.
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

					NativeSupport.onBasketNetDataReceived(readSampleValues(value));
				}

				catch (InterruptedException e) {
					// Interrupted by onDestroy after stopProcessing; the loop ends on the flag.
				}

				catch (Exception e) {

					e.printStackTrace();

					// Any failure disconnects the net and reports code 13 with 2.0. The ball
					// service reports the same code with 1.0. The loop continues while processing
					// stays true.
					if (NativeSupport.isBasketNetConnected()) {
						NativeSupport.disconnectBasketNet();
					}

					// report a processing error of the basket net service
					NativeSupport.invokeServiceCallbacks(
							NativeSupport.EventType.DEVICE_DISCONNECTED_MISTAKENLY,
                            new double[]{
                                    2.0
                            });

				}

			}

		}

		public boolean stopProcessing() {

			boolean stopped = false;

			if (processing) {
				// Only clears the flag. A worker blocked in take() leaves the loop after the next
				// sample arrives, or when onDestroy interrupts it.
				processing = false;
				stopped = true;
			}

			return stopped;

		}

		public boolean isProcessing() {
			// True only while both the Java loop flag and the native side report processing.
			return processing && NativeSupport.isProcessingBasketNetData();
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
