/*
 * Sends hex commands to the reader in pages and picks follow-up requests from the replies.
 * sendPacket splits a string into 20-character pages, each prefixed with a header from its byte
 * count and the given head. sendCommand keeps the command in currentCode so that replies 32 and 34
 * can request its later pages through count32 and count34. Replies 37 and 71 build text in
 * accumulated, paged by pageIndex, and pass it to the PbocView with a numeric code once an end
 * marker arrives.
 */
package com.bluetooth.rthitech.presenter;

import android.os.Handler;

import com.bluetooth.rthitech.ble2.BleManager;
import com.bluetooth.rthitech.util.BinaryCodec;
import com.bluetooth.rthitech.util.HexCodec;
import com.bluetooth.rthitech.util.PacketParser;
import com.bluetooth.rthitech.view.PbocView;
import com.bluetooth.rthitech.listener.StatusListener;

/**
 * Controller for building and sending protocol packets
 */
public class PacketSender implements StatusListener {

    private BleManager link;
    private PbocView view;
    private String accumulated = "";
    private String currentCode;
    /**
     * These are the page counters for replies 34 and 32; sendCommand resets both to 0.
     */
    private int count34 = 0;
    private int count32 = 0;
    /**
     * Counts reply-37 pages; it is cleared only by an end marker or by the last branch of the 71
     * handling.
     */
    int pageIndex = 0;
    Handler handler = new Handler();

    public PacketSender(PbocView view) {
        this.view = view;
        link = BleManager.getInstance(this);
    }

    public void reset() {
        count34 = 0;
        count32 = 0;
        link = BleManager.getInstance(this);
        link.writePowerOn(new byte[]{}, this);
    }

    public void sendIndex(int index) {
        // The index is turned into decimal text and joined with the literal, so a small index goes
        // out as a single packet.
        String msg = index + "".replace(" ", "");
        sendPacket(msg, "", 0);
    }

    @Override
    public void onData(int id, String hex) {
        // Integer division makes every id from 40 to 49 return here unhandled.
        if (id / 10 == 4) return;
        switch (id) {
            case 11:
            case 21:
            case 31:
            case 41:
                break;
            case 32:
                // A long reply without the trailing markers leads to another read. Otherwise a
                // matching type code sends the next page of currentCode: the first short reply
                // after sendCommand sends page 1.
                if (PacketParser.parseLength(hex) > 40
                        && !hex.substring(hex.length() - 4, hex.length()).equalsIgnoreCase("")
                        && !hex.endsWith("")) {
                    link.readValue(this);
                } else {
                    if (PacketParser.getTypeCode(hex).equals("")) {
                        count32 ++;
                        sendPacket(currentCode, "", count32);
                    } else {
                        view.postMessage("",33);
                    }
                }
                break;
            case 34:
                // Unlike case 32, no trailing marker is checked here, so any parsed length above
                // 40 triggers another read and posts code 33.
                if (PacketParser.parseLength(hex) > 40) {
                    link.readValue(this);
                    view.postMessage("", 33);
                } else {
                    if (PacketParser.getTypeCode(hex).equals("")) {
                        count34 += 1;
                        sendPacket(currentCode, "", count34);
                    } else {
                        view.postMessage("",33);
                    }
                }
                break;
            case 35:
                if (hex.endsWith("")) {
                    view.postMessage("", 33);
                } else {
                    // Any other reply sends the fixed command built by prepare().
                    prepare();
                }
                break;
            case 36:
                if (PacketParser.parseLength(hex) > 40
                        && !hex.substring(hex.length() - 4, hex.length()).equalsIgnoreCase("")) {
                    link.readValue(this);
                } else {
                    view.postMessage("", id);
                }
                break;
            case 37:
                // pageIndex advances on every 37 reply before any check, so the tenth long page
                // posts nothing and stops reading.
                pageIndex += 1;
                if (hex.endsWith("")) {
                    pageIndex = 0;
                    accumulated = "";
                    view.postMessage("",32);
                }
                if (PacketParser.getLastFour(hex).equals("") || PacketParser.getLastFour(hex).equals("")) {
                    // hand over what was collected and finish
                    pageIndex = 0;
                    view.postMessage(accumulated,32);
                    accumulated = "";
                    view.postMessage("", 33);
                        break;
                }
                // Each long page posts the whole accumulated text so far before the next read.
                if (PacketParser.parseLength(hex) > 40 && pageIndex != 10) {
                        view.postMessage(accumulated, 32);
                        link.readValue(this);

                }
                break;
            case 38:
                if (PacketParser.parseLength(hex) > 40) {
                    link.readValue(this);
                    view.postMessage("", 33);
                } else {
                    view.postMessage("", 33);
                }
                break;
            case 71:
                // The branches are tried in order, so a reply matching an earlier status never
                // reaches a later branch with the same status.
                if (PacketParser.getStatusCode(hex).equals("")) {
                    sendValue(BinaryCodec.decodeBits(hex.substring(hex.indexOf("") + 4, hex.indexOf("") + 6)));
                } else if (PacketParser.getStatusCode(hex).equals("")) {
                    prepareWith(hex.substring(hex.indexOf("") + 2, hex.indexOf("") + 20));
                } else if (PacketParser.getStatusCode(hex).equals("") && hex.substring(hex.length() - 4, hex.length()).equals("")) {
                    sendDone();
                } else if (PacketParser.getStatusCode(hex).equals("") && hex.substring(hex.length() - 4, hex.length()).equals("") && PacketParser.getTypeCode(hex).equals("")) {
                    sendIndex(1);
                } else if (PacketParser.getStatusCode(hex).equals("") && hex.substring(hex.length() - 4, hex.length()).equals("")) {
                    // Appends the reply's formatted timestamp as one line, then requests the page
                    // after pageIndex.
                    accumulated += PacketParser.formatTimestamp(hex) + "\n";
                    sendIndex(pageIndex + 1);
                } else if (PacketParser.getStatusCode(hex).equals("") && hex.substring(hex.length() - 4, hex.length()).equals("")) {
                    view.postMessage("", 37);
                    accumulated = "";
                    pageIndex = 0;
                }
                break;
            default:
                view.postMessage("", 33);
                break;
        }
    }

