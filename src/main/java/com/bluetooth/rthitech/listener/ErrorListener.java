/*
 * Adds no methods beyond StatusListener's onData and onError callbacks.
 */
package com.bluetooth.rthitech.listener;

public interface ErrorListener extends StatusListener {


}
