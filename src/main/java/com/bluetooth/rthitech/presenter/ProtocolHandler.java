/*
 * Drives a paged request and reply exchange over the shared BLE manager and reports progress to a
 * message sink. Commands are kept in command and written by sendPacket in pages of 20 hex
 * characters. onData looks at each reply's flag, parsed length and type or status code, then asks
 * the link for another read, resends the next page of the current command, sends a follow-up
 * command, or posts a message. The resend counters count13 and count14, the page counter pageIndex
 * and the text gathered in pending carry state from one reply to the next.
 */
package com.bluetooth.rthitech.presenter;

import android.os.Handler;
import android.util.Log;

import com.bluetooth.rthitech.ble2.BleManager;
import com.bluetooth.rthitech.listener.ProgressListener;
import com.bluetooth.rthitech.util.HexCodec;
import com.bluetooth.rthitech.util.PacketParser;
import com.bluetooth.rthitech.view.MessageSink;

public class ProtocolHandler implements ProgressListener {

    private MessageSink listener;

    private BleManager link;

    /**
     * Last command written; the flag 13 and 14 resends page through it.
     */
    private String command;

    /**
     * Collects formatted lines from flag 71 replies; flag 17 handling posts it, and the end
     * branches empty it.
     */
    private String pending = "";

    /**
     * Counts flag 17 replies; the tenth forces a flush, and the flag 71 paging branch requests
     * code pageIndex+1.
     */
    private int pageIndex = 0;

    /**
     * Index of the page to resend after a flag 14 reply; restart and the matching flag 71 branch
     * set it back to zero.
     */
    private  int count14 = 0;

    /**
     * Index of the page to resend after a flag 13 reply, kept apart from count14 so the two resend
     * sequences advance on their own.
     */
    private  int count13 = 0;

    /**
     * A Handler built with no arguments binds to the calling thread's Looper, so this class must
     * be created on a thread that has one, or construction throws.
     */
    Handler handler = new Handler();

    public ProtocolHandler(MessageSink listener) {
        this.listener = listener;
        link = BleManager.getInstance(this);
    }

    public void restart() {
        // With both counters at zero, the first resend after a restart sends page 1.
        count14 = 0;
        count13 = 0;

        // Passes this handler as listener again before the power-on write, so the replies come
        // back to onData.
        this.link = BleManager.getInstance(this);
        link.writePowerOn(new byte[]{}, this);
    }

    public void sendCode(int code){
        //payload, type, paginationIndex
        this.command = "" + code + "".replace(" ", "");
        // Only page 0 goes out here; later pages are sent by the resend branches of onData.
        sendPacket(command, "", 0);
    }

    @Override
    public void onData(int flag, String payload) {
        Log.v("", flag + "" + payload);

        // Flags 40-49 are ignored
        if(flag/10 == 4) {
            return;
        }
        switch (flag){
            case 11:
            case 21:
            case 31:
            case 41:
                break;
            case 13:
                // A parsed length above 40 means more data follows, so another read is requested
                // and type 13 is posted; otherwise the type code decides between resending the
                // next page of command and posting type 13.
                if(PacketParser.parseLength(payload) > 40){
                    link.readValue(this);
                    this.listener.postMessage("", 13);
                }else {
                    if(PacketParser.getTypeCode(payload).equals("")){
                        count13++;
                        // count13 goes up first, so the first resend is page 1, not page 0;
                        // sendPacket does nothing for an index past the last page.
                        sendPacket(command,"", count13);
                    }else {
                        this.listener.postMessage("", 13);
                    }
                }
                break;
            case 14:
                // Same steps as flag 13, but paging with count14.
                if(PacketParser.parseLength(payload) > 40){
                    link.readValue(this);
                    this.listener.postMessage("", 13);
                }else{
                    if(PacketParser.getTypeCode(payload).equals("")){
                        count14++;
                        sendPacket(command,"", count14);
                    }else {
                        this.listener.postMessage("",  13);
                    }
                }
                break;
            case 15:
                if(!payload.endsWith("" ) && !payload.endsWith("")){
                    this.listener.postMessage("",  13);
                    sendReset();
                }else {
                    this.listener.postMessage("",  13);
                }
                break;

            case 16:
                if(PacketParser.parseLength(payload) > 40){
                    link.readValue(this);
                    this.listener.postMessage("", 13);
                }else{
                    this.listener.postMessage("", 13);
                }
                break;

            case 17:
                // It goes up before any test, so the tenth flag 17 reply in a row reaches the
                // flush branch below unless an earlier branch has set it back to zero.
                pageIndex++;
                if(PacketParser.parseLength(payload) == 0 && (payload.endsWith("") || payload.endsWith(""))) {
                    pageIndex = 0;
                    this.listener.postMessage("", flag);
                } else if(PacketParser.parseLength(payload) > 40 && pageIndex != 10){
                    link.readValue(this);
                    this.listener.postMessage(pending, flag);
                    if(payload.endsWith("")) {
                        pageIndex=0;
                        pending = "";
                        this.listener.postMessage("", 13);
                    }
                } else if(pageIndex == 10) {
                    // After ten pages, pending is posted under flag 17 and then type 13, and both
                    // the counter and pending are cleared.
                    pageIndex=0;
                    this.listener.postMessage(pending, flag);
                    this.listener.postMessage("", 13);
                    pending = "";
                }
                break;

            case 71:
                // Each test needs a payload of at least 14 characters, since getStatusCode returns
                // null below that length and the four-character tail needs at least 4.
                if(PacketParser.getStatusCode(payload).equals("") && payload.substring(payload.length() - 4, payload.length()).equals("")) {
                    // Setting count13 to zero makes page resends for the new command start again
                    // at page 1.
                    count13 = 0;
                    sendPayload(payload.substring(payload.indexOf("") + 2, payload.indexOf("") + 20));

                } else if(PacketParser.getStatusCode(payload).equals("") && payload.substring(payload.length() - 4, payload.length()).equals("")) {
                    // Setting count14 to zero makes status query resends start again at page 1.
                    count14 = 0;
                    sendStatusQuery();
                } else if(PacketParser.getStatusCode(payload).equals("") && payload.substring(payload.length() - 4, payload.length()).equals("")) {
                    sendCode(1);

                } else if(PacketParser.getStatusCode(payload).equals("") && payload.endsWith("")) {
                    // Adds one formatted line, which needs a payload of at least 104 characters,
                    // then requests code pageIndex+1.
                    pending += PacketParser.formatTimestamp(payload) + "\n";
                    sendCode(pageIndex+1);
                } else if(PacketParser.getStatusCode(payload).equals("") && payload.endsWith("")) {

                    pageIndex=0;
                    pending = "";
                    this.listener.postMessage("", 17);
                    this.listener.postMessage("", 13);
                }
                break;
            default:
                this.listener.postMessage("",  13);
        }
    }

