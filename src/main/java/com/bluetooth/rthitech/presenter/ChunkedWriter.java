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
    private int blockSize, length, status, blockIndex = 0, cardType, cardSubtype, attempt;
    private String uid, header;
    private static String blockDump = "";
    byte[] datas = {};
    byte[] powerOffData = {};

    public ChunkedWriter(DataSource source) {
        view = source;
        link = BleManager.getInstance(this);
    }

    public void resetAndSend() {
        attempt = 0;
        link = BleManager.getInstance(this);
        link.writePowerOn(datas, this);
    }

    @Override
    public void onData(int code, String hex) {
        Log.v("test", hex + code + "---" + blockIndex + "--" + blockSize);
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
                    if (blockSize >= 32) {
                        if (blockIndex == 16) {
                            view.onMessage(blockDump);
                            blockIndex = 0;
                            blockDump = "";
                            break;
                        }
                    } else if (blockSize <= 31) {
                        if (blockIndex == 4) {
                            view.onMessage(blockDump);
                            blockIndex = 0;
                            blockDump = "";
                            break;
                        }

                    }

                    view.onMessage(blockDump);
                    sendCompletion();
                }

                break;
            case 23:
            case 24:
                if (hex.endsWith("9000")) {
                    attempt = 0;
                    view.onMessage("");
                } else {
                    if (PacketParser.getTypeCode(hex).equals("10")) {
                        // send the next chunk
                        attempt++;
                        sendChunk(attempt);
                    } else {
                        attempt = 0;
                        view.onMessage("");
                    }
                }
                break;
            case 25:
                if (hex.endsWith("")) {
                    view.onMessage("");
                } else {
                    if (PacketParser.parseLength(hex) > 20) {
                        link.readValue(this);
                    } else {
                        view.showError(1);
                    }

                }
                break;
            case 71:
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
                } else if (blockSize >= 32) {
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

    public void sendAck() {
        link.writePowerOff(powerOffData, this);
    }

    public void sendChunk(int index) {
        this.header = view.getContent();
        if (header.length() != 32) {
            view.showError(3);
            return;
        }
        blockSize = view.getSector();
        length = view.getBlock();
        status = view.getCardStyle();
        this.header = "" + HexCodec.toPaddedHex(blockSize, 2) + HexCodec.toPaddedHex(length, 2) + header;
        if (status == 9) {
            view.showError(2);
            return;
        }
        if (null == header) {
            view.showError(3);
            return;
        }
        String message = "";
        if (header.length() > 20) {

            int cou = header.length() / 20;
            if (header.length() % 20 != 0) {
                cou += 1;
            }
            // A resend asked for after the last page finds no page left to send.
            if (index >= cou) {
                return;
            }
            if (index == 0) {
                Log.v("test", "1");
                String value = header.substring(index * 20, 20);
                message = "" + HexCodec.toPaddedHex(10, 8) + "" + value;
            } else if (index == --cou) {
                Log.v("test", "2");
                String value = header.substring(index * 20, header.length());
                int cy = (header.length() - 20 * index) / 2;
                message = "" + HexCodec.toPaddedHex(cy, 8) + "" + value;
            } else {
                String value = header.substring(index * 20, (index + 1) * 20);
                message = "" + HexCodec.toPaddedHex(10, 8) + "" + value;
            }

            byte[] dataWearService = HexCodec.hexToBytes(message);
            link.writeCommand(dataWearService, this);

        } else {
            int clength = header.length() / 2;
            message = "" + HexCodec.toPaddedHex(clength, 8) + "" + header;
            Log.v("test", message);
            byte[] dataWearService = HexCodec.hexToBytes(message);
            link.writeCommand(dataWearService, this);
        }

    }


    public void sendHeader() {
        uid = view.getKeyValue();
        cardType = view.getKeyType();
        cardSubtype = view.getKeyValueSector();
        if (uid.length() != MifareFragment.defaultStyle) {
            /*Reject a uid of the wrong length*/
            view.showError(MifareFragment.defaultKeyType);
            return;
        }

        String w = "0" + cardType + HexCodec.toPaddedHex(cardSubtype, 2) + "00" + uid;
        w = "" + HexCodec.toPaddedHex(((w.length() / 2) + 1), 8) + "" + w;
        byte[] bytes = HexCodec.hexToBytes(w);
        link.writeCommand(bytes, this);
    }

    public void sendCompletion() {
        link.readValue(this);
    }



    public void refreshState() {
        int b = view.getSector();
        this.blockSize = b;
        status = view.getKeyType();
        sendBlock(blockIndex);
    }

    public void sendBlock(int index) {
        String xxx = "" + HexCodec.toPaddedHex(4, 8) + "" + HexCodec.toPaddedHex(blockSize, 2) + HexCodec.toPaddedHex(index, 2);
        Log.v("test", xxx);
        link.writeCommand(HexCodec.hexToBytes(xxx), this);
    }
}
