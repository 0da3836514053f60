package com.bluetooth.rthitech.presenter;

/**
 * Base class of the card transfer sessions.
 */
public class TransferBase {
}
