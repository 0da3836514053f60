/*
 * Adds no methods; BleDisconnectManager.disconnect takes it as its listener.
 */
package com.bluetooth.rthitech.listener;

public interface DeviceListener extends StatusListener {


}
