/*
 * Robolectric tests of the conversions under the pages: the ID card text and photo collectors,
 * reads of packet fields, and the hex and bit codecs. The collectors keep their buffers in static
 * fields, so each test resets bufferLength first and checks that it goes back to 0 once a block is
 * complete.
 */
package com.bluetooth.rthitech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bluetooth.rthitech.idcard.IdCardParser;
import com.bluetooth.rthitech.idcard.WltImageDecoder;
import com.bluetooth.rthitech.util.BinaryCodec;
import com.bluetooth.rthitech.util.HexCodec;
import com.bluetooth.rthitech.util.HexUtil;
import com.bluetooth.rthitech.util.PacketParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInReader;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Test
    public void idCardTextIsParsedOnceAll256BytesAreIn() {
        IdCardParser.bufferLength = 0;
        byte[] text = CardPagesTest.idText("王芳", "广州市").clone();
        // Byte 30 is the low byte of the 16th character, the sex code; byte 32, patched below, is
        // the first nation digit.
        text[30] = '2'; // sex code 2
        text[31] = 0;
        // The first 100 bytes are held; the next 156 bring the total to 256, so the text is parsed
        // and the buffer empties.
        assertTrue(IdCardParser.feed(Arrays.copyOf(text, 100), 100));
        assertEquals(100, IdCardParser.bufferLength);
        assertTrue(IdCardParser.feed(Arrays.copyOfRange(text, 100, 256), 156));
        assertEquals(0, IdCardParser.bufferLength);
        assertEquals("王芳", IdCardParser.name);
        assertEquals("女", IdCardParser.sex);
        assertEquals(1, IdCardParser.nationIndex);
        assertEquals("1990年01月01日", IdCardParser.birthday);
        assertEquals("2010.01.01-2020.01.01", IdCardParser.validity);

        // a validity that is not 16 characters long is kept as read
        byte[] longTerm = new String(text, java.nio.charset.StandardCharsets.UTF_16LE)
                .replace("2010010120200101", "20100101-长期     ").getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
        assertTrue(IdCardParser.feed(longTerm, 256));
        assertEquals("20100101-长期", IdCardParser.validity);

        // a block that does not parse is dropped, and the next card is read
        byte[] garbled = text.clone();
        garbled[32] = 'X'; // nation code X1
        assertFalse(IdCardParser.feed(garbled, 256));
        assertTrue(IdCardParser.feed(CardPagesTest.idText("李四", "上海市"), 256));
        assertEquals("李四", IdCardParser.name);
    }

    @Test
    public void photoBytesAreCollectedTo1024AndAnOverflowDropsThem() {
        WltImageDecoder.bufferLength = 0;
        byte[] photo = CardPagesTest.photo();
        // 1000 bytes wait; adding 100 would make 1100, over 1024, so the collected bytes are
        // dropped. Then 600 and 424 make exactly 1024 and a bitmap comes back.
        assertNull(WltImageDecoder.decodeChunk(photo, 1000));
        assertNull(WltImageDecoder.decodeChunk(photo, 100));
        assertEquals(0, WltImageDecoder.bufferLength);
        assertNull(WltImageDecoder.decodeChunk(photo, 600));
        Bitmap bitmap = WltImageDecoder.decodeChunk(Arrays.copyOfRange(photo, 600, 1024), 424);
        assertEquals(0, WltImageDecoder.bufferLength);
        // mirrored: the first pixel is the decoded row's last
        assertEquals(photo[101 * 1024 / (102 * 126)], (byte) bitmap.getPixel(0, 0));
    }

    @Test
    public void packetFieldsAreReadByPosition() {
        String packet = StandInReader.packet(22, "10", "0102039000");
        assertEquals("22", PacketParser.getStatusCode(packet));
        assertEquals("10", PacketParser.getTypeCode(packet));
        // The length reads 5 from both forms; strings too short for a field give null, or an empty
        // type code, instead of throwing.
        assertEquals(5, PacketParser.parseLength(packet));
        assertEquals(5, PacketParser.parseLength("AA00000005"));
        assertEquals("9000", PacketParser.getLastFour(packet));
        assertNull(PacketParser.getStatusCode("AA0000"));
        assertEquals("", PacketParser.getTypeCode("AA0000"));
        assertNull(PacketParser.getLastFour("AA"));
    }

    @Test
    public void hexAndBitConversions() {
        // toPaddedHex writes the value low byte first in lowercase, the same form as the length
        // headers the page tests check. HexCodec prints uppercase; HexUtil prints lowercase, only
        // the first count bytes, and null for a count of 0.
        assertEquals("0a000000", HexCodec.toPaddedHex(10, 8));
        assertEquals("1f", HexCodec.toPaddedHex(31, 2));
        assertEquals("00FFA5", HexCodec.bytesToHex(new byte[]{0, -1, (byte) 0xa5}));
        assertArrayEquals(new byte[]{0, -1, (byte) 0xa5}, HexCodec.hexToBytes("00ffA5"));
        assertNull(HexCodec.hexToBytes(""));
        assertEquals("00ffa5", HexUtil.bytesToHex(new byte[]{0, -1, (byte) 0xa5, 1}, 3));
        assertNull(HexUtil.bytesToHex(new byte[]{1}, 0));
        assertArrayEquals(HexCodec.hexToBytes("00FF"), HexUtil.hexToBytes("00ff"));
        assertEquals("张", HexUtil.hexToUtf16String("5f20"));
        assertEquals("FC", BinaryCodec.decodeBits("9F"));
        assertEquals("54", BinaryCodec.decodeBits("0A"));
        assertEquals("0A", BinaryCodec.toHexString(new byte[]{10}));
    }
}
