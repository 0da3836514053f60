package com.bluetooth.rthitech;

import com.facebook.soloader.SoLoader;

/** Robolectric takes this in place of ReaderApplication: SoLoader has no native libraries here. */
public class TestReaderApplication extends ReaderApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
