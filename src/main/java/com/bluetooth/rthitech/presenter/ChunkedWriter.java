/*
 * Drives MIFARE block work over the reader link. sendChunk writes one 16-byte block in 10-byte
 * pages, loadKey writes a key for a sector, and readBlock reads a sector block by block. Replies
 * arrive in onData, whose code picks the next page, another read, or text for the DataSource view.
 * chunkIndex and blockIndex carry progress between replies, while blockDump gathers read blocks
 * until the sector is complete. Sector, block and content are read from the view on every send, so
 * they must stay unchanged until an operation ends.
 */
package com.bluetooth.rthitech.presenter;

import android.util.Log;

import com.bluetooth.rthitech.ble2.BleManager;
import com.bluetooth.rthitech.fragment.MifareFragment;
import com.bluetooth.rthitech.util.HexCodec;
import com.bluetooth.rthitech.util.PacketParser;
import com.bluetooth.rthitech.view.DataSource;
import com.bluetooth.rthitech.listener.ErrorListener;
import com.bluetooth.rthitech.listener.ReadListener;
import com.bluetooth.rthitech.listener.ResponseListener;
import com.bluetooth.rthitech.listener.ScanListener;
import com.bluetooth.rthitech.listener.WriteListener;

/**
 * Handler for chunked MIFARE data transmission
 */
public class ChunkedWriter implements ScanListener, WriteListener, ReadListener, ErrorListener, ResponseListener {

    private BleManager link;
    private DataSource view;
    private int sector, block, cardStyle, blockIndex = 0, keyType, keySector, chunkIndex;
    private String key, content;
    /**
     * Static, so partly read block text is shared by every ChunkedWriter instance and survives
     * creating a new one.
     */
    private static String blockDump = "";
    byte[] powerOnData = {};
    byte[] powerOffData = {};

    public ChunkedWriter(DataSource source) {
        view = source;
        link = BleManager.getInstance(this);
    }

    public void powerOn() {
        chunkIndex = 0;
        link = BleManager.getInstance(this);
        link.writePowerOn(powerOnData, this);
    }

    @Override
    public void onData(int code, String hex) {
        Log.v("test", hex + code + "---" + blockIndex + "--" + sector);
        // Integer division returns early for every code from 40 to 49, so those replies are not
        // handled here.
        if (code / 10 == 4) return;
        switch (code) {
            case 11:
            case 31:
            case 41:
                break;
            case 19:
            case 29:
                view.resetMessage(hex);
                break;
            case 21:
                view.onMessage("");
                break;
            case 22:
                if (hex.endsWith("6030")) {
                    view.onMessage("");
                    blockIndex = 0;
                } else if (hex.endsWith("6020")) {
                    view.onMessage("");
                    blockIndex = 0;
                } else {
                    // Sectors 32 and above hold 16 blocks and lower sectors hold 4, as on a MIFARE
                    // Classic 4K card; when blockIndex reaches that count, the dump is shown and
                    // cleared.
                    if (sector >= 32) {
                        if (blockIndex == 16) {
                            view.onMessage(blockDump);
                            blockIndex = 0;
                            blockDump = "";
                            break;
                        }
                    } else if (sector <= 31) {
                        if (blockIndex == 4) {
                            view.onMessage(blockDump);
                            blockIndex = 0;
                            blockDump = "";
                            break;
                        }

                    }

                    // If the sector is not finished, the partial dump is shown and the link is
                    // asked for the next value.
                    view.onMessage(blockDump);
                    sendCompletion();
                }

                break;
            case 23:
            case 24:
                // 9000 is the ISO 7816 success status word, so the chunked write ends and
                // chunkIndex returns to 0 for the next write.
                if (hex.endsWith("9000")) {
                    chunkIndex = 0;
                    view.onMessage("");
                } else {
                    // Only type code 10 advances to the next page; any other code abandons the
                    // write and resets chunkIndex.
                    if (PacketParser.getTypeCode(hex).equals("10")) {
                        // send the next chunk
                        chunkIndex++;
                        sendChunk(chunkIndex);
                    } else {
                        chunkIndex = 0;
                        view.onMessage("");
                    }
                }
                break;
            case 25:
                if (hex.endsWith("")) {
                    view.onMessage("");
                } else {
                    // A parsed length above 20 triggers another readValue; otherwise error 1 is
                    // shown.
                    if (PacketParser.parseLength(hex) > 20) {
                        link.readValue(this);
                    } else {
                        view.showError(1);
                    }

                }
                break;
            case 71:
                // Status 25 identifies the card: last four characters 0069 give card style 1, and
                // anything else gives style 2.
                if (PacketParser.getStatusCode(hex).equals("25") && PacketParser.getLastFour(hex).equals("0069")) {
                    view.onMessage("");
                    view.setCardStyle(1);
                    break;
                } else if (PacketParser.getStatusCode(hex).equals("25")) {
                    view.onMessage("");
                    view.setCardStyle(2);
                    break;
                }
                if (PacketParser.getStatusCode(hex).equals("22")) {
                    // collect the block and ask for the next one
                    blockDump += (blockIndex + 1) + "   " + hex.substring(20, hex.length() - 4) + "\n";
                    blockIndex += 1;
                    sendBlock(blockIndex);
                } else if (sector >= 32) {
                    if (PacketParser.getStatusCode(hex).equals("22")) {
                        blockDump += "block" + blockIndex + "   " + hex + "\n";
                        blockIndex += 1;
                        sendBlock(blockIndex);
                    }

                }

                break;
            default:
                view.onMessage("");
                break;
        }
    }

