/*
 * Hashes a string's UTF-8 bytes with the platform's SHA message digest and returns the digest as
 * lowercase hex, two characters per byte.
 */
package com.tormelia.account;

import com.tormelia.common.AppLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAEncrypt {
	/**
	 * SHA加密 返回40位字符串
	 */
	public static String encrypt(String str){
		
		MessageDigest md = null;
		byte[] byteArray = null;
		try {
			md = MessageDigest.getInstance("SHA");
			md.reset();	//重置
			
			md.update(str.getBytes("UTF-8")); //通过字节数组的方式对文字进行编码操作，确保一致性
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			AppLog.error("SHAEncrypt", "SHAEncrypt:NoSuchAlgorithmException \ufffd\ufffd\ufffd\u0739\ufffd\u0335\ufffd\ufffd\u0434\ufffd\ufffd\ufffd   msg:"+e.getMessage());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AppLog.error("SHAEncrypt", "SHAEncrypt:UnsupportedEncodingException \ufffd\ufffd\ufffd\u0739\ufffd\u0335\ufffd\ufffd\u0434\ufffd\ufffd\ufffd   msg:"+e.getMessage());
		}
		
		byteArray = md.digest(); //获取byte字节
		
		StringBuffer sb = new StringBuffer();
		
		for(int i=0; i<byteArray.length; i++){	
			// Masking with 0xFF turns the byte into an unsigned value, and a single-digit result
			// gets a leading zero; for example byte 0x0A gives "0a", so the output is always twice
			// the digest length.
			if(Integer.toHexString(0xFF&byteArray[i]).length()==1){ // 0xFF表示十六进制的255 即二进制位 1111 1111(共八位)
				sb.append("0").append(Integer.toHexString(0xFF&byteArray[i]));
			}else{
				sb.append(Integer.toHexString(0xFF&byteArray[i]));
			}
		}
		return sb.toString();
	}
}
