/*
 * Builds an ID photo Bitmap from 1024 bytes collected in a static buffer that every call shares.
 * Once the buffer is full, the count resets, WLTService.wlt2Bmp converts it, and the Bitmap from
 * a_2.a is mirrored by flipHorizontal. Otherwise, or on any failure, the result is null.
 */
package com.bluetooth.rthitech.idcard;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bluetooth.rthitech.util.HexUtil;
import com.zkteco.android.IDReader.WLTService;
import com.zkteco.android.IDReader.a_2;

public class WltImageDecoder {
	public static final String TAG = WltImageDecoder.class.getSimpleName();

	private static byte[] buffer = new byte[1024];
	public static int bufferLength = 0;
	public static boolean complete = false;
	
	public static Bitmap flipHorizontal(Bitmap bmp){
		int width = bmp.getWidth();  
        int height = bmp.getHeight();  
        Matrix matrix = new Matrix();  
        // mirror horizontally
        matrix.postScale(-1, 1);        
        return Bitmap.createBitmap(bmp, 0, 0, width,height, matrix, true);
	}
	
	public static Bitmap decodeChunk(byte[] chunk, int length){
		// Partial data plus a chunk that would pass 1024 discards everything. With 512 bytes
		// buffered and length 1024, the total of 1536 exceeds 1024, so the buffer resets and null
		// is returned.
		if(bufferLength > 0 && bufferLength + length > 1024){
			bufferLength = 0;
			return null;
		}
		
		Bitmap bmpImage = null;
		
		for(int i=0; i<length; i++){
			if(bufferLength < 1024) {
				buffer[bufferLength] = chunk[i];
				bufferLength++;
			}
		}		
		
		if(buffer != null && bufferLength == 1024) {
			byte[] bmpBytes = new byte[WLTService.c];
			HexUtil.bytesToHex(buffer, 16);
			
			try{
				bufferLength = 0;
				complete = true;
				if( 1 == WLTService.wlt2Bmp(buffer, bmpBytes)) {
					bmpImage = a_2.a(bmpBytes);
					bmpImage = flipHorizontal(bmpImage);
				}	
			}catch(Exception e)
			{

			}
			
		}
		
		return bmpImage;
	}
}
