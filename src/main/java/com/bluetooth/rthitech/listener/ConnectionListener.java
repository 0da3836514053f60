/*
 * Adds connect-result callbacks, which BleManager.connect calls after requesting a connection.
 */
package com.bluetooth.rthitech.listener;

public interface ConnectionListener extends StatusListener{

    /**
     * 已建立连接
     */
    void onConnected();

    /**
     * 断开连接
     */
    void onDisconnected();
}
