package com.zkteco.android.IDReader;

import android.graphics.Bitmap;

/**
 * Stand-in for the photo SDK's bitmap maker: builds the photo from the three colour bytes a
 * pixel that WLTService.wlt2Bmp wrote.
 */
public class a_2 {

    public static Bitmap a(byte[] bmp) {
        int[] colors = new int[WLTService.WIDTH * WLTService.HEIGHT];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xFF000000 | (bmp[i * 3] & 0xFF) << 16 | (bmp[i * 3 + 1] & 0xFF) << 8 | (bmp[i * 3 + 2] & 0xFF);
        }
        return Bitmap.createBitmap(colors, WLTService.WIDTH, WLTService.HEIGHT, Bitmap.Config.ARGB_8888);
    }
}
