/*
 * Second guide page: shows the navigationsecond drawable and wires a button that stores a value in
 * preferences, opens HomeActivity and finishes the host activity.
 */
package com.bluetooth.rthitech.ui.boot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.HomeActivity;
import com.facebook.drawee.view.SimpleDraweeView;

/**
* 引导页2
*/
public class BootTwoFragment extends Fragment{

    private Button nextButton;
    private View rootView;
    private SimpleDraweeView imageView;


    public void initViews(View view){
        imageView=(SimpleDraweeView)view.findViewById(R.id.fragment_boot_two_simpledraw);
        imageView.setImageURI(Uri.parse("res://"+ getActivity().getPackageName()+"/"+R.drawable.navigationsecond));
        nextButton=(Button)view.findViewById(R.id.fragment_two_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        //点击按钮，跳入主页
                final SharedPreferences sharedPreferences=getActivity().getSharedPreferences("times",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                // Writes 1 under the key "times" in the private preferences file, also named
                // "times"; commit is synchronous, so the value is on disk before HomeActivity
                // starts.
                editor.putInt("times",1);
                editor.commit();
                Intent intent=new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                // Finishing the host removes the guide activity, so Back from HomeActivity does
                // not come back here.
                getActivity().finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As on the first page, a null parent drops the root's layout_ attributes.
        rootView=inflater.inflate(R.layout.fragment_two,null);
        initViews(rootView);
        return rootView;
    }
}
