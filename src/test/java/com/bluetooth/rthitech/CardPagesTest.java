/*
 * Robolectric tests that drive the card pages of HomeActivity through its menu against a
 * StandInReader connected before each test, checking what each page shows and the bytes last
 * written to BleManager.gatt. The view helpers look only inside the page now shown, so the right
 * row has to be opened first. idText and photo build an ID card's 256-byte text block and its
 * 1024-byte photo, and memory and blocks build and dump Mifare contents. The later tests build the
 * page presenters directly to check how long packets and blocks are split into pages.
 */
package com.bluetooth.rthitech;

import static com.bluetooth.rthitech.ReaderLinkTest.connect;
import static com.bluetooth.rthitech.ReaderLinkTest.idle;
import static com.bluetooth.rthitech.ReaderLinkTest.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bluetooth.rtgkw.R;
import com.bluetooth.rthitech.ble2.BleManager;
import com.bluetooth.rthitech.fragment.MifareFragment;
import com.bluetooth.rthitech.fragment.PbocFragment;
import com.bluetooth.rthitech.fragment.QpbocFragment;
import com.bluetooth.rthitech.presenter.ChunkedWriter;
import com.bluetooth.rthitech.presenter.PacketSender;
import com.bluetooth.rthitech.presenter.ProtocolHandler;
import com.bluetooth.rthitech.util.HexCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import standin.IdCard;
import standin.MifareCard;
import standin.PowerCard;
import standin.StandInReader;

@RunWith(RobolectricTestRunner.class)
public class CardPagesTest {

    HomeActivity home;
    StandInReader reader;

    /**
     * Each test starts connected through the settings and scan pages, so the scan page stays shown
     * until a row is opened.
     */
    @Before
    public void connectReader() throws Exception {
        reader = new StandInReader("00:11:22:33:44:55", "RT-Reader");
        home = Robolectric.setupActivity(HomeActivity.class);
        connect(home, reader);
    }

    void open(int row) {
        ReaderLinkTest.open(home, row);
    }

