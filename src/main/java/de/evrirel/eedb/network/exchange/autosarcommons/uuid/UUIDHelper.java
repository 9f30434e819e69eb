/*
 * Static helpers that render numbers or strings as fixed-width lowercase hex fields for UUID
 * parts.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.uuid;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UUIDHelper {
	public UUIDHelper(UuidData uuidData) {

	}

	/**
	 * Keeps the first chars characters of a longer text and left-pads a shorter one with zeros.
	 * For example, ("ab", 4) gives 00ab and ("abcdef", 4) gives abcd.
	 */
	public static String fillString(String text, int chars) {
		String localText = text;

		// truncate if too long
		int length = text.length();
		if (length > chars) {
			localText = localText.substring(0, chars);
			length = localText.length();
		}

		// add zeroes to the beginning
		char[] padding = new char[chars - length];
		for (int j = 0; j < padding.length; j++) {
			padding[j] = '0';
		}

		return new String(padding) + localText;
	}

	public static String toHexString(BigInteger number, int chars) {
		// Only the low 64 bits of the number count, through longValue, before padding or
		// truncating.
		return fillString(Long.toHexString(number.longValue()), chars);
	}

	public static String toHexString(int number, int chars) {
		return fillString(Integer.toHexString(number), chars);
	}

	/**
	 * Hashes the text's default-charset bytes with SHA-1 and returns the first chars/2 digest
	 * bytes as two hex digits each. chars must be even, and it can be at most 40 because a SHA-1
	 * digest has 20 bytes.
	 */
	public static String toHexString(String name, int chars) {
		if (chars % 2 != 0) {
			throw new IllegalArgumentException("Only even number of characters allowed.");
		}

		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("SHA1").digest(name.getBytes());
		} catch (NoSuchAlgorithmException e) {
			digest = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };
			e.printStackTrace();
		}

		StringBuilder result = new StringBuilder();
		for (int i = 0; i < chars / 2; ++i) {
			// Adding 0x100 and dropping the first digit keeps a leading zero. For example, byte
			// 0x0a becomes 10a and then 0a.
			result.append(Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1));
		}

		return result.toString();
	}

}
