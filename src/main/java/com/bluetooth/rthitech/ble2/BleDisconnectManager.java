/*
 * Tears down the BLE link held in BleManager's static gatt by posting a message to a main-looper
 * Handler, which disconnects, closes and clears that shared handle. create stores the context
 * first and only then builds the instance, because the handler's field initializer reads that
 * context during construction.
 */
package com.bluetooth.rthitech.ble2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bluetooth.rthitech.listener.DeviceListener;
import com.bluetooth.rthitech.listener.StatusListener;

public class BleDisconnectManager extends BleManager {

    private BleDisconnectManager(StatusListener statusListener) {
        super(statusListener);
    }


    /**
     * Static so that create can fill it before the constructor runs; it must be non-null by then,
     * or building the handler fails.
     */
    private static Context appContext;
    // 在主线程中断开并关闭 GATT 连接
    Handler handler = new Handler(appContext.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != BleManager.gatt) {
                BleManager.gatt.disconnect();
                BleManager.gatt.close();
                BleManager.gatt = null;

            }
        }
    };

    public static BleDisconnectManager create(StatusListener statusListener,Context context) {

        BleDisconnectManager.appContext = context;

        return new BleDisconnectManager(statusListener);
    }

    public void disconnect(DeviceListener deviceListener) {
        listener = deviceListener;
        // The message's what value is never inspected, so any message closes whatever connection
        // the static gatt holds at that moment.
        handler.sendEmptyMessage(1);
    }
}
