/*
 * Converts between hex text, bytes and binary digit strings, and uses them in decodeBits to build
 * a new byte from part of another. decodeBits turns hex into bytes, the bytes into a binary
 * string, pads it to eight digits, keeps the last five and appends 100, then turns the result back
 * into upper-case hex. Every helper is static and keeps no state.
 */
package com.bluetooth.rthitech.util;

public class BinaryCodec {

    public static String decodeBits(String payload) {
        String bit =toBinaryString(hexToBytes(payload));
        System.out.println(padToByte(bit) +"--"+bit);
        bit = padToByte(bit);
        // For "A5" the bits are 10100101; substring(3,8) gives 00101, and appending 100 gives
        // 00101100, which is 0x2C and comes back as "2C".
        String newbits = bit.substring(3,8)+"100";
        byte[] newbyte = binaryStringToBytes(newbits);
        return toHexString(newbyte);
    }

    /**
     * Each byte drops its leading zeros and the bytes are joined with commas; an empty array makes
     * the closing substring throw.
     */
    public static String toBinaryString (byte bytes[]){
        StringBuffer buf=new StringBuffer();
        for(int i=0;i<bytes.length;++i){
            buf.append((Long.toString(bytes[i] & 0xff,2)+","));
        }
        return buf.toString().substring(0, buf.length()-1);
    }

    public static String padToByte(String value) {
        String newVal = value;
        if(value.length() !=8) {
            // The bound uses the unchanged value, so exactly 8 minus its length zeros are added in
            // front: "1111" becomes "00001111". A string of 8 or more digits is returned as it is.
            for (int i = 0; i < 8 - value.length(); i++) {
                System.out.println(value.length());
                newVal = "0" + newVal;
            }
        }
        return newVal;
    }
    public static String toHexString(byte bytes[]){
        StringBuffer buf=new StringBuffer();
        for(int i=0;i<bytes.length;++i){
            if((bytes[i] & 0xff) < 0x10)
                buf.append("0");
            buf.append(Long.toString(bytes[i] & 0xff,16));

        }

        return buf.toString().toUpperCase();
    }

    public static byte[] binaryStringToBytes(String str) {
        String[] strarr=str.split(",");
        byte[] value=new byte[strarr.length];
        for(int i=0;i<value.length;++i){
            // Each comma-separated group is read as base 2 and cut to a byte, so "11111111" gives
            // -1.
            value[i]=Long.valueOf(strarr[i],2).byteValue();
        }

        return value;
    }

    /**
     * Expects upper-case digits: any other character gives -1 from indexOf and a wrong byte. A
     * trailing odd character is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        String digital = "0123456789ABCDEF";
        char[] hex2char = hex.toCharArray();
        byte[] bytes =new byte[hex2char.length/2];
        for(int i=0; i<bytes.length;i++){
            int temp =digital.indexOf(hex2char[2*i]) << 4;
            bytes[i] = (byte)(digital.indexOf(hex2char[2*i+1]) | temp);
        }

        return bytes;
    }


}
