package com.alravio.xxztc.android.parents.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密工具：服务器下发的短信验证码是加密的
 */
public class AESUtils {

	/**
	 * 解密服务器返回的验证码
	 * 
	 * 算法 AES/ECB/PKCS5Padding，密钥为key的UTF-8字节（必须是16、24或32字节），
	 * 密文data为Base64文本，解密结果按UTF-8转成字符串。
	 * 
	 * @param data Base64编码的密文
	 * @param key 密钥
	 * @return 明文验证码
	 * @throws Exception 密钥长度不对、密文不是合法的Base64或解密失败时抛出
	 */
	public static String aesDecrypt(String data, String key) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		byte[] encrypted = Base64.decode(data, Base64.NO_WRAP);
		byte[] plain = cipher.doFinal(encrypted);
		return new String(plain, "UTF-8");
	}
}
