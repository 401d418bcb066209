/*
 * Encrypts a UTF-8 string with DES in CBC mode and returns the ciphertext as Base64 text with no
 * line breaks.
 */
package com.evbevan.lightapp.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密: DES/CBC/PKCS5Padding, 向量与密钥相同, 结果为 Base64
 */
public class EncryptDES {

	public static String encrypt(String encryptString, String encryptKey) throws Exception {
		byte[] keyBytes = encryptKey.getBytes("UTF-8");
		// DESKeySpec reads the first 8 key bytes and throws InvalidKeyException if fewer than 8
		// are given, so the key must encode to at least 8 UTF-8 bytes.
		DESKeySpec keySpec = new DESKeySpec(keyBytes);
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		IvParameterSpec iv = new IvParameterSpec(keyBytes, 0, 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		// PKCS5 padding rounds the output up to the next multiple of 8 bytes before Base64: a
		// 5-byte input gives 8 bytes, and an 8-byte input gives 16.
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
		return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
	}
}
