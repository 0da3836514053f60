/*
 * Adds no methods; any implementation only handles StatusListener's two callbacks.
 */
package com.bluetooth.rthitech.listener;

public interface ReadListener extends StatusListener {


}
