package com.bluetooth.rthitech.view;

/**
 * The QPBOC page as ProtocolHandler reports to it.
 */
public interface MessageSink {

    /** Shows the text in the home screen's message line. */
    void onMessage(String message);

    /** Hands the text to the page with a what code for its handler. */
    void postMessage(String message, int what);
}
