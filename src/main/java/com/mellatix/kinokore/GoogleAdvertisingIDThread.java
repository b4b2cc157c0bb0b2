/*
 * Fetches the device advertising ID on a background thread. After run() ends, getGAdID() returns
 * that ID, or an empty string if limit-ad-tracking is on or the lookup throws. Callers wait for
 * the thread to finish before reading it.
 */
package com.mellatix.kinokore;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleAdvertisingIDThread extends Thread {

	private Context con;
	private String gadid;
	
	public GoogleAdvertisingIDThread(Context con) {
		this.con = con;
		gadid = "";
	}
	
    public void run() {
        
		try {
			
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(con);
			
			String id 	= adInfo.getId();
			boolean isLAT 	= adInfo.isLimitAdTrackingEnabled();
			
			if (isLAT == false) gadid = id;
			
		} catch (Exception e) {
			
			return;
		}

    }
    
    public String getGAdID() {
    	
    	return gadid;
    }
}
