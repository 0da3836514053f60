/*
 * Runs a card exchange as a state machine over reader replies. start() clears the counters and
 * collected text, fetches the shared BleManager and writes power-on; each reply then reaches
 * onData with an id that picks the next command. retries, readCount and the StringBuilder carry
 * state between replies. Every send method uses cardLink, which only start() assigns, so start()
 * must run before any of them.
 */
package com.bluetooth.rthitech.presenter;

import android.os.Handler;

import com.bluetooth.rthitech.ble2.BleManager;
import com.bluetooth.rthitech.util.HexCodec;
import com.bluetooth.rthitech.util.PacketParser;
import com.bluetooth.rthitech.view.CardCallback;
import com.bluetooth.rthitech.listener.NotifyListener;

/**
 * Card session driven by the replies coming back over the reader link.
 */
public class ApduSession extends TransferBase implements NotifyListener {

    private BleManager cardLink;
    private int retries = 0;
    private CardCallback listener;
    private byte[] powerOnData = {};
    private boolean isSet;
    private StringBuilder builder;
    private int readCount = 0;
    /**
     * Created in the initializer with the no-argument Handler constructor, so the session must be
     * built on a thread that has a Looper; the delayed resend in case 46 runs on that thread.
     */
    Handler handler;

    {
        handler = new Handler();
        builder = new StringBuilder();
    }

    public ApduSession(CardCallback listener) {
        this.listener = listener;
        retries = 0;
    }

    public void sendStart() {
        cardLink.writeCommand(HexCodec.hexToBytes(""), this);
    }

    @Override
    public void onData(int id, String hex) {
        System.out.println(readCount + "idOrder----num" + retries);
        if (listener.isClosed()) {
            listener.onReset();
            return;
        }
        switch (id) {
            case 41:
                if (!listener.isClosed()) {
                    // A 41 reply restarts the whole session: counters and collected text are
                    // cleared and power-on is written again.
                    start(true);
                }
                break;
            case 42:
                // Any type code other than 00 counts one more page and asks the link to read the
                // next value; 00 changes nothing and sends nothing.
                if (!PacketParser.getTypeCode(hex).equals("00")) {
                    readCount++;
                    requestNext();
                    listener.onMessage("" + readCount + "....");
                }
                break;
            case 43:
                // Case 43 never increments retries itself; only the branch in case 44 that resends
                // adds one. After three such resends, the next 43 reply zeroes the counter and
                // powers the card on again.
                if (retries == 3) {
                    retries = 0;
                    start(true);
                    listener.onDataReceived("选卡失败进行上电操作...");
                } else {
                    // Status is taken from hex characters 34 to 40, so a reply shorter than 40
                    // characters throws StringIndexOutOfBoundsException here.
                    if (hex.substring(34, 40).equals("")) {
                        retries = 0;
                        sendConfirm();
                        listener.onMessage("");
                    } else if (hex.substring(34, 36).equals("81")) {
                        sendStart();
                        listener.onMessage("" + retries + "...");
                    }
                }

                break;
            case 44:

                if (hex.endsWith("")) {

                    listener.onMessage("");
                }

                if (hex.substring(34, 40).equals("")) {
                    retries = 0;
                    sendStart();
                    listener.onMessage("");
                }
                if (hex.substring(34, 40).equals("")) {
                    sendNext();
                    retries++;
                    listener.onMessage("" + retries + "...");
                }

                if (hex.endsWith("")) {
                    sendNext();

                }

                if (hex.endsWith("")) {
                    sendNext();
                }
                break;
            case 45:
                if (!isSet) {
                    break;
                }
                if (hex.endsWith("")) {
                    sendNext();
                    break;
                }
                sendNext();
                break;
            case 46:
                if (hex.substring(20, 40).equals("")) {
                    // Characters 20 to 40 decide between closing the exchange and a resend; the
                    // resend waits 100 ms while onReset is reported at once.
                    sendEnd();
                } else {
                    // resend shortly and report the end of the session
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendNext();
                        }
                    }, 100);
                    listener.onReset();
                }

                break;
            case 71:
                if ((PacketParser.getStatusCode(hex).equals("42") && PacketParser.getTypeCode(hex).equals("03"))
                        || PacketParser.getTypeCode(hex).equals("01")
                        ) {
                    // Payload starts after the 20-character header; a 28-character reply adds its
                    // last 8 characters before the next read is requested.
                    builder.append(hex.substring(20, hex.length()));
                    sendRead();
                } else if (PacketParser.getStatusCode(hex).equals("42") && PacketParser.getTypeCode(hex).equals("02")) {
                    // last part: hand over everything collected
                    builder.append(hex.substring(20, hex.length()));
                    listener.onDataReceived(builder.toString());
                    // The builder and read counter are cleared only after the full text has been
                    // handed over, so the next exchange starts empty.
                    builder.setLength(0);
                    readCount = 0;
                    listener.onMessage("");
                    sendEnd();
                } else if (PacketParser.getStatusCode(hex).equals("41") && PacketParser.getTypeCode(hex).equals("00")) {
                    listener.onReset();
                }
                break;
        }
    }

    @Override
    public void onError(String msg) {
        listener.onMessage(msg);
    }


    public void start(boolean isSet) {
        this.isSet = isSet;
        readCount = 0;
        retries = 0;
        if (builder.length() != 0) {
            builder.setLength(0);
        }

        cardLink = BleManager.getInstance(this);
        // The link is fetched again on every start with this session passed in; power-on is the
        // first command of each exchange.
        cardLink.writePowerOn(powerOnData, this);
    }

    public void sendRead() {
        cardLink.writeCommand(HexCodec.hexToBytes(""), this);
    }

    public void sendNext() {
        cardLink.writeCommand(HexCodec.hexToBytes(""), this);
    }

    public void sendConfirm() {
        cardLink.writeCommand(HexCodec.hexToBytes(""), this);
    }

    public void requestNext() {
        cardLink.readValue(this);
    }

    public void powerOff() {
        byte[] powerOffData = {};
        // The null check lets powerOff run before any start(), in which case nothing is sent.
        if (cardLink != null) {
            cardLink.writePowerOff(powerOffData, this);
        }

    }

    public void sendEnd() {
        cardLink.writeCommand(HexCodec.hexToBytes(""), this);
    }
}
