/*
 * Encrypts bytes with an RSA private key decoded from PKCS#8 bytes under PKCS#1 padding, so the
 * matching public key can undo it. Input longer than the key size minus eleven bytes makes doFinal
 * throw.
 */
package com.fenrotra;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACoder {

	/**
	 * 私钥加密
	 * @param data 待加密数据
	 * @param key  私钥（PKCS#8 编码）
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptByPrivateKey(byte[] data, byte[] key) throws Exception {
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		return cipher.doFinal(data);
	}
}
