/*
 * Robolectric tests of the Bluetooth link: scanning, connecting, a refused connection,
 * disconnecting, the about page, and the errors BleManager reports when a write or read fails. The
 * static helpers are shared with the other tests. scan and connect drive the settings and scan
 * pages, open taps a menu row and runs the looper, and message reads the home screen's message
 * line.
 */
package com.bluetooth.rthitech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.ble.BleUuids;
import com.bluetooth.rthitech.ble2.BleManager;
import com.bluetooth.rthitech.fragment.AboutFragment;
import com.bluetooth.rthitech.fragment.ScanFragment;
import com.bluetooth.rthitech.listener.StatusListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.StandInReader;

@RunWith(RobolectricTestRunner.class)
public class ReaderLinkTest {

    HomeActivity home;
    StandInReader reader;

    @Before
    public void openHome() {
        reader = new StandInReader("00:11:22:33:44:55", "RT-Reader");
        home = Robolectric.setupActivity(HomeActivity.class);
    }

    /** Opens settings, then the scan page, pulls to refresh and lets the reader answer. */
    static ListView scan(HomeActivity home, StandInReader... readers) throws Exception {
        // Row 4 is the settings page, and its search button brings up the scan page.
        open(home, 4);
        home.findViewById(R.id.fragment_setting_surch).performClick();
        idle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.fragment_surch_swip);
        // setRefreshing(true) only shows the spinner and never calls the refresh listener, so the
        // listener is read from the layout's private mListener field and called by hand to start
        // the scan.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        for (StandInReader reader : readers) {
            // Each reader answers twice, so the scan test can check that a reader found more than
            // once still gets a single row.
            reader.answerScan();
            reader.answerScan();
        }
        idle();
        return (ListView) home.findViewById(R.id.fragment_surch_devicelistview);
    }

    static void connect(HomeActivity home, StandInReader reader) throws Exception {
        ListView list = scan(home, reader);
        // Tapping the first row connects to the first reader listed.
        shadowOf(list).performItemClick(0);
        idle();
    }

    /** Taps the home menu's row. */
    static void open(HomeActivity home, int row) {
        shadowOf((ListView) home.findViewById(R.id.home_menu)).performItemClick(row);
        idle();
    }

    /**
     * Runs only the main-looper tasks that are due now; delayed ones, such as the five-second scan
     * stop, need idleMainLooper with a duration.
     */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static String message(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.home_message)).getText().toString();
    }

    @Test
    public void scanListsEachReaderOnceAndStopsAfterFiveSeconds() throws Exception {
        StandInReader other = new StandInReader("00:11:22:33:44:66", "Other");
        ListView list = scan(home, reader, other);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("00:11:22:33:44:55", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("RT-Reader", ((TextView) row.findViewById(R.id.device_riss)).getText().toString());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.fragment_surch_swip);
        assertTrue(swipe.isRefreshing());
        // After five seconds of looper time the spinner stops and no LE scan callback is left
        // registered.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(swipe.isRefreshing());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // shown again after a scan, the page clears its list and scans anew
        open(home, 4);
        home.findViewById(R.id.fragment_setting_surch).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        // Only the second reader answers the new scan, so a single row proves the list was cleared
        // first.
        other.answerScan();
        idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void tappingAReaderConnectsAndDisablesSearch() throws Exception {
        connect(home, reader);
        BluetoothGattDescriptor config = BleManager.gatt.getService(BleUuids.serviceUuid)
                .getCharacteristic(BleUuids.notifyUuid).getDescriptors().get(0);
        // Connecting writes the enable-notification value into the notify characteristic's first
        // descriptor and disables both search buttons.
        assertEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
        assertFalse(home.findViewById(R.id.fragment_setting_surch).isEnabled());
        assertFalse(home.findViewById(R.id.surchdevice).isEnabled());
    }

    @Test
    public void aRefusedConnectionAsksToReconnect() throws Exception {
        reader.refuseConnections();
        connect(home, reader);
        // refuseConnections makes the connection fail, and the failure reaches the home screen's
        // message line.
        assertEquals("连接失败请重新连接......", message(home));
    }

    @Test
    public void disconnectClosesTheLinkAndSearchWorksAgain() throws Exception {
        connect(home, reader);
        open(home, 4);
        android.bluetooth.BluetoothGatt gatt = BleManager.gatt;
        // Disconnecting closes the gatt and sets BleManager.gatt to null, which re-enables search;
        // a later power-on from the PBOC page then gets the please-connect message.
        home.findViewById(R.id.fragment_setting_disconencted).performClick();
        idle();
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(BleManager.gatt);
        assertTrue(home.findViewById(R.id.fragment_setting_surch).isEnabled());

        open(home, 1);
        home.findViewById(R.id.pboc_connect).performClick();
        idle();
        assertEquals("请连接....", message(home));
    }

    @Test
    public void aboutShowsItsPage() {
        open(home, 4);
        home.findViewById(R.id.fragment_device_setting_aboutus).performClick();
        idle();
        assertEquals(AboutFragment.class, HomeTest.shownPage(home).getClass());
        assertTrue(home.findViewById(R.id.fragment_about_simpledraw).isShown());
    }

    /** Each failed check of a write reaches the message line through presenter, page and host. */
    @Test
    public void writeErrorsReachTheMessageLine() throws Exception {
        connect(home, reader);
        open(home, 2);
        View picture = home.findViewById(R.id.fragment_qpboc_simpledraw);

        // Each step breaks the link one level deeper and keeps the breakage before it. First a
        // write fails, then the service loses its first characteristic, then the service itself is
        // removed and services are rediscovered; each tap shows the message for that level.
        shadowOf(BleManager.gatt).setWriteCharacteristicResult(android.bluetooth.BluetoothGatt.GATT_FAILURE);
        picture.performClick();
        assertEquals("上电命令发送失败....", message(home));

        BleManager.gatt.getService(BleUuids.serviceUuid).getCharacteristics().remove(0);
        picture.performClick();
        assertEquals("获取特征值失败....", message(home));

        shadowOf(BleManager.gatt).removeDiscoverableService(BleManager.gatt.getService(BleUuids.serviceUuid));
        BleManager.gatt.discoverServices();
        picture.performClick();
        assertEquals("获取服务失败....", message(home));
    }

    @Test
    public void writeAndReadChecksOfTheLink() throws Exception {
        final List<String> errors = new ArrayList<String>();
        StatusListener listener = new StatusListener() {
            public void onData(int code, String message) {
            }

            public void onError(String message) {
                errors.add(message);
            }
        };
        // Before any connection the three calls leave only two messages, both the please-connect
        // text.
        BleManager link = BleManager.getInstance(listener);
        assertFalse(link.writeCommand(new byte[]{1}, listener));
        assertFalse(link.writePowerOff(new byte[]{1}, listener));
        link.readValue(listener);
        assertEquals("[请连接...., 请连接....]", errors.toString());

        connect(home, reader);
        errors.clear();
        // Connected but with writes failing, both writes return false and each one reports its own
        // failure message.
        shadowOf(BleManager.gatt).setWriteCharacteristicResult(android.bluetooth.BluetoothGatt.GATT_FAILURE);
        assertFalse(link.writeCommand(new byte[]{1}, listener));
        assertFalse(link.writePowerOff(new byte[]{1}, listener));
        // a reader whose answer characteristic cannot be read
        android.bluetooth.BluetoothGattService service = BleManager.gatt.getService(BleUuids.serviceUuid);
        // The second characteristic is replaced by a notify characteristic with no permissions, so
        // readValue reports a failure, the third entry.
        service.getCharacteristics().remove(1);
        service.addCharacteristic(new android.bluetooth.BluetoothGattCharacteristic(BleUuids.notifyUuid,
                android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        link.readValue(listener);
        assertEquals("[发送命令失败...., 发送断电命令失败...., 发送命令失败...]", errors.toString());

        // no answer characteristic, then no service: each is reported once and nothing is read
        errors.clear();
        service.getCharacteristics().remove(service.getCharacteristic(BleUuids.notifyUuid));
        link.readValue(listener);
        shadowOf(BleManager.gatt).removeDiscoverableService(service);
        BleManager.gatt.discoverServices();
        link.readValue(listener);
        assertEquals("[获取特征值失败...., 获取服务失败....]", errors.toString());
    }
}
