package com.zkteco.android.IDReader;

/**
 * Stand-in for the ID card photo decoder SDK (not served by any registry). It does not decode
 * the card's compressed photo format: it turns each of the 1024 photo bytes it is given into the
 * grey level of a band of pixels, so that the photo shown follows the card's data.
 */
public class WLTService {

    /** The photo's size on an ID card. */
    public static final int WIDTH = 102, HEIGHT = 126;

    /** Bytes of the decoded picture: three colour bytes a pixel. */
    public static int c = WIDTH * HEIGHT * 3;

    /** Fills bmp from wlt; returns 1 on success, 0 when either buffer is too short. */
    public static int wlt2Bmp(byte[] wlt, byte[] bmp) {
        if (wlt == null || wlt.length < 1024 || bmp == null || bmp.length < c) {
            return 0;
        }
        int pixels = WIDTH * HEIGHT;
        for (int i = 0; i < pixels; i++) {
            byte grey = wlt[(int) ((long) i * 1024 / pixels)];
            bmp[i * 3] = grey;
            bmp[i * 3 + 1] = grey;
            bmp[i * 3 + 2] = grey;
        }
        return 1;
    }
}
