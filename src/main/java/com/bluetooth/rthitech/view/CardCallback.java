package com.bluetooth.rthitech.view;

/**
 * What ApduSession reports to the ID card page.
 */
public interface CardCallback {

    /** One whole record read from the card, as hex. */
    void onDataReceived(String data);

    void onMessage(String message);

    /** Clears the page. */
    void onReset();

    /** True once the page has closed its session. */
    boolean isClosed();
}
