/*
 * Shared static helpers covering several jobs: a Gson instance that writes dates as epoch
 * milliseconds, and DES encryption under one fixed key, output as lowercase hex or as gzipped
 * Base64. It also holds null-tolerant string comparison and joining, stack-trace capture, and
 * conversion between half-width and full-width characters. encrypt pairs with decrypt and
 * zipEncrypt with decryptUnzip, and the two encodings cannot be mixed. Every cipher helper
 * swallows exceptions and returns null.
 */
package com.renronor.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.renronor.util.base64.Base64;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Util {

	private static final JsonSerializer<Date> DATE_SERIALIZER = new DateSerializer();

	private static final JsonDeserializer<Date> DATE_DESERIALIZER = new DateDeserializer();

	/**
	 * Registering both adapters for Date makes every Date field round-trip as a millisecond number
	 * instead of Gson's default text form.
	 */
	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(
			Date.class, DATE_SERIALIZER).registerTypeAdapter(Date.class,
			DATE_DESERIALIZER).create();

	public final static Gson Gson() {
		return GSON;
	}

	/**
	 * Any failure, including a null input, is caught and gives null.
	 */
	public final static String encrypt(String input) {
		String result = null;
		try {
			byte[] encrypted = encryptDes(input.getBytes("UTF8"),
					"IDS12345".getBytes("UTF8"));
			int size = encrypted.length;
			StringBuffer hex = new StringBuffer(size << 1);
			int i;
			for (i = 0; i < size; i++) {
				int u = encrypted[i];
				// Maps a signed byte into 0..255, so -1 becomes 255 and prints as ff.
				while (u < 0)
					u += (1 << 8);
				// Pads single digits so that every byte takes exactly two characters, so 10 prints
				// as 0a. hexToBytes depends on this fixed width.
				if (u < 16)
					hex.append("0");
				hex.append(Integer.toString(u, 16));
			}
			result = hex.toString();
		} catch (Exception e) {

		}
		return result;
	}

	static private final byte[] encryptDes(byte[] data, byte[] keyByte)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The bare "DES" name leaves mode and padding to the provider's defaults, and decryptDes
		// resolves them the same way.
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(keyByte);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);
		return cipher.doFinal(data);
	}

	/**
	 * Expects the lowercase hex produced by encrypt. Malformed input or a ciphertext from another
	 * key gives null rather than an exception.
	 */
	public final static String decrypt(String input) {
		String result = null;
		try {
			result = new String(decryptDes(hexToBytes(input),
					"IDS12345".getBytes("UTF8")), "UTF8");
		} catch (Exception ex) {

		}
		return result;
	}

	static private final byte[] decryptDes(byte[] data, byte[] keyByte)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(keyByte);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		return cipher.doFinal(data);
	}

	/**
	 * Reads two characters per byte. An odd trailing character is ignored because the length is
	 * halved with truncation.
	 */
	static private final byte[] hexToBytes(String hexStr) {
		byte[] result = null;
		if (hexStr != null) {
			result = new byte[hexStr.length() / 2];
			for (int i = 0; i < result.length; i++) {
				int high = hexStr.charAt(i << 1);
				int low = hexStr.charAt((i << 1) + 1);
				// Digits map by their offset from '0', and lowercase letters by their offset from
				// 'a' plus 10. For "ff", high and low are both 15, giving (15<<4)+15 = 255, which
				// is stored as byte -1.
				if (high >= 'a')
					high = high - 'a' + 10;
				else
					high = high - '0';
				if (low >= 'a')
					low = low - 'a' + 10;
				else
					low = low - '0';
				result[i] = (byte) ((high << 4) + low);
			}
		}
		return result;
	}

	/**
	 * Encrypts first, then gzips the ciphertext, then Base64-encodes the result. decryptUnzip
	 * undoes these steps in reverse order.
	 */
	public final static String zipEncrypt(String input) {
		String result = null;
		try {
			result = Base64
					.encodeBase64String(GzipHelper.gzipCompress(encryptDes(
							input.getBytes("UTF8"), "IDS12345".getBytes("UTF8"))));
		} catch (Exception ex) {

		}
		return result;
	}

	public final static String decryptUnzip(String input) {
		String result = null;
		try {
			// Runs Base64 decode, then gunzip, then DES decrypt. Any exception along the way,
			// including one from a null intermediate result, is caught and gives null.
			result = new String(decryptDes(GzipHelper.gzipDecompress(Base64.decodeBase64(input)),
					"IDS12345".getBytes("UTF8")),"UTF8");
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Null-safe equality: two nulls are equal, and a null never equals a string.
	 */
	public static final boolean StringEquals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * Orders null before every non-null string, so (null, "a") gives -1; otherwise the natural
	 * String order applies.
	 */
	public static final int StringCompare(String str1, String str2) {
		return str1 == null ? (str2 == null ? 0 : -1) : (str2 == null ? 1
				: str1.compareTo(str2));
	}

	public static final int StringCompareIgnoreCase(String str1, String str2) {
		return str1 == null ? (str2 == null ? 0 : -1) : (str2 == null ? 1
				: str1.compareToIgnoreCase(str2));
	}

	public static final boolean StringEqualsIgnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}
	
	/**
	 * Joins the elements with the separator between them, so {"a","b"} with "," gives "a,b". A
	 * null array or separator gives an empty string, and null elements appear as "null".
	 */
	public static final String StringConcat(String[] strs, String seperator){
		String result = "";
		if(strs != null && seperator != null ){
			StringBuilder sb = new StringBuilder();
			for(String tmp : strs){
				sb.append(tmp);
				sb.append(seperator);
			}
			// Removes the separator appended after the last element. An empty array is skipped
			// because it has nothing to trim.
			if(strs.length > 0)
				sb.setLength(sb.length() - seperator.length());
			result = sb.toString();
		}
		return result;
	}
	

	/**
	 * Returns the printStackTrace text as a string, or null if capturing it throws.
	 */
	public final static String getStackTrackString(Exception e){
		String stackTraceString = null;
		try {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			stackTraceString = sw.toString();
		} catch (Exception e1) {
			
		}
		return stackTraceString;
	}
	
	//半角转全角 
	public static  String  ToSBC(String  input) 
    { 
        //半角转全角： 
        char[]  c  =  input.toCharArray(); 
        // Throws on null input. The ASCII space becomes U+3000, and printable ASCII 33..126 shifts
        // up by 65248 into the full-width block, so 'A' (65) becomes 65313. All other characters
        // are kept.
        for  (int  i  =  0;  i  <  c.length;  i++) 
        { 
            if  (c[i]  ==  32) 
            { 
                c[i]  =  (char)  12288; 
                continue; 
            } 
            if  (c[i]  >  32  &&  c[i]  <  127) 
                c[i]  =  (char)  (c[i]  +  65248); 
        } 
        return  new  String(c); 
    } 
	
	/**
	 * Inverse of ToSBC, which also maps U+3001 and U+3002, the ideographic comma and full stop, to
	 * ',' and '.'. Throws on null input.
	 */
	public  static  String  ToDBC(String  input) 
    { 
        char[]  c  =  input.toCharArray(); 
        for  (int  i  =  0;  i  <  c.length;  i++) 
        { 
            if  (c[i]  == 12288) 
            { 
                c[i]  =  (char)  32; 
                continue; 
            } 

            if  (c[i]  ==  12289) 
            { 
                c[i]  =  (char)  44; 
                continue; 
            } 
            if  (c[i]  ==  12290) 
            { 
                c[i]  =  (char)  46; 
                continue; 
            } 

            // Full-width forms 65281..65374 shift down by 65248, so 65313 returns to 'A'. All
            // other characters are kept.
            if (c[i] > 65280 && c[i] < 65375) 
                c[i] = (char) (c[i] - 65248); 
        } 
        return new String(c); 
    } 
}
