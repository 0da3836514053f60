/*
 * Declares nothing new; implementations provide only onData and onError.
 */
package com.bluetooth.rthitech.listener;

public interface ScanListener extends StatusListener {


}
