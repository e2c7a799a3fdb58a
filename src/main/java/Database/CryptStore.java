/*
 * Turns a string into Base64 text made of a random 16-byte IV followed by the AES/CBC ciphertext,
 * and turns such text back. One instance is shared through getInstance. Its key is built once in
 * the constructor, so any encrypt and decrypt pair agree.
 */
package Database;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved password and security answer (AES, Base64 text) so that the preferences do
 * not hold them in plain text.
 */
public class CryptStore {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static CryptStore instance;
	private final SecretKeySpec key;

	private CryptStore() throws Exception {
		// The key is the first 16 of the 32 SHA-256 bytes of a fixed string, which gives AES with
		// a 128-bit key that is the same on every run.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.CalreZa.NovelReaderOld".getBytes("UTF-8"));
		key = new SecretKeySpec(digest, 0, 16, "AES");
	}

	public static synchronized CryptStore getInstance() throws Exception {
		if (instance == null) {
			instance = new CryptStore();
		}
		return instance;
	}

	public String encrypt(String plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on each call makes equal inputs encrypt to different text. decrypt reads the
		// IV back from the first 16 bytes.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
		// Example: a 5-byte input pads to one 16-byte block, so out is 32 bytes and 44 Base64
		// characters. The empty string also pads to a full block.
		byte[] out = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String stored) throws Exception {
		byte[] in = Base64.decode(stored, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Input shorter than 16 bytes, or a body that is not a whole number of blocks, makes these
		// Cipher calls throw, and the exception reaches the caller.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}
}
