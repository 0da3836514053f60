package com.bluetooth.rthitech.view;

/**
 * The page that StartTask disconnects for.
 */
public interface StartView {
}
