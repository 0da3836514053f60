/*
 * Holds one BLE GATT connection and moves bytes over it: connect opens the link, the callback
 * starts service discovery once connected and enables notifications when the expected service
 * appears, and incoming notifications and reads are turned into hex text for the current
 * StatusListener. The write methods send byte arrays to the write characteristic, and readValue
 * requests the notify characteristic. The gatt handle is static, so BleDisconnectManager and every
 * other instance act on the same connection, while listener, service and characteristic belong to
 * each instance and are overwritten on each call.
 */
package com.bluetooth.rthitech.ble2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.bluetooth.rthitech.ble.BleUuids;
import com.bluetooth.rthitech.util.HexCodec;
import com.bluetooth.rthitech.util.PacketParser;
import com.bluetooth.rthitech.listener.ConnectionListener;
import com.bluetooth.rthitech.listener.StatusListener;

/**
 * 蓝牙管理
 * 连接、读到数据、写数据，所有蓝牙传输数据的类
 */
public class BleManager {
    /**
     * Filled lazily by getInstance; the constructor is package-private, so subclasses in this
     * package can still build separate instances.
     */
    static BleManager instance;
    BluetoothGattCharacteristic characteristic;
    private BluetoothGattService service;
    BluetoothDevice device;
    StatusListener listener;
    /**
     * Shared by all instances and outside code: connect replaces it and the disconnect manager
     * sets it to null, so the read and write methods check it for null first.
     */
    public static BluetoothGatt gatt;
    String buffer="";
    BleManager(StatusListener statusListener) {
        listener = statusListener;
    }


    /**
     * 单例设计模式
     * 获取实例
     */
    public static BleManager getInstance(StatusListener statusListener) {
        // Only the first call builds the instance; later calls reuse it and swap in the new
        // listener, so callbacks from a live connection go to whichever listener was passed last.
        if (null == instance) {
            Log.v("test", "onBase");
            instance = new BleManager(statusListener);
        } else {
            Log.v("test", "onread");
            instance.setListener(statusListener);
        }
        return instance;
    }

    /**
     * 可以进行通知
     */
    public void enableNotifications() {
        // Writes ENABLE_NOTIFICATION_VALUE to every descriptor of the notifyUuid characteristic,
        // then turns on local delivery. Only called after discovery has found serviceUuid.
        for (BluetoothGattDescriptor bluetoothGattDescriptor : gatt.getService(BleUuids.serviceUuid)
                .getCharacteristic(BleUuids.notifyUuid).getDescriptors()) {
            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(bluetoothGattDescriptor);
        }
        gatt.setCharacteristicNotification(gatt.getService(BleUuids.serviceUuid)
                .getCharacteristic(BleUuids.notifyUuid), true);
    }