    @Override
    public void onError(String msg) {
        view.onMessage(msg);
    }

    public void powerOff() {
        link.writePowerOff(new byte[]{}, this);
    }

    public void sendPacket(String packet, String head, int position) {
        // Worked example: a 44-character packet gives 2 full pages plus 1 for the remainder.
        // Position 0 sends characters 0–20 with a header from 10, position 1 sends 20–40, and
        // position 2, the last, sends 40–44 with a header from 2.
        if (packet.length() > 20) {
            ///1.分包
            int count = packet.length() / 20;
            if (packet.length() % 20 != 0) {
                count += 1;
            }
            // A resend asked for after the last page finds no page left to send.
            if (position >= count) {
                return;
            }
            if (position == 0) {
                String message = packet.substring(position * 20, 20);
                // The header comes first, then head, then the page; the byte count covers only the
                // page, not head.
                message = "" + HexCodec.toPaddedHex((message.length() / 2), 8) + "" + head + "" + message;
                link.writeCommand(HexCodec.hexToBytes(message), this);
            } else {
                /*结尾出数据*/
                if (position == --count) {
                    String value = packet.substring(position * 20, packet.length());
                    value = "" + HexCodec.toPaddedHex((value.length() / 2), 8) + "" + head + "" + value;
                    link.writeCommand(HexCodec.hexToBytes(value), this);
                } else {
                    String value = packet.substring(position * 20, (position + 1) * 20);
                    value = "" + HexCodec.toPaddedHex((value.length() / 2), 8) + "" + head + "" + value;
                    link.writeCommand(HexCodec.hexToBytes(value), this);
                }
            }
        } else {
            // A packet of at most 20 characters goes in one write, with 000000 between head and
            // data that the header's byte count does not include.
            String message = "" + HexCodec.toPaddedHex((packet.length() / 2), 8) + "" + head + "000000" + packet;
            link.writeCommand(HexCodec.hexToBytes(message), this);
        }
    }

    /** Sends the command entered on the page; the reader asks for its later pages by count. */
    public void sendCommand(String command) {
        // Spaces are stripped so that page boundaries count hex digits only.
        currentCode = command.replace(" ", "");
        count32 = 0;
        count34 = 0;
        sendPacket(currentCode, "", 0);
    }

    public void sendValue(String value) {
        sendPacket("".replace(" ", ""), "", 0);
    }

    public void prepare() {
        currentCode = "".replace(" ", "");
        sendPacket(currentCode, "", 0);
    }

    public void prepareWith(String code) {
        currentCode = "".replace(" ", "") + code + "";
        sendPacket(currentCode, "", 0);
    }

    public void sendDone() {
        sendPacket("".replace(" ", ""), "", 0);
    }
}
