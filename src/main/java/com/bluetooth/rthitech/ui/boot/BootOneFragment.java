package com.bluetooth.rthitech.ui.boot;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluetooth.rtgkw.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 引导页
 * */
public class BootOneFragment extends Fragment{
    private View rootView;
    private SimpleDraweeView imageView;

    public void initImage(View view){
        imageView=(SimpleDraweeView) view.findViewById(R.id.fragment_boot_one_simpledraw);
        imageView.setImageURI(Uri.parse("res://"+ getActivity().getPackageName() +"/"+R.drawable.navigationfirst));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's root gets no layout_ attributes from a container.
        rootView=inflater.inflate(R.layout.fragment_one,null);
        initImage(rootView);
        return rootView;
    }
}
