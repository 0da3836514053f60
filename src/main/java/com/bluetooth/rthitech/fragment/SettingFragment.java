/*
 * Settings page with three clickable rows: search starts a device search, about opens an
 * AboutFragment, and disconnect runs a StartTask controller built with this page as its StartView.
 * onStatus, the StartView callback, disables the search row and its label for code 29 and
 * re-enables both for 19. Umeng analytics marks each visible period under a single page name.
 */
package com.bluetooth.rthitech.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.presenter.StartTask;
import com.bluetooth.rthitech.view.CardListener;
import com.bluetooth.rthitech.view.StartView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面
 */
@SuppressLint("ValidFragment")
public class SettingFragment extends BaseFragment implements View.OnClickListener, StartView {

    /**
     * SettingFragment builds its view from the fragment_device_manager layout. The one-argument
     * constructor sets navigator; a page the system restores takes the host in onCreateView.
     * onCreateView, onHiddenChanged and the search and about clicks all call navigator.
     */
    private View rootView;
    private RelativeLayout searchLayout;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout disconnectedLayout;
    private CardListener navigator;
    private SimpleDraweeView logoImage;
    private TextView searchText;
    private StartTask controller;

    public SettingFragment() {
    }

    public SettingFragment(CardListener navigator) {
        this.navigator = navigator;
    }

    public void initViews() {
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_setting_surch);
        disconnectedLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_setting_disconencted);
        logoImage=(SimpleDraweeView) rootView.findViewById(R.id.imageView4);
        searchText=(TextView) rootView.findViewById(R.id.surchdevice);
        //添加关于我们页面
        aboutUsLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_device_setting_aboutus);
        logoImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        logoImage.setImageURI(Uri.parse("res://"+ getActivity().getPackageName()+"/"+R.drawable.settinglogo));

        searchLayout.setOnClickListener(this);
        disconnectedLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);

    }

    @Override
    public void onStatus(int code) {
        // Only 29 and 19 change anything, and any other code leaves the search row as it is; the
        // label is toggled together with the row.
        if(29==code){
            //连接上了 按钮失效
            searchLayout.setEnabled(false);
            searchText.setEnabled(false);

        }
        if(19==code){
            //断开了
            searchLayout.setEnabled(true);
            searchText.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_setting_surch:
                //搜索设备
                navigator.searchDevice();
                break;
            case R.id.fragment_setting_disconencted:
                //断开连接操作
                controller.start();
                // Re-enables search right after controller.start() returns, without waiting for
                // any status callback.
                onStatus(19);
                break;
            case R.id.fragment_device_setting_aboutus:
                //查看关于我们相关跳转
                navigator.showFragment(new AboutFragment());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement CardListener, or this cast throws ClassCastException.
        if (navigator == null) {
            navigator = (CardListener) getActivity();
        }
        rootView = inflater.inflate(R.layout.fragment_device_manager, container, false);
        // initViews reads rootView, so it must run after the inflate above.
        initViews();
        // Built after the views exist, with this page as StartView and the Application context.
        controller = new StartTask(this, getActivity().getApplication());
          navigator.setPageVisible(true);
        return rootView;
    }

    /**
     * fragment 中的 onHiddenChanged()方法会在 hide(), show()方法执行时回调，我们可以用来处理一些数据的统计和开始等操作
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only becoming visible is reported; hiding sends nothing to navigator.
            navigator.setPageVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The name must match the one given to onPageStart in onResume, because Umeng pairs page
        // start and end by name.
        MobclickAgent.onPageEnd("setting fragment");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("setting fragment"); //统计页面
        MobclickAgent.onResume(getActivity());          //统计时长
    }
}
