package com.bluetooth.rthitech.util;

public class HexCodec {
    /**
     * Returns the value of an upper-case hex digit.
     *
     * @param digit hex digit.
     * @return value of the digit, or -1 when it is not an upper-case hex digit.
     */
    public static byte hexDigitValue(char digit) {
        return (byte) "0123456789ABCDEF".indexOf(digit);
    }

    public static String toPaddedHex(int number, int length) {
        String base = Integer.toHexString(number);

        if (base.length() == 1) {
            base = "0" + base;
        }

        for (int i = base.length(); i < length; i++) {
            base = base + "0";
        }

        return base;
    }

    /**
     * Convert a set of bytes to an upper-case hex string.
     *
     * @param buf bytes to convert
     * @return Hex string
     */
    public static String bytesToHex(byte[] buf) {
        String cache = "";
        int t;
        for(int i=0; i < buf.length; i++) {
            t = buf[i] & 0xFF;
            String hex = Integer.toHexString(t);
            if (hex.length() == 1) {
                cache += "0" + hex;
            } else {
                cache += hex;
            }
        }

        return cache.toUpperCase();
    }

    /**
     * Convert a set of hexadecimal string into byte according to byte length.
     *
     * @param hex hexadecimal string
     * @return set of bytes, one for every pair of hex.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        int len = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] dat = new byte[len];
        for (int i = 0; i < len; i++) {
            dat[i] = (byte)(hexDigitValue(hexChars[i * 2 + 1]) | (hexDigitValue(hexChars[i * 2]) << 4));
        }
        return dat;
    }

}
