/*
 * Connects the device chosen in a connection configuration and reports the outcome back to that
 * configuration. connect() passes the config's host context and selected device to the shared BLE
 * manager with this task as listener; a connection calls the config's connect(), and a disconnect
 * is reported through its onError as "failed". Data and error callbacks do nothing.
 */
package com.bluetooth.rthitech.presenter;

import com.bluetooth.rthitech.ble2.BleManager;
import com.bluetooth.rthitech.listener.ConnectionListener;
import com.bluetooth.rthitech.view.ConnectionConfig;

public class ConnectTask implements ConnectionListener {

    private ConnectionConfig config;

    private BleManager connector;

    public ConnectTask(ConnectionConfig config) {
        this.config = config;
        // The manager is fetched with this task as its listener, and connect() passes this task
        // again as the callback for the connection attempt.
        this.connector = BleManager.getInstance(this);
    }

    public void connect() {
        this.connector.connect(config.getHostContext(), config.getSelectedDevice(), this);
    }

    @Override
    public void onData(int flag, String payload) {
    }

    @Override
    public void onError(String err) {
    }

    @Override
    public void onConnected() {
        /* This is Success
         */
        this.config.connect();
    }

    @Override
    public void onDisconnected() {
        /* This is failed to connect
         */
        this.config.onError("failed");
    }


}
