/*
 * Keeps a list of Bluetooth devices that callers add one at a time and read back by position.
 * getView reuses recycled rows through the ViewHolder stored as the view's tag, so each row is
 * inflated and its views are looked up only once.
 */
package com.bluetooth.rthitech.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bluetooth.rtgkw.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private Context context;
	private List<BluetoothDevice> devices;
	
	public DeviceListAdapter(Context context) {
		super();
		this.context = context;
		devices = new ArrayList<BluetoothDevice>();
	}
	
	public BluetoothDevice getDevice(int position){
		return devices.get(position);
	}

	public void clear(){
		devices.clear();
	}
	
	/**
	 * BluetoothDevice.equals compares addresses, so a device seen again in a later scan does not
	 * add a second row.
	 */
	public void addDevice(BluetoothDevice device){
		if(!devices.contains(device)){
			devices.add(device);
		}
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_device_scan, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.device_name);
			holder.rssiView = (TextView)convertView.findViewById(R.id.device_riss);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The view held as nameView shows the device address, and rssiView shows its name.
		holder.nameView.setText(devices.get(position).getAddress());
		holder.rssiView.setText(devices.get(position).getName());
		
		return convertView;
	}
	
	class ViewHolder{
		TextView nameView;
		TextView rssiView;
	}

}
