/*
 * Checks a purchase's JSON against its store signature using the app's built-in RSA public key.
 */
package com.telletor.android.common.billing;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 購入データの署名を検証する.
 */
public class BillingSecurity {
	/**
	 * ストアの署名(SHA1withRSA)をアプリの公開鍵で検証する. 鍵が読めない場合も含め、失敗はfalse.
	 */
	public static boolean verifyPurchase(String json, String signature) {
		try {
			// The key is Base64 text in X.509 form; a malformed key throws and ends in the catch
			// below.
			byte[] keyBytes = Base64.decode(BillingConfig.PUBLIC_KEY, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(json.getBytes());
			// The signature arrives Base64-encoded and is decoded before the check.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			BillingConfig.debugLog("verify failure:" + e);
			return false;
		}
	}
}
