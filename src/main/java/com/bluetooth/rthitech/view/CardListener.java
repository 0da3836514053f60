package com.bluetooth.rthitech.view;

import android.support.v4.app.Fragment;

/**
 * The host of the pages: the home screen.
 */
public interface CardListener {

    /** Shows the device scan page. */
    void searchDevice();

    /** Shows the given page in the page area. */
    void showFragment(Fragment fragment);

    void setPageVisible(boolean visible);

    /** Shows the text in the home screen's message line. */
    void onMessage(String message);

    /** The reader is connected. */
    void connect();

    void setReady(boolean ready);
}
