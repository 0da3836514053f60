package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.bluetooth.rthitech.ble.BleUuids;
import com.bluetooth.rthitech.ble2.BleManager;
import com.bluetooth.rthitech.util.HexCodec;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE card reader (a device, not rebuilt), played under Robolectric. It
 * answers a scan, offers the reader's service to each connection the app makes, and answers the
 * app's writes and reads from the card placed on it, each answer once the main looper runs. Answers are packets in the layout
 * PacketParser reads: a lead byte, four length bytes, the status at characters 12-13, the type
 * at 18-19 and the data from 20.
 */
public class StandInReader {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private boolean refusing;
    private Card card;
    private BluetoothGattCharacteristic answers;
    /** The reader answers after the call that asked, as a device does. */
    private final Handler later = new Handler(Looper.getMainLooper());

    /** A reader in range at this address; the app's link from an earlier reader is dropped. */
    public StandInReader(String address, String name) {
        BleManager.gatt = null;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Answers a running LE scan, as a reader in range does. */
    public void answerScan() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    /** From now on the reader refuses connections. */
    public void refuseConnections() {
        refusing = true;
    }

    /** Places the card on the reader (null takes it away). */
    public void place(Card card) {
        this.card = card;
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        if (refusing) {
            shadow.setGattCallback(null);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(BleUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        answers = new BluetoothGattCharacteristic(BleUuids.notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        answers.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        // a read calls back only when the characteristic holds a value
        answers.setValue(new byte[0]);
        service.addCharacteristic(answers);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(answers);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                final byte[] command = characteristic.getValue();
                later.post(() -> {
                    String answer = card == null ? null : card.answer(command == null ? new byte[0] : command);
                    if (answer != null) {
                        answers.setValue(HexCodec.hexToBytes(answer));
                        app.onCharacteristicChanged(gatt, answers);
                    }
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                later.post(() -> {
                    characteristic.setValue(card == null ? new byte[0] : HexCodec.hexToBytes(card.read()));
                    app.onCharacteristicRead(gatt, characteristic, status);
                });
            }
        });
    }

    /** A packet as the reader sends it: status as two decimal digits, type as two hex digits. */
    public static String packet(int status, String type, String data) {
        return "AA" + String.format("%08X", data.length() / 2) + "00" + status + "0000" + type + data;
    }

    /** A card on the reader: it answers each command, and each read. */
    public abstract static class Card {

        /** The notification for this command, or null for none. */
        abstract String answer(byte[] command);

        /** What a read returns now. */
        abstract String read();
    }
}