    @Override
    public void onError(String err) {
        // Errors go to the sink's onMessage unchanged, not through postMessage.
        this.listener.onMessage(err);
    }


    /**
     * Writes the payload as hex; payloads longer than 20 characters are sent in 20-character pages.
     *
     * @param payload hex payload
     * @param type packet type placed after the length
     * @param paginationIndex index of the page to send
     */
    public void sendPacket(String payload, String type, int paginationIndex) {
        byte[] cmd;

        if(payload.length() > 20) {

            // The page count rounds up: a 45-character payload gives 45/20 = 2, plus 1 for the 5
            // left over, so 3 pages covering characters 0-19, 20-39 and 40-44.
            int count = payload.length()/20;

            if (payload.length() % 20 != 0) {
                count++;
            }
            // A resend asked for after the last page finds no page left to send.
            if (paginationIndex >= count) {
                return;
            }

            if (paginationIndex == 0) {
                String value = payload.substring(paginationIndex * 20, 20);
                // The header holds the page's byte count at two hex digits per byte: a
                // 20-character page is 10 bytes, and toPaddedHex turns 10 into "0a" and pads it on
                // the right to "0a000000".
                String packetLength = HexCodec.toPaddedHex(value.length() / 2, 8);
                cmd = HexCodec.hexToBytes(packetLength + type + value);
            } else if(paginationIndex == count -1){
                // The last page runs to the end of payload, so it can be shorter than 20
                // characters.
                String value = payload.substring(paginationIndex * 20, payload.length());
                String packetLength = HexCodec.toPaddedHex(value.length() / 2, 8);
                cmd = HexCodec.hexToBytes( packetLength + type + value);
            }else {
                String value = payload.substring(paginationIndex * 20, (paginationIndex + 1) * 20);
                String packetLength = HexCodec.toPaddedHex(value.length() / 2, 8);
                cmd = HexCodec.hexToBytes( packetLength + type + value);
            }

            this.link.writeCommand(cmd, this);
        }else{
            // A payload of 20 characters or fewer goes out as one packet with six zero digits
            // between type and payload; the header counts only the payload's bytes.
            String packetLength = HexCodec.toPaddedHex(payload.length()/2, 8);
            cmd = HexCodec.hexToBytes("" + packetLength + type + "000000" + payload);
            this.link.writeCommand(cmd, this);
        }
    }

    public void powerOff() {
        link.writePowerOff(new byte[]{}, this);
    }


    public void sendPayload(String payload) {
        // This replaces command, so later flag 13 and 14 resends page through this payload.
        this.command = "".replace(" ", "") + payload +"";
        sendPacket(this.command, "", 0);
    }

    public void sendStatusQuery() {
        this.command = "".replace(" ", "");
        sendPacket(this.command, "", 0);
    }

    public void sendReset() {
        this.command = "".replace(" ", "");
        sendPacket(this.command, "", 0);
    }
}
