package com.bluetooth.rthitech.view;

/**
 * The PBOC page as PacketSender reports to it.
 */
public interface PbocView {

    /** Shows the text in the home screen's message line. */
    void onMessage(String message);

    /** Hands the text to the page with a what code for its handler. */
    void postMessage(String message, int what);
}
