package com.mellatix.kinokore.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each GCM broadcast to GCMIntentService under a wake lock, which the service releases with
 * completeWakefulIntent.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit component makes startWakefulService start GCMIntentService itself, whatever
        // action the GCM intent carries.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // Reports success if the broadcast is ordered.
        setResultCode(Activity.RESULT_OK);
    }

}
