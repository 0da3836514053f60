/*
 * Reads fields from a hex reply string at fixed character offsets: the length at 2-9, the status
 * code at 12-13, the type code at 18-19 and the last four characters. formatTimestamp joins the
 * groups at 20-31 and 38-43 with separators and adds text decoded from 64-103. Short input gives
 * null from the status and tail getters and an empty string from getTypeCode, while parseLength
 * and formatTimestamp throw.
 */
package com.bluetooth.rthitech.util;

import java.io.UnsupportedEncodingException;

public class PacketParser {

    public static String getStatusCode(String payload) {
        return payload.length() >= 14 ? payload.substring(12, 14) : null;
    }

    public static String getLastFour(String payload) {
        return payload.length() < 4 ? null : payload.substring(payload.length() -4, payload.length());
    }


    /**
     * Parse packet length from string payload
     * @param payload payload
     * @return length as a integer
     */
    public static int parseLength(String payload) {

        // Reads characters 2-9 as one hex number, so "00000030" gives 48, which is above the limit
        // of 40 that ProtocolHandler tests; a payload shorter than 10 characters makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(payload.length() >= 10 ?payload.substring(2, 10):"",16);
    }

    public static String getTypeCode(String payload) {
        return payload.length() >= 20 ? payload.substring(18, 20) : "";
    }

    public static String formatTimestamp(String payload) {
        // Needs at least 104 characters, or a substring call throws.
        String date =  payload.substring(20, 22) + "/";

        date += payload.substring(22, 24) + "/";
        date += payload.substring(24, 26) + "/ ";
        date += payload.substring(26, 28) + ":";
        date += payload.substring(28, 30) + ":";
        date += payload.substring(30, 32) + "  ";
        date += payload.substring(38, 42) + ".";
        date += payload.substring(42, 44) + " ";
        // The 40 hex characters give ten decoded pairs.
        date += hexToText(payload.substring(64, 104));

        return date;
    }

    public static String hexToText(String hex) {
        byte pair[] = new byte[2];
        String code = "";
        // Four hex digits make one two-byte pair, so the length must be a multiple of 4 or the
        // substring throws; a pair that fails to decode is printed and left out.
        for(int i=0;i<hex.length();i+=4) {
            pair[0]=(byte) Integer.parseInt(hex.substring(i, i+2), 16);
            pair[1]=(byte) Integer.parseInt(hex.substring(i+2, i+4), 16);
            try {
                code+=new String(pair,"");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return code;
    }

}
