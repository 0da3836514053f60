/*
 * Asks a disconnect manager, created with this task and a context, to disconnect with this task as
 * listener when start() is called. The view is stored, but the data and error callbacks leave it
 * untouched.
 */
package com.bluetooth.rthitech.presenter;

import android.content.Context;

import com.bluetooth.rthitech.ble2.BleDisconnectManager;
import com.bluetooth.rthitech.listener.DeviceListener;
import com.bluetooth.rthitech.view.StartView;

public class StartTask implements DeviceListener {

    private StartView listener;

    private BleDisconnectManager session;



    public StartTask(StartView listener, Context context) {
        this.listener = listener;
        this.session = BleDisconnectManager.create(this, context);
    }

    public void start() {
        this.session.disconnect(this);
    }


    @Override
    public void onData(int flag, String payload) {

    }

    @Override
    public void onError(String err) {

    }

}
