package com.bluetooth.rthitech.view;

/**
 * The Mifare page as ChunkedWriter reads and reports to it.
 */
public interface DataSource {

    void onMessage(String message);

    /** Clears the home screen's message line. */
    void resetMessage(String message);

    /** 1 selects the s70 sector lists, 2 the s50 ones. */
    void setCardStyle(int style);

    void showError(int code);

    /** The block content to write: 32 hex characters. */
    String getContent();

    int getSector();

    int getBlock();

    int getCardStyle();

    /** The key: 12 hex characters. */
    String getKeyValue();

    /** 1 for key A, 2 for key B. */
    int getKeyType();

    int getKeyValueSector();
}
