/*
 * Static device queries for the game. getDeviceDIPScale reads the activity through a weak
 * reference, so setActivity must have run first, as Mush.onCreate does, while the cache path goes
 * through Mush.getContext. getTimeZone gives the raw offset in seconds without daylight saving,
 * e.g. UTC+9 gives 32400.
 */
package com.mellatix.kinokore;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

class PPDevice {
	static WeakReference<Mush> sActivity;
	
	public static void setActivity(Mush act){
		sActivity = new WeakReference<Mush>(act);
	}

	public static String getDeviceName() {
		return android.os.Build.MODEL;
	}
	
	public static String getOSVersion() {
		return "Android " + android.os.Build.VERSION.RELEASE;
	}

	public static String getCachePath() {
		return Mush.getContext().getCacheDir().getAbsolutePath() + "/";
	}
	
	public static float getDeviceDIPScale() {
		return sActivity.get().getResources().getDisplayMetrics().density;
	}
	
	public static int getTimeZone() {
		TimeZone currentTimeZone = TimeZone.getDefault();
		int currentTimeZoneOffset = currentTimeZone.getRawOffset( ) / 1000; 
		return currentTimeZoneOffset;
	}
}
