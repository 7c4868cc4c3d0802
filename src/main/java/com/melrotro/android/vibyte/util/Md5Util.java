/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or an empty string if the MD5
 * algorithm cannot be obtained.
 */
package com.melrotro.android.vibyte.util;

import java.security.MessageDigest;

public class Md5Util {
	public static String md5(String inputContent) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}

		// each char is truncated to its low byte
		char[] source = inputContent.toCharArray();
		byte[] byte_array = new byte[source.length];

		for (int i = 0, l = source.length; i < l; i++) {
			byte_array[i] = (byte) source[i];
		}
		
		byte[] byteDigest = md.digest(byte_array);
		StringBuffer buf = new StringBuffer("");
		int byteDigest_length = byteDigest.length;
		int b_value;
		for (int i = 0; i < byteDigest_length; i++) {
			b_value = byteDigest[i];
			// Adding 256 turns a signed byte into 0 to 255 (e.g. -1 becomes 255, "ff"). Values
			// below 16 get a leading 0 (10 becomes "0a"), so every byte gives two digits and the
			// result has 32 characters.
			if (b_value< 0 ) {
				b_value += 256;
			}
			if (b_value < 16) {
				buf.append( "0" );
			}
			buf.append( Integer.toHexString( b_value ));
		}
		return buf.toString();
	}
}
