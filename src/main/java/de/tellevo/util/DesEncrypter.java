package de.tellevo.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Decrypts the passwords kept encrypted in the settings. A stored value is the Base64 text of the
 * UTF-8 password encrypted with PBEWithMD5AndDES under {@link #PASS_PHRASE}, {@link #SALT} and
 * {@link #ITERATIONS}.
 */
public final class DesEncrypter {

	/** cipher of the stored values */
	private static final String ALGORITHM = "PBEWithMD5AndDES";

	/** pass phrase the key is derived from */
	private static final String PASS_PHRASE = "EEDB settings";

	/** salt of the key derivation, eight bytes as DES needs */
	private static final byte[] SALT = { 0x45, 0x45, 0x44, 0x42, 0x2D, 0x70, 0x77, 0x64 };

	/** rounds of the key derivation */
	private static final int ITERATIONS = 1000;

	private DesEncrypter() {
	}

	/**
	 * @param encrypted Base64 text of an encrypted password, may be null
	 * @return the password, or null if the text is null or not a value encrypted this way
	 */
	public static String decrypt(final String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			// The key is derived again on every call from the pass phrase, salt and iteration
			// count. Changing any of the three makes every stored value undecryptable, so decrypt
			// then returns null.
			final SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(
					new PBEKeySpec(PASS_PHRASE.toCharArray(), SALT, ITERATIONS));
			final Cipher cipher = Cipher.getInstance(ALGORITHM);
			// The parameter spec has to repeat the salt and iteration count used for the key, or
			// decryption fails.
			cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(SALT, ITERATIONS));
			// trim lets whitespace around the stored text pass. Text that is not Base64 throws
			// IllegalArgumentException, caught below.
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
		}
		catch (final GeneralSecurityException e) {
			// A plain, unencrypted value usually ends here, typically through a padding error. The
			// caller gets null, not an exception.
			LOG.logger().debug("Value is not encrypted: " + e.getMessage());
			return null;
		}
		catch (final IllegalArgumentException e) {
			LOG.logger().debug("Value is not Base64: " + e.getMessage());
			return null;
		}
	}
}
