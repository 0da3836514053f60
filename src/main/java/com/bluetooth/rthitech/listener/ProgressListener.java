/*
 * Empty subtype; implementations supply just onData and onError from StatusListener.
 */
package com.bluetooth.rthitech.listener;

public interface ProgressListener extends StatusListener {

}
