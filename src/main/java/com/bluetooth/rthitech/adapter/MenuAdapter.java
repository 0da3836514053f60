/*
 * Builds the five rows of a side menu, pairing each title from the op_menu string array with the
 * icon at the same index. getCount is fixed at 5, so both arrays need at least five entries or
 * getView throws. Every call inflates a fresh row and ignores convertView.
 */
package com.bluetooth.rthitech.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.rtgkw.R;

public class MenuAdapter extends BaseAdapter {

	private Context context;
	private String[] titles;

	/**
	 * Four rows share one drawable and the fifth uses another.
	 */
	int[] icons = {
		R.drawable.leftbar_card, R.drawable.leftbar_card,
		R.drawable.leftbar_card, R.drawable.leftbar_card,
		R.drawable.leftbar_set
	};
	
	public MenuAdapter(Context context) {
		super();
		this.context = context;
		titles = context.getResources().getStringArray(R.array.op_menu);
	}

	@Override
	public int getCount() {
		return 5;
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
		View view = View.inflate(context,R.layout.item_left_menu,null);
		TextView titleView = (TextView)view.findViewById(R.id.item_left_menu_op);
		ImageView iconView = (ImageView)view.findViewById(R.id.left_icon);
		iconView.setBackgroundResource(icons[position]);
		titleView.setText(titles[position]);
		return view;
	}

}
