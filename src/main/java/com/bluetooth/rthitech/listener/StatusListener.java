/*
 * Callback pair: BleManager passes onData a parsed code and hex text.
 */
package com.bluetooth.rthitech.listener;

public interface StatusListener {

    void onData(int code, String message);

    /**
     * 错误信息
     */
    void onError(String message);
}
