package com.bluetooth.rthitech.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The scan page as ConnectTask reads and reports to it.
 */
public interface ConnectionConfig {

    BluetoothDevice getSelectedDevice();

    Context getHostContext();

    /** The reader is connected. */
    void connect();

    /** The connection failed. */
    void onError(String message);
}