    /**
     * A null device skips opening a new link but still reaches the check at the end, which then
     * asks any existing gatt to connect again.
     */
    public void connect(Context context, BluetoothDevice mDevice, final ConnectionListener connectionListener) {
        if (null != mDevice) {
            device = mDevice;
            // An earlier connection is closed first, so that it does not keep its client slot.
            if (null != gatt) {
                gatt.close();
            }
            //连接蓝牙
            gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
                /*这个方法是更新当前某一特性的值*/
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    // The notification is rendered as hex, PacketParser.getStatusCode extracts the
                    // status field from that text, and parseInt reads it as decimal; a non-numeric
                    // field throws NumberFormatException here.
                    String status = HexCodec.bytesToHex(characteristic.getValue());
                    Log.v("test", status+"--"+Integer.parseInt(PacketParser.getStatusCode(status)));
                    // The listener field is read when each event arrives, so setListener can
                    // redirect later data.
                    listener.onData(Integer.parseInt(PacketParser.getStatusCode(status)), status);

                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                    // Read results always go out under the fixed code 71, with the value as hex.
                    listener.onData(71, HexCodec.bytesToHex(characteristic.getValue()));
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    switch (newState) {
                        //正在断开
                        case BluetoothProfile.STATE_DISCONNECTING:
                            Log.v("test", "disconnecting");
                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            Log.v("test", "connecting");
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            // Discovery starts only after the link reports connected, and
                            // onServicesDiscovered then finishes the setup; other states are only
                            // logged or ignored.
                            gatt.discoverServices();
                            break;

                    }
                }

                @Override
                public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorRead(gatt, descriptor, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorWrite(gatt, descriptor, status);
                }

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    super.onMtuChanged(gatt, mtu, status);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    //发现服务
                    for (int i = 0; i < gatt.getServices().size(); i++) {
                        Log.v("test", gatt.getServices().get(i).getUuid().toString());
                        // A service whose UUID matches BleUuids.serviceUuid triggers
                        // enableNotifications, which works on the static gatt and not on this
                        // callback's parameter.
                        if (gatt.getServices().get(i).getUuid().equals(BleUuids.serviceUuid)) {
                            enableNotifications();
                        }
                    }
                }
            });
        }
        // gatt.connect() only reports whether a connection attempt started, so onConnected means
        // the attempt began; the real state arrives later in onConnectionStateChange. If gatt is
        // still null, neither callback fires.
        if (null != gatt && gatt.connect()) {
            connectionListener.onConnected();
        } else if (null != gatt) {
            connectionListener.onDisconnected();
        }
    }

    public void setListener(StatusListener listen) {
        listener = listen;
    }

    /**
     * 写入开启电源msg
     * 写特征  代表写数值
     */
    public boolean writePowerOn(byte[] data, StatusListener lst) {
        // Commands are written to the writeUuid characteristic, while reads and notifications use
        // notifyUuid. Each failed check sends one error to lst and returns false, so lst is only
        // used on failure.
        boolean returnValue = false;
        if (null != gatt) {
            // Service and characteristic are fetched again on every call and stored in shared
            // fields, so a later readValue replaces characteristic with the notify one.
            service = gatt.getService(BleUuids.serviceUuid);
            if (null != service) {
                characteristic = service.getCharacteristic(BleUuids.writeUuid);
                if (null != characteristic) {
                    characteristic.setValue(data);
                    // true means the stack accepted the write request, not that the device
                    // received the data; onCharacteristicWrite does not act on the outcome.
                    if (gatt.writeCharacteristic(characteristic)) {
                        returnValue = true;
                    } else {
                        //发送上电命令失败
                        lst.onError("上电命令发送失败....");
                    }
                } else {
                    //获取特征值失败
                    lst.onError("获取特征值失败....");
                }
            } else {
                lst.onError("获取服务失败....");
            }
        } else {
            lst.onError("请连接....");
        }
        return returnValue;
    }

    /**
     * 写入关闭电源msg
     * 写特征  代表写数值
     */
    public boolean writePowerOff(byte[] msg, StatusListener lst) {
        // Same lookup chain and result as writePowerOn, with different error text. Example: with
        // no gatt, lst gets one onError and false is returned.
        boolean resultstate = false;
        if (null != gatt) {
            service = gatt.getService(BleUuids.serviceUuid);
            if (null != service) {
                characteristic = service.getCharacteristic(BleUuids.writeUuid);
                if (null != characteristic) {
                    characteristic.setValue(msg);
                    if (gatt.writeCharacteristic(characteristic)) {
                        resultstate = true;
                    } else {
                        lst.onError("发送断电命令失败....");
                    }
                } else {
                    lst.onError("获取特征值失败....");
                }
            } else {
                lst.onError("获取服务失败....");
            }
        } else {
            lst.onError("请连接....");
        }
        return resultstate;
    }

    /**
     * 读取Read
     */
    public void readValue(StatusListener lst) {
        // Unlike the write methods, a null gatt returns silently with no error. On success the
        // value arrives later in onCharacteristicRead and goes to the instance listener with code
        // 71, not to lst.
        if (null != gatt) {
            service = gatt.getService(BleUuids.serviceUuid);
            if (null != service) {
                characteristic = service.getCharacteristic(BleUuids.notifyUuid);
                if (null == characteristic) {
                    lst.onError("获取特征值失败....");
                } else if (!gatt.readCharacteristic(characteristic)) {
                    lst.onError("发送命令失败...");
                }
            } else {
                lst.onError("获取服务失败....");
            }
        }
    }

    /**
     * 发送命令
     * 写特征  代表写数值
     */
    public boolean writeCommand(byte[] msg, StatusListener lst) {
        // Same checks as the two power writes, with a general error text; a change to the lookup
        // must be made in all three to keep them alike.
        boolean resultstate = false;
        if (null != gatt) {
            service = gatt.getService(BleUuids.serviceUuid);
            if (null != service) {
                characteristic = service.getCharacteristic(BleUuids.writeUuid);
                if (null != characteristic) {
                    characteristic.setValue(msg);
                    if (gatt.writeCharacteristic(characteristic)) {
                        resultstate = true;
                    } else {
                        lst.onError("发送命令失败....");
                    }
                } else {
                    lst.onError("获取特征值失败....");
                }
            } else {
                lst.onError("获取服务失败....");
            }
        } else {
            lst.onError("请连接....");
        }
        return resultstate;
    }
}
