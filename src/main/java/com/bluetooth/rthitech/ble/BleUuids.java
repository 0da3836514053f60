/*
 * Holds three constant UUIDs, named for a Bluetooth LE service and its write and notify
 * characteristics.
 */
package com.bluetooth.rthitech.ble;

import java.util.UUID;

public class BleUuids {

	public static final UUID serviceUuid = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
	public static final UUID writeUuid = UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66");
	public static final UUID notifyUuid = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");	

}
