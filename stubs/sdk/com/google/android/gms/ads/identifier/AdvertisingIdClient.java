// Stand-in for Play services' advertising id client (it answers only a Google-signed Play services
// app): one random id per device; limit-ad-tracking is off unless a test sets it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String sId = UUID.randomUUID().toString();
	private static boolean sLimitAdTracking;

	public static void setLimitAdTrackingEnabled(boolean enabled) {
		sLimitAdTracking = enabled;
	}

	/**
	 * Unlike Play services, this works on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info(sId, sLimitAdTracking);
	}

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		Info(String id, boolean limitAdTracking) {
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTracking;
		}
	}
}
