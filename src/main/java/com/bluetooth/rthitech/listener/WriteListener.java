/*
 * Adds no methods; implementers supply only StatusListener's two callbacks.
 */
package com.bluetooth.rthitech.listener;

public interface WriteListener extends StatusListener {


}