    @Override
    public void onError(String err) {
        view.onMessage(err);
    }

    public void powerOff() {
        link.writePowerOff(powerOffData, this);
    }

    public void sendChunk(int index) {
        this.content = view.getContent();
        // Content must be exactly 32 hex characters, one 16-byte block, before sector and block
        // are prefixed.
        if (content.length() != 32) {
            view.showError(3);
            return;
        }
        sector = view.getSector();
        block = view.getBlock();
        cardStyle = view.getCardStyle();
        // Once the two-character sector and block fields are prefixed, a valid block is 36
        // characters long and takes the paged branch below.
        this.content = "" + HexCodec.toPaddedHex(sector, 2) + HexCodec.toPaddedHex(block, 2) + content;
        if (cardStyle == 9) {
            view.showError(2);
            return;
        }
        if (null == content) {
            view.showError(3);
            return;
        }
        String message = "";
        if (content.length() > 20) {

            // Worked example: 36 characters give 36/20 = 1, plus 1 for the remainder, so 2 pages.
            // Page 0 carries characters 0–20 with a header from 10; page 1 carries characters
            // 20–36 with a header from (36 − 20) / 2 = 8.
            int count = content.length() / 20;
            if (content.length() % 20 != 0) {
                count += 1;
            }
            // A resend asked for after the last page finds no page left to send.
            if (index >= count) {
                return;
            }
            if (index == 0) {
                Log.v("test", "1");
                String value = content.substring(index * 20, 20);
                message = "" + HexCodec.toPaddedHex(10, 8) + "" + value;
            } else if (index == --count) {
                Log.v("test", "2");
                String value = content.substring(index * 20, content.length());
                int lastLength = (content.length() - 20 * index) / 2;
                message = "" + HexCodec.toPaddedHex(lastLength, 8) + "" + value;
            } else {
                String value = content.substring(index * 20, (index + 1) * 20);
                message = "" + HexCodec.toPaddedHex(10, 8) + "" + value;
            }

            link.writeCommand(HexCodec.hexToBytes(message), this);

        } else {
            int length = content.length() / 2;
            message = "" + HexCodec.toPaddedHex(length, 8) + "" + content;
            Log.v("test", message);
            link.writeCommand(HexCodec.hexToBytes(message), this);
        }

    }


    public void loadKey() {
        key = view.getKeyValue();
        keyType = view.getKeyType();
        keySector = view.getKeyValueSector();
        if (key.length() != MifareFragment.keyLength) {
            /*Reject a key of the wrong length*/
            view.showError(MifareFragment.keyLengthError);
            return;
        }

        // The body is 0, a one-digit key type, the two-character sector, 00 and the key. A key of
        // n characters gives n + 6 body characters and a header built from (n + 6) / 2 + 1.
        String command = "0" + keyType + HexCodec.toPaddedHex(keySector, 2) + "00" + key;
        command = "" + HexCodec.toPaddedHex(((command.length() / 2) + 1), 8) + "" + command;
        link.writeCommand(HexCodec.hexToBytes(command), this);
    }

    public void sendCompletion() {
        link.readValue(this);
    }



    public void readBlock() {
        sector = view.getSector();
        cardStyle = view.getKeyType();
        // Reading starts from the current blockIndex, which only the 22-reply handling sets back
        // to 0.
        sendBlock(blockIndex);
    }

    public void sendBlock(int index) {
        // The header is built from 4, followed by the sector and the block index as two-character
        // fields.
        String command = "" + HexCodec.toPaddedHex(4, 8) + "" + HexCodec.toPaddedHex(sector, 2) + HexCodec.toPaddedHex(index, 2);
        Log.v("test", command);
        link.writeCommand(HexCodec.hexToBytes(command), this);
    }
}
