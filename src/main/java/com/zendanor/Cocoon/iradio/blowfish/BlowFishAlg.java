/*
 * Encrypts or decrypts hex-encoded text with Blowfish in CBC mode without padding. The key, IV and
 * data hex strings are each turned into bytes and zero-padded to a multiple of 8, then run once
 * through a JCE cipher, and the resulting bytes come back as lowercase hex. Decryption returns the
 * padded length, so any trailing zero bytes added on the way in stay in the output.
 */
package com.zendanor.Cocoon.iradio.blowfish;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BlowFishAlg {
	

	private static byte[] runCrypto(boolean encrypt, byte[] ivBytes, byte[] keyBytes,
			byte[] data) throws Exception {
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "Blowfish");
		// NoPadding makes doFinal require input that is a whole number of 8-byte Blowfish blocks,
		// which stringToByte guarantees by padding.
		Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
		if (encrypt) {
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
		}
		return cipher.doFinal(data);

	}
	
	public static String encodeBlowfish(String key, String iv, String data) throws Exception {
		byte[] ret = runCrypto(true, stringToByte(iv), stringToByte(key), stringToByte(data));
		return byteArrayToString(ret);
	}
	
	public static String decodeBlowfish(String key, String iv, String data) throws Exception {
		byte[] ret = runCrypto(false, stringToByte(iv), stringToByte(key), stringToByte(data));
		return byteArrayToString(ret);
	}
	
	/*
	 *	input: k1k2....kn jk = 0~F
	 *	output: k1k2...kn/2 by = Byte.decode( 0x[k_2i] << 4 + Byte.decode(0x[k_2i+1])
	 *	padded with zeros to a multiple of 8 bytes
	 */
	private static byte[] stringToByte(String val) {
		// Two hex digits make one byte, and the count is then rounded up to the next multiple of
		// 8, e.g. "0a0b" gives 2 bytes rounded to 8, with six trailing zeros.
		int size = val.length() / 2;
		int rem = size % 8;
		if( rem > 0)
			size = size + 8 - rem;
		byte retval[] = new byte[size];
		
		int j = 0;
		
		for( int i = 0; i < val.length(); i++) {
			byte tmp = Byte.decode( "0x" + val.charAt(i));
			// The shift overflows the byte on purpose, e.g. 'f' gives 15<<4 = 240, which is stored
			// as -16; adding the low digit 15 gives -1, the bit pattern 0xff.
			tmp = (byte) (tmp << 4 );
			tmp += Byte.decode("0x" + val.charAt(++i) );
			retval[j++] = tmp;
		}
		// fill up zeros
		while( j < retval.length)
			retval[j++] = 0;
		
		return retval;
	}	
	
	private static String byteArrayToString( byte[] in) {
		StringBuilder str = new StringBuilder();
		
		for( int i = 0; i < in.length; i++) {
			// For a byte, %x prints the unsigned value, so -1 becomes "ff"; single digits such as
			// "a" get a leading zero so each byte is always two characters.
			String sTmp = String.format("%x", in[i]);
			if(sTmp.length() == 1) str.append("0");
			str.append(sTmp);
		}
	
		return str.toString();
	}	
	
}
