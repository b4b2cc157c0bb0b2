/*
 * Opens mail and URL choosers, checks whether a package is installed and checks network
 * connectivity, all through a weakly held Mush instance stored by setActivity. Every helper reads
 * sActivity, so setActivity has to run before any of them. Once the Mush instance has been
 * collected, the mail and URL helpers return without doing anything and isAppInstalled returns
 * false.
 */
package com.mellatix.kinokore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.lang.ref.WeakReference;

public class PPPUtil {
	
	/**
	 * Weak so that these static helpers do not keep the activity alive after it is destroyed.
	 */
	static WeakReference<Mush> sActivity;
	
	static final int TYPE_CONTACT = 1;
	
	public static void setActivity(Mush act) {
		sActivity = new WeakReference<Mush>(act);
	}
	
	public static void startMailUp(String mailTo, String title, String body){
		if (sActivity.get() == null) {
			return;
		}
     Log.d("mailto:", body);
     Intent intent = new Intent();
     intent.setAction(Intent.ACTION_SENDTO);
     // Uri.fromParts builds a mailto URI with mailTo as its scheme-specific part, so ACTION_SENDTO
     // only matches apps that handle mail addresses.
     intent.setData(Uri.fromParts("mailto", mailTo, null));
     intent.putExtra(Intent.EXTRA_SUBJECT, title);
     intent.putExtra(Intent.EXTRA_TEXT, body);
     sActivity.get().startActivity(Intent.createChooser(intent, "Send mail ..."));
 }
	
    public static void openUrlScheme(String scheme)
    {
        if (sActivity.get() == null) {
			return;
		}
        Log.d("scheme", scheme);

        final Uri uri = Uri.parse(scheme);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        // The chooser is shown even when only one app can handle the URI, and its title is empty.
        sActivity.get().startActivity(Intent.createChooser(intent, ""));
    }
    
    public static boolean isAppInstalled(String appName) {
    	if (sActivity.get() == null) {
			return false;
		}
    	
    	PackageManager mPackageManager = sActivity.get().getPackageManager();
		// Stays false unless getApplicationInfo returns normally.
		boolean appInstalled = false; 
		
		try { 
			// getApplicationInfo throws when no package matches appName, so reaching the next line
			// means the package exists; any exception leaves appInstalled false.
			mPackageManager.getApplicationInfo( appName, 0 ); 
			appInstalled = true; 
		} catch( Exception e ) {}
		
		return appInstalled;
    }
    
    public boolean isNetworkAvailable() {
        if (sActivity != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) sActivity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // A null info means there is no active network, and an active but unconnected
                // network also yields false.
                if (info != null && info.isConnected()) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        
        return false;
    }
 
}
