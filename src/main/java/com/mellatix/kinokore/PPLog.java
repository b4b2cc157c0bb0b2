/*
 * Numbered debug logging; with DEBUG false, messages are dropped and the counter stays at zero.
 */
package com.mellatix.kinokore;

import android.util.Log;

public class PPLog {
	private static int sCounter = 0;
	private static boolean DEBUG = false;
	
	public static void Log(String msg){
		if(DEBUG == true){
			Log.d("Mush", Integer.toString(sCounter++) + " : " + msg);
		}
	}
}
