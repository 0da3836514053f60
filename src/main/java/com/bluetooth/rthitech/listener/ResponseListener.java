/*
 * Empty subtype of StatusListener with no extra methods of its own.
 */
package com.bluetooth.rthitech.listener;

public interface ResponseListener extends StatusListener {

}
