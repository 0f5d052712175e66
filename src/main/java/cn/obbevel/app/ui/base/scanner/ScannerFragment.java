/*
 * Lets the user pick a Bluetooth LE device in a dialog. getInstance stores the service UUID in the
 * arguments, and onCreateDialog builds the layout, empties the device list and starts a filtered
 * scan that stops by itself after SCAN_DURATION. Each new result is added to mDevices and mAdapter
 * together, so a list position is also an index into mDevices. A click stops the scan, dismisses
 * the dialog and reports the device; cancelling stops the scan and calls onDialogCanceled. The
 * connection setters may be called at any time and only reach the screen while mStateView exists.
 */
package cn.obbevel.app.ui.base.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbevel.main.R;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The scan dialog: shows the connected ball and its battery, scans for devices offering the
 * service UUID given to getInstance, lists them by name and address, and hands the chosen one to
 * the activity.
 */
public class ScannerFragment extends DialogFragment {

	private static final String PARAM_UUID = "param_uuid";
	/**
	 * A scan runs for at most 5000 ms.
	 */
	private static final long SCAN_DURATION = 5000;

	public interface OnDeviceSelectedListener {
		void onDeviceSelected(BluetoothDevice device, String name);

		void onDialogCanceled();
	}

	private OnDeviceSelectedListener mListener;
	/**
	 * Kept in step with mAdapter: row i of the list shows device i.
	 */
	private final List<BluetoothDevice> mDevices = new ArrayList<>();
	private ArrayAdapter<String> mAdapter;
	private TextView mStateView;
	/**
	 * Null means no ball is connected; mBattery is shown only while a name is set.
	 */
	private String mConnectedName;
	private String mBattery;
	private boolean mScanning;
	private final Handler mHandler = new Handler();

	public static ScannerFragment getInstance(final UUID uuid) {
		final ScannerFragment fragment = new ScannerFragment();
		final Bundle args = new Bundle();
		args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
		fragment.setArguments(args);
		return fragment;
	}

	public void setConnectedBasketballDeviceName(final String name) {
		mConnectedName = name;
		updateState();
	}

	public void setDeviceBatteryV(final String battery) {
		mBattery = battery;
		updateState();
	}

	public void setDeviceDisconnected() {
		mConnectedName = null;
		mBattery = null;
		updateState();
	}

	/**
	 * mStateView is null before the dialog is built and after onDestroyView, so the setters then
	 * only store their values; onCreateDialog calls this again to show them.
	 */
	private void updateState() {
		if (mStateView != null)
			mStateView.setText(mConnectedName == null ? "智能篮球未连接"
					: "已连接：" + mConnectedName + (mBattery == null ? "" : "  电量：" + mBattery));
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement OnDeviceSelectedListener, or this cast throws
		// ClassCastException when the fragment is attached.
		mListener = (OnDeviceSelectedListener) activity;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Context context = getActivity();
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mStateView = new TextView(context);
		updateState();
		layout.addView(mStateView);
		final ListView list = new ListView(context);
		mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The scan is stopped first so no further result is added while the dialog closes;
				// mDevices.get(position) is valid because both lists grow together.
				stopScan();
				dismiss();
				final BluetoothDevice device = mDevices.get(position);
				mListener.onDeviceSelected(device, device.getName());
			}
		});
		layout.addView(list);
		// The new adapter starts empty, so mDevices is cleared as well to keep the two aligned
		// when the dialog is built again.
		mDevices.clear();
		startScan();
		return new AlertDialog.Builder(context).setTitle("选择设备").setView(layout)
				.setNegativeButton(R.string.scanner_action_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// cancel() rather than dismiss() makes onCancel run, which stops the scan
						// and notifies the listener.
						dialog.cancel();
					}
				}).create();
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
		stopScan();
		mListener.onDialogCanceled();
	}

	@Override
	public void onDestroyView() {
		// Stops the scan when the view goes, and drops mStateView so later status updates do not
		// touch a view that is no longer shown.
		stopScan();
		mStateView = null;
		super.onDestroyView();
	}

	private BluetoothLeScanner getScanner() {
		final BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		// Null when the device has no Bluetooth adapter, and getBluetoothLeScanner gives null
		// while Bluetooth is off; startScan then does nothing and the list stays empty.
		return manager.getAdapter() == null ? null : manager.getAdapter().getBluetoothLeScanner();
	}

	private void startScan() {
		final BluetoothLeScanner scanner = getScanner();
		// mScanning keeps a second scan from starting on the same callback.
		if (scanner == null || mScanning)
			return;
		final ParcelUuid uuid = getArguments().getParcelable(PARAM_UUID);
		scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setServiceUuid(uuid).build()),
				new ScanSettings.Builder().build(), mScanCallback);
		mScanning = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopScan();
			}
		}, SCAN_DURATION);
	}

	private void stopScan() {
		// stopScan may be reached from the timer, a click, a cancel and onDestroyView; only the
		// first of these calls stops the scanner.
		if (!mScanning)
			return;
		mScanning = false;
		final BluetoothLeScanner scanner = getScanner();
		if (scanner != null)
			scanner.stopScan(mScanCallback);
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(final int callbackType, final ScanResult result) {
			final BluetoothDevice device = result.getDevice();
			// BluetoothDevice equality is by address, so a device that advertises many times is
			// listed once.
			if (mDevices.contains(device))
				return;
			mDevices.add(device);
			mAdapter.add(device.getName() + "\n" + device.getAddress());
		}
	};
}
