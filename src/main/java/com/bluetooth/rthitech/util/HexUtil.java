package com.bluetooth.rthitech.util;

import java.io.UnsupportedEncodingException;

public class HexUtil {

    private static byte hexDigitValue(char digit) {
        return (byte) "0123456789ABCDEF".indexOf(digit);
    }

    /**
     * Convert bytes of data to hex format
     *
     * @param data bytes to convert
     * @param size number of leading bytes to convert
     * @return hex string, or null when data is null or size is not positive
     */
    public static String bytesToHex(byte[] data, int size) {
        StringBuilder str = new StringBuilder("");

        if (data == null || size <= 0) {
            return null;
        }

        if (size > data.length) {
            size = data.length;
        }

        for (int i = 0; i < size; i++) {
            String cache = Integer.toHexString(data[i] & 0xFF);
            if (cache.length() < 2) {
                str.append(0);
            }
            str.append(cache);
        }

        return str.toString();
    }

    /**
     * Convert a hex string into bytes
     *
     * @param hex hex string
     * @return byte array, or null when hex is null or empty.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }

        hex = hex.toUpperCase();
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] data = new byte[length];

        for (int i = 0; i < length; i++) {
            data[i] = (byte) (hexDigitValue(hexChars[i * 2 + 1]) | (hexDigitValue(hexChars[i * 2]) << 4));
        }

        return data;
    }


    public static String hexToUtf16String(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0, count = hex.length(); i < count; i += 2) {
            String subStr = hex.substring(i, i + 2);
            b[i / 2] = (byte) Integer.parseInt(subStr, 16);
        }

        String result = "";
        try {
            result = new String(b, "UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.toString();
        }

        return  result;
    }
}
