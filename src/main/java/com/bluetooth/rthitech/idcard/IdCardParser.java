package com.bluetooth.rthitech.idcard;

import com.bluetooth.rthitech.util.HexUtil;

// Collects and parses the raw text block of an ID card
public class IdCardParser {
	public static final String TAG = IdCardParser.class.getSimpleName();
	
	public static String name;
	public static String sex;
	public static int nationIndex;
	public static String birthday;
	public static String address;
	public static String idNumber;
	public static String issuingAuthority;
	public static String validity;

	private static byte[] buffer = new byte[256];
	public static int bufferLength = 0;
	public static boolean complete = false;

	
	/**
	 * Appends bytes until 256 are held and drops anything past that. Then it parses them as 128
	 * UTF-16 characters into the static fields. Returns false only if copying or parsing throws.
	 */
	public static boolean feed(byte[] data, int length){

		try{
			for(int i=0; i<length; i++){
				if(bufferLength < 256) {
					buffer[bufferLength] = data[i];
					bufferLength++;
				}
			}
			
			// an incomplete buffer is still reported as success
			if(buffer == null || bufferLength != 256){
				return true;
			}
		}catch(Exception e){
			return false;
		}

		try{
			String rawInfo = HexUtil.bytesToHex(buffer, bufferLength);
			byte[] bytes = rawInfo.getBytes();			
			byte[] bs = new byte[bytes.length];
			// swap the byte order of every 2-byte character (4 hex digits)
			for(int i =0 ; i<=bytes.length;i++){
				if(i>0&&i%4==0){
					bs[i-4] = bytes[i-2];
					bs[i-3] = bytes[i-1];
					bs[i-2] = bytes[i-4];
					bs[i-1] = bytes[i-3];
				}
			}

			
			String text = HexUtil.hexToUtf16String(new String(bs));
			
			// Offsets are in characters: name 0-14, sex 15, nation 16-17, birthday 18-25, address
			// 26-60, ID number 61-78, issuer 79-93, validity 94-126. A birthday of "19900101"
			// becomes "1990年01月01日".
			name = text.substring(0, 15).trim();
			sex = text.charAt(15)=='1'?"男":"女";
			nationIndex = Integer.parseInt(text.substring(16, 18));
			birthday = text.substring(18,26);
			birthday = birthday.substring(0, 4) + "年" + birthday.substring(4, 6) + "月" + birthday.substring(6, 8) + "日";
			address = text.substring(26, 61).trim();
			idNumber = text.substring(61, 79);
			issuingAuthority = text.substring(79, 94).trim();
			validity = text.substring(94, 127).trim();
			// A 16-character validity such as "2010010120200101" becomes "2010.01.01-2020.01.01".
			// Any other length is kept as read.
			if(validity.length() == 16){
				validity = validity.substring(0, 4) + "." + validity.substring(4, 6) + "." + validity.substring(6, 8) 
						+ "-" + validity.substring(8, 12) + "." + validity.substring(12, 14) + "." + validity.substring(14, 16);
			}
			
			bufferLength = 0;
			complete = true;
			
			return true;
		}catch(Exception e){
			// A block that does not parse is dropped too, so the next card starts on an empty buffer.
			bufferLength = 0;
		}		
		
		return false;
	}	
	
}
