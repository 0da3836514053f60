/*
 * Lists nearby Bluetooth LE devices and connects to the one the user taps. A pull to refresh
 * clears the list and calls startScan. So does showing the page again after a scan has already
 * run. startScan turns Bluetooth on if needed and scans for 5000 ms, adding each result on the UI
 * thread. A tap stores the device and calls connect on a ConnectTask built with this fragment as
 * its ConnectionConfig. That task can read the device and host context, and it reports back
 * through onError or connect, which pass on to the host CardListener.
 */
package com.bluetooth.rthitech.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.adapter.DeviceListAdapter;
import com.bluetooth.rthitech.presenter.ConnectTask;
import com.bluetooth.rthitech.view.CardListener;
import com.bluetooth.rthitech.view.ConnectionConfig;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class ScanFragment extends BaseFragment implements ConnectionConfig {
	private SwipeRefreshLayout refreshLayout;// 刷新控件
	private ListView deviceList; // 设备
	private DeviceListAdapter deviceAdapter;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothDevice selectedDevice;
	private BluetoothManager bluetoothManager;
	private int scanTimeout = 30000;
	/**
	 * This is created at field initialisation, before any host exists. getHostContext only returns
	 * the activity once the fragment is attached.
	 */
	private ConnectTask presenter = new ConnectTask(this);
	private CardListener callback;

	/**
	 * onError and connect use callback. A page the system restores is built with the empty
	 * constructor, and onCreateView takes the host as callback.
	 */
	public ScanFragment(CardListener callback) {
		this.callback = callback;
	}

	public ScanFragment() {
	}

	public void startScan() {
		// The manager and adapter are fetched again on each call. A device with no Bluetooth
		// adapter returns here without scanning.
		bluetoothManager = (BluetoothManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null)
			return;
		// enable() starts turning Bluetooth on when needed and returns false when it cannot, which
		// stops the spinner. While Bluetooth is still turning on, the scan waits until it is on.
		if (bluetoothAdapter.enable()) {
			if (!bluetoothAdapter.isEnabled()) {
				// On each state change the receiver checks the adapter. Once Bluetooth is on, it
				// unregisters itself and calls startScan again, which now reaches the scan.
				getActivity().registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (bluetoothAdapter.isEnabled()) {
							context.unregisterReceiver(this);
							startScan();
						}
					}
				}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
				return;
			}
			bluetoothAdapter.startLeScan(leScanCallback);
			// After 5000 ms the spinner stops and the scan stops. stopLeScan gets the same
			// callback object that the scan started with.
			refreshLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
					bluetoothAdapter.stopLeScan(leScanCallback);
				}
			}, 5000);
		} else {
			refreshLayout.setRefreshing(false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The empty constructor leaves callback null, so the host activity fills it here.
		if (callback == null) {
			callback = (CardListener) getActivity();
		}
		deviceAdapter = new DeviceListAdapter(getActivity());
		final View view = inflater.inflate(R.layout.fragment_surch, container,
				false);
		deviceList = (ListView) view
				.findViewById(R.id.fragment_surch_devicelistview);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The device is stored before connect runs, so getSelectedDevice returns the row
				// just tapped.
				selectedDevice = deviceAdapter.getDevice(position);
				presenter.connect();
			}
		});
		// 设置水平滚动条动画颜色
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.fragment_surch_swip);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			public void onRefresh() {
				// The list is cleared and the adapter reattached, so the list shows empty before
				// new results arrive.
				deviceAdapter.clear();
				deviceList.setAdapter(deviceAdapter);
				startScan();
			}
		});
		refreshLayout.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		return view;
	}

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Results are moved to the UI thread because the adapter and list must change there.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					deviceAdapter.addDevice(device);
					deviceAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When hidden, the fragment stops the scan and spinner. The adapter check covers a page
		// hidden before any scan has run.
		if (hidden) {
			if (bluetoothAdapter != null && leScanCallback != null)
				bluetoothAdapter.stopLeScan(leScanCallback);
			refreshLayout.setRefreshing(false);
		} else if (!hidden) {
			// When shown, it rescans only if an earlier scan set bluetoothAdapter. It empties the
			// list first and skips startScan while the adapter reports discovery.
			if (bluetoothAdapter != null && leScanCallback != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						deviceAdapter.clear();
						deviceAdapter.notifyDataSetChanged();
					}
				});
				if (!bluetoothAdapter.isDiscovering()) {
					startScan();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStatus(int status) {
	}

	@Override
	public void onError(String msg) {
		// Shows one fixed message on the host, whatever msg holds.
		callback.onMessage("连接失败请重新连接......");
	}

	@Override
	public BluetoothDevice getSelectedDevice() {
		return selectedDevice;
	}

	@Override
	public void connect() {
		callback.connect();
	}

	@Override
	public Context getHostContext() {
		// Returns the host activity, which is null while the fragment is not attached.
		return getActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
		// These analytics calls pair with the page-start and resume calls in onResume.
		MobclickAgent.onPageEnd("scan fragment");
		MobclickAgent.onPause(getActivity());
		System.out.println("pause");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("scan fragment");
		MobclickAgent.onResume(getActivity());
	}
}