    /**
     * Looks the id up only in the single page that shownPage finds, so an id belonging to a hidden
     * page yields null.
     */
    View view(int id) {
        return HomeTest.shownPage(home).getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    byte[] lastWritten() {
        return shadowOf(BleManager.gatt).getLatestWrittenBytes();
    }

    /**
     * Builds the 128 characters of an ID card text block, which is 256 bytes in UTF-16LE: the name
     * padded to 15, sex code 1, nation 01, the birthday, the address padded to 35, the 18-digit
     * number, the authority padded to 15, the validity padded to 33, and a final space.
     */
    static byte[] idText(String name, String address) {
        String text = String.format("%-15s1%s%s%-35s%s%-15s%-33s ", name, "01", "19900101", address,
                "110101199001011234", "北京市公安局", "2010010120200101");
        return text.getBytes(StandardCharsets.UTF_16LE);
    }

    /**
     * Produces 1024 bytes counting 0 to 255 four times, exactly the size the photo decoder
     * collects before it builds a bitmap.
     */
    static byte[] photo() {
        byte[] photo = new byte[1024];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) i;
        }
        return photo;
    }

    @Test
    public void idCardPageReadsTheCardWhenShownAndAgainOnATap() {
        reader.place(new IdCard(idText("张三", "北京市东城区"), photo()));
        // Row 0 is already shown after onCreate, and showFragment ignores the current page, so the
        // test goes to row 1 first; showing row 0 again then reads the card placed before.
        open(1);
        open(0);
        assertEquals("姓名  张三", text(R.id.id_name));
        assertEquals("性别  男", text(R.id.id_sex));
        assertEquals("民族  汉", text(R.id.id_nation));
        assertEquals("出生  1990年01月01日", text(R.id.id_birthday));
        assertEquals("住址  北京市东城区", text(R.id.id_address));
        assertEquals("公民身份号码  110101199001011234", text(R.id.id_num));
        assertEquals("签发机关  北京市公安局", text(R.id.id_issuing_authority));
        assertEquals("有效期限  2010.01.01-2020.01.01", text(R.id.id_valid));
        Bitmap photo = ((BitmapDrawable) ((ImageView) view(R.id.id_icon)).getDrawable()).getBitmap();
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());

        reader.place(new IdCard(idText("李四", "上海市"), photo()));
        // Tapping back reads the newly placed card without leaving the page.
        click(R.id.back);
        assertEquals("姓名  李四", text(R.id.id_name));

        // Leaving the ID card page for row 1, the last write on the link is an empty byte array.
        open(1);
        assertArrayEquals(new byte[0], lastWritten());
    }

    @Test
    public void pbocPagePowersTheCardOnAndOffAndSendsACommand() {
        PowerCard card = PowerCard.pboc();
        reader.place(card);
        open(1);
        home.onMessage("before");
        // Connecting clears the message line and powers the card on; disconnecting below leaves
        // the line as it was and powers it off.
        click(R.id.pboc_connect);
        assertEquals("", message(home));
        assertEquals(true, card.powered());
        ((EditText) view(R.id.pboc_apdu)).setText("00 84 00 00 08");
        click(R.id.pboc_send);
        // Worked bytes: the 5-byte APDU 0084000008 follows the header 05000000 and six zero
        // digits.
        assertEquals("050000000000000084000008", HexCodec.bytesToHex(lastWritten()));

        home.onMessage("before");
        click(R.id.pboc_disconnect);
        assertEquals("before", message(home));
        assertEquals(false, card.powered());

        ((TextView) view(R.id.test)).setText("old result");
        // Tapping the picture clears the old result and powers the card on again; switching to row
        // 2 hides the page, which powers it off.
        click(R.id.fragment_pboc_simpledraw1);
        assertEquals("", text(R.id.test));
        assertEquals(true, card.powered());
        open(2);
        assertEquals(false, card.powered());
    }

    @Test
    public void qpbocPageRestartsOnATapAndPowersOffWhenHidden() {
        PowerCard card = PowerCard.qpboc();
        reader.place(card);
        open(2);
        ((TextView) view(R.id.test)).setText("old result");
        home.onMessage("before");
        // The tap restarts the page: the result text and the message line are cleared and the card
        // is powered on.
        click(R.id.fragment_qpboc_simpledraw);
        assertEquals("", text(R.id.test));
        assertEquals("", message(home));
        assertEquals(true, card.powered());
        // Hiding the page for row 3 powers the card off and leaves a single space in the message
        // line rather than an empty one.
        open(3);
        assertEquals(false, card.powered());
        assertEquals(" ", message(home));
    }

    @Test
    public void longPacketsAreSentInTwentyCharacterPages() {
        open(1);
        PacketSender sender = new PacketSender((PbocFragment) HomeTest.shownPage(home));
        // The packet is 46 hex characters, paged by twenty. Pages 0 and 1 are characters 0 to 19
        // and 20 to 39, each behind 0A000000 (10 bytes), and page 2 holds the last 6 characters
        // behind 03000000.
        String packet = "0123456789ABCDEF01230123456789ABCDEF0123456789";
        sender.sendPacket(packet, "", 0);
        assertEquals("0A000000" + packet.substring(0, 20), HexCodec.bytesToHex(lastWritten()));
        sender.sendPacket(packet, "", 1);
        assertEquals("0A000000" + packet.substring(20, 40), HexCodec.bytesToHex(lastWritten()));
        sender.sendPacket(packet, "", 2);
        assertEquals("03000000" + packet.substring(40), HexCodec.bytesToHex(lastWritten()));
        // a page asked for after the last one: nothing is left to send
        sender.sendPacket(packet, "", 3);
        assertEquals("03000000" + packet.substring(40), HexCodec.bytesToHex(lastWritten()));
        // A four-character packet fits in a single page and gets the same six zero digits as a
        // sent APDU: 02000000, 000000, then 0102.
        sender.sendPacket("0102", "", 0);
        assertEquals("020000000000000102", HexCodec.bytesToHex(lastWritten()));

        open(2);
        ProtocolHandler handler = new ProtocolHandler((QpbocFragment) HomeTest.shownPage(home));
        handler.sendPacket(packet, "", 2);
        handler.sendPacket(packet, "", 3);
        assertEquals("03000000" + packet.substring(40), HexCodec.bytesToHex(lastWritten()));
    }

    /**
     * Fills each 16-byte block with its own block number truncated to a byte, so any two of the
     * first 256 blocks dump differently.
     */
    static byte[] memory(int size) {
        byte[] memory = new byte[size];
        for (int i = 0; i < size; i++) {
            memory[i] = (byte) (i / 16);
        }
        return memory;
    }

    /**
     * Builds the text the Mifare page shows after a read: one line per block, numbered from 1,
     * with three spaces before the block's hex.
     */
    static String blocks(MifareCard card, int sector, int count) {
        StringBuilder dump = new StringBuilder();
        for (int block = 0; block < count; block++) {
            dump.append(block + 1).append("   ").append(card.block(sector, block)).append("\n");
        }
        return dump.toString();
    }

    @Test
    public void mifarePageLoadsAKeyReadsAndWritesAnS50Sector() {
        MifareCard card = new MifareCard(memory(1024));
        reader.place(card);
        open(3);
        click(R.id.mifare_poweron);
        assertEquals("", text(R.id.mifare_content));

        // A 4-character key is refused with a toast and nothing is written; a 12-character key
        // loads, and each load writes 13 bytes.
        byte[] before = lastWritten();
        ((EditText) view(R.id.mifare_keyvalue)).setText("FFFF");
        click(R.id.mifare_loadkey);
        assertEquals(home.getString(R.string.erro_keylength), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, lastWritten());
        ((EditText) view(R.id.mifare_keyvalue)).setText("FFFFFFFFFFFF");
        click(R.id.mifare_loadkey);
        assertEquals(13, lastWritten().length);
        ((Spinner) view(R.id.mifare_loadkey_sector)).setSelection(12);
        ((EditText) view(R.id.mifare_keyvalue)).setText("A0A1A2A3A4A5");
        click(R.id.mifare_loadkey);
        // Traced: after the header 0A000000 come 01, then 0C for sector row 12, then 00 and the
        // six key bytes.
        assertEquals("0A000000010C00A0A1A2A3A4A5", HexCodec.bytesToHex(lastWritten()));

        ((Spinner) view(R.id.mifare_sector)).setSelection(1);
        click(R.id.mifare_read);
        assertEquals(blocks(card, 1, 4), text(R.id.mifare_content));

        ((Spinner) view(R.id.mifare_block)).setSelection(2);
        before = lastWritten();
        ((EditText) view(R.id.mifare_edittext)).setText("00112233");
        click(R.id.mifare_write);
        assertEquals(home.getString(R.string.erro_nullcontent), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, lastWritten());
        ((EditText) view(R.id.mifare_edittext)).setText("00112233445566778899AABBCCDDEEFF");
        click(R.id.mifare_write);
        // the block goes in two pages, each with the length of its data
        assertEquals("080000008899AABBCCDDEEFF", HexCodec.bytesToHex(lastWritten()));
        click(R.id.mifare_read);
        assertEquals("00112233445566778899AABBCCDDEEFF", card.block(1, 2));
        assertEquals(blocks(card, 1, 4), text(R.id.mifare_content));
        // the block has two pages: a third asked for sends nothing
        before = lastWritten();
        new ChunkedWriter((MifareFragment) HomeTest.shownPage(home)).sendChunk(2);
        assertArrayEquals(before, lastWritten());

        open(4);
        assertArrayEquals(new byte[0], lastWritten());
    }

    @Test
    public void mifarePageReadsTheSixteenBlocksOfAnS70Sector() {
        MifareCard card = new MifareCard(memory(4096));
        reader.place(card);
        open(3);
        MifareFragment page = (MifareFragment) HomeTest.shownPage(home);
        // the card-style answer: a status-25 read ending 0069 means S70
        new ChunkedWriter(page).onData(71, StandInReader.packet(25, "00", "0069"));
        idle();
        Spinner sectors = (Spinner) view(R.id.mifare_sector);
        assertEquals(40, sectors.getAdapter().getCount());
        // An answer ending 0000 switches the list to 16 sector rows, and the first answer again
        // brings back the 40.
        new ChunkedWriter(page).onData(71, StandInReader.packet(25, "00", "0000"));
        idle();
        assertEquals(16, ((Spinner) view(R.id.mifare_sector)).getAdapter().getCount());
        new ChunkedWriter(page).onData(71, StandInReader.packet(25, "00", "0069"));
        idle();
        sectors = (Spinner) view(R.id.mifare_sector);
        click(R.id.mifare_poweron);
        // Sector row 33 lists 16 blocks, against 4 for sector 1 of the S50 card above, and a read
        // dumps all 16.
        sectors.setSelection(33);
        idle();
        assertEquals(16, ((Spinner) view(R.id.mifare_block)).getAdapter().getCount());
        click(R.id.mifare_read);
        assertEquals(blocks(card, 33, 16), text(R.id.mifare_content));
    }
}
