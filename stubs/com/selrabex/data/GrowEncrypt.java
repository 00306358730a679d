// Stand-in for the com.selrabex.data library: decrypts a server payload with the key the server sent at sign-in
// ("decryptKey" when "useEncrypt" is 1). The transform: the payload is the Base64 text of AES/ECB/PKCS5Padding
// ciphertext of the UTF-8 JSON text, with the AES-128 key = the 16-byte MD5 digest of the key's UTF-8 bytes.
// The server stand-in encrypts that way; when a payload is also compressed it encrypts first and compresses the
// resulting Base64 text (the app unpacks first, then decrypts).
package com.selrabex.data;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GrowEncrypt {

	private final String key;

	public GrowEncrypt(String key) {
		this.key = key;
	}

	/** Base64 AES ciphertext to the UTF-8 text it holds. */
	public String decode(String str) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return new String(cipher.doFinal(Base64.decode(str, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
