// Stand-in for the Tapjoy ad SDK: connects at once and keeps whether a session is open; shows no ad.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
	private static boolean sSessionStarted;

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
		// Calls back before returning, unlike Tapjoy.
		listener.onConnectSuccess();
	}

	public static void startSession() {
		sSessionStarted = true;
	}

	public static void endSession() {
		sSessionStarted = false;
	}

	public static boolean isSessionStarted() {
		return sSessionStarted;
	}
}
