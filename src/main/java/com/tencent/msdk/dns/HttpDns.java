/*
 * Encodes the HTTP DNS request and decodes its answer lines, and checks that answer entries are
 * IPv4 addresses. Encrypt and decrypt share the cipher setup, and each returns null on any failure
 * after logging it, so callers must handle null.
 */
package com.tencent.msdk.dns;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The HTTP DNS protocol's encoding: the domain in the request and the answer line are DES (ECB,
 * PKCS5 padding) encrypted with the first 8 bytes of DNS_KEY, written as lower-case hex.
 */
public class HttpDns {

	public static String encrypt(String text, String key) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : data) {
				// Masking with 0xff and formatting with %02x gives exactly two hex digits per
				// byte. A 5-byte domain pads to one 8-byte block, so it becomes 16 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			Logger.e("encrypt fail, msg:" + e.getMessage());
			return null;
		}
	}

	public static String decrypt(String hex, String key) {
		try {
			// Each pair of characters becomes one byte, and a trailing odd character is ignored.
			// Non-hex characters throw NumberFormatException, which ends in null.
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			Logger.e("decrypt fail, msg:" + e.getMessage());
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// Arrays.copyOf pads a key shorter than 8 bytes and cuts a longer one, so any key length
		// yields the 8-byte DES key.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
		return cipher;
	}

	/**
	 * @return true for a dotted IPv4 address: four numbers from 0 to 255
	 */
	public static boolean isIPValidity(String ip) {
		return ip != null && ip.matches(
				"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}
}
