/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns unwrapped Base64 text. The
 * key's UTF-8 bytes are the key, and its first 16 characters are the IV.
 */
package kr.co.almevex.sponge;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// 로그인 파라미터 AES-256 암호화 (32자 키, 키 앞 16바이트 IV, Base64 문자열)
public class AES256Cipher {

	public static String AES_Encode(String str, String key) throws Exception {
		// The key must encode to 16, 24 or 32 bytes, or init throws. A 32-character ASCII key
		// gives AES-256.
		byte[] keyBytes = key.getBytes("UTF-8");
		SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A key shorter than 16 characters makes substring throw before any encryption.
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key.substring(0, 16).getBytes("UTF-8")));
		byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
