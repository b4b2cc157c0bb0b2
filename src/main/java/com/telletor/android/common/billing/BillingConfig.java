/*
 * Holds billing constants and helpers: a network check made before any post, and a salted SHA-256
 * hash of a request URL's path that BillingHttpPostBase sends in the X-CSUM header.
 */
package com.telletor.android.common.billing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 課金設定クラス.
 *
 */
public class BillingConfig {
	public final static int REQUEST_CODE = 1234;
	public static final String CHECK_PURCHASE_BASEURL = System.getProperty("billing.check_purchase_url", "https://purchase-api.studio.example/purchase/do");
	public final static String RESPONSE_SUCCESS = "SUCCESS";
	public final static String SALT = "YOUR_SALT";
	public final static String PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public final static String PACKAGE_NAME = "com.example.game";

	public static void debugLog(String msg) {
	}

	/**
	 * インターネット接続が成立しているかどうかを判定
	 */
	public static boolean isConnected(Context ctx) {
		ConnectivityManager mgr = (ConnectivityManager) ctx.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		// No active network, where the info is null, counts as disconnected.
		return info == null ? false : info.isConnected();
	}

	/**
	 * URLからHASHを計算する.
	 * 
	 * @param sUrlFull
	 *            HASHで使用予定のURL
	 * @return HASH文字列
	 * @throws NoSuchAlgorithmException
	 * @throws MalformedURLException
	 */
	public static String makeHash(String sUrlFull) throws NoSuchAlgorithmException, MalformedURLException {
		String sUrl = sUrlFull.replaceAll("http.?://.+?/", "/");
		sUrl = sUrl + SALT;
		return makePlainHash(sUrl);
	}

	private static String makePlainHash(String sVal) throws NoSuchAlgorithmException, MalformedURLException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		digest.update(sVal.getBytes());
		byte[] byteBuf = digest.digest();
		StringBuilder stringBuf = new StringBuilder();
		for (int i = 0; i < byteBuf.length; ++i) {
			// Each byte yields two lowercase hex digits, high nibble first; the mask drops sign
			// extension, so byte 0xFF gives "f" then "f", and the 32-byte digest becomes 64
			// characters.
			stringBuf.append(Integer.toHexString((byteBuf[i] >> 4) & 0xf));
			stringBuf.append(Integer.toHexString(byteBuf[i] & 0xf));
		}
		String hash = stringBuf.toString();
		return hash;
	}
}
