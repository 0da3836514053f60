package com.bluetooth.rthitech.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluetooth.rtgkw.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class AboutFragment extends BaseFragment{

	private SimpleDraweeView logoView;
	
    @Override
    public void onStatus(int status) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflating with a null parent means layout params from the layout's root tag are not
			// applied.
			View view = inflater.inflate(R.layout.fragment_about, null);
		    logoView = (SimpleDraweeView) view.findViewById(R.id.fragment_about_simpledraw);
		    logoView.setImageURI(Uri.parse("res://" + getActivity().getPackageName() +"/" + R.drawable.about_logo));
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
