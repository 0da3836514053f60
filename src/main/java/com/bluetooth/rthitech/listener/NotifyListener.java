/*
 * Adds nothing; implementers provide only StatusListener's data and error callbacks.
 */
package com.bluetooth.rthitech.listener;

public interface NotifyListener extends StatusListener {


}
