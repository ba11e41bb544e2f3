/*
 * Produces a Base64 SHA1withRSA signature of a string's UTF-8 bytes, using a private key supplied
 * as Base64-encoded PKCS#8 text.
 */
package com.valvato.wzhouhui.logic.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

	/**
	 * Any failure, such as undecodable Base64, a key that is not PKCS#8 RSA, or a null content, is
	 * printed and returns null. Callers must check for null before using the signature.
	 */
	public static String sign(String content, String privateKey){
		String signature = null;
		
		try{
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
            	Base64Codec.decode(privateKey)); 
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            java.security.Signature sig = java.security.Signature.getInstance("SHA1WithRSA");

            sig.initSign(priKey);
            sig.update(content.getBytes("UTF-8"));

            byte[] signed = sig.sign();

            signature = Base64Codec.encode(signed);
            
		}catch(Exception e){
			e.printStackTrace();
		}

		return signature;
	}
}
