/*
 * Builds a salt and signature pair for API requests, serialized by Gson as "salt" and "sign", plus
 * static MD5 and Base64 string helpers.
 */
package com.dortalix.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RequestSigner {

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("salt")
	private String salt;
	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("sign")
	private String sign;

	public RequestSigner() {
		// The salt is a decimal string from 0 to 899, e.g. "42". The sign is the MD5 hex of the
		// key text followed by that salt.
		salt = "" + generateSalt();
		sign = md5("YOUR_API_SIGN_KEY" + salt);
	}

	private int generateSalt() {
		SecureRandom r = new SecureRandom();
		return r.nextInt(900);
	}

	public static String md5(String string) {
		MessageDigest md;
		try {
			// Create MD5 Hash
			md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Formatting each byte with %02x gives two lowercase hex digits, so a 16-byte
				// digest becomes 32 characters.
				sb.append(String.format("%02x", digest[i]));
			}
			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the MD5 algorithm is unavailable.
		return null;

	}

	public static String base64Encode(String value) {
		byte[] encodedByte = Base64.encode(value.getBytes(), Base64.DEFAULT);
		return new String(encodedByte);
	}

}
