/*
 * Turns a received broadcast into a status-bar notification whose title, content and ticker text
 * come from the intent extras, and whose tap opens Mush. The notification id is the RequestCode
 * extra, so a later broadcast with the same code replaces the shown notification instead of adding
 * another. One of three construction paths is picked by platform version.
 */
package com.mellatix.kinokore.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.mellatix.kinokore.Mush;
import com.mellatix.kinokore.R;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle b = intent.getExtras();
        String titleString = b.getString("Title");
        String contentString = b.getString("Content");
        String tickerText = b.getString("Ticker");
        // Defaults to 0 when absent, so broadcasts without RequestCode all share one notification
        // slot.
        int requestCode = b.getInt("RequestCode", 0);

        Intent mainIntent = new Intent(context, Mush.class);
        // Request code 0 with no flags, so every notification from this receiver opens Mush
        // through the same PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

        Notification notice;
        // Before Honeycomb there is no Notification.Builder, so the fields are set directly on the
        // Notification.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Build.VERSION_CODES.HONEYCOMB以前
            notice = new Notification();
            notice.tickerText = tickerText;
            notice.icon = R.drawable.icon_small;
            notice.setLatestEventInfo(context, titleString, contentString, pIntent);
        } else {
            Notification.Builder bBuilder = new Notification.Builder(context)
                    .setContentTitle(titleString)
                    .setTicker(tickerText)
                    .setContentText(contentString)
                    .setSmallIcon(R.drawable.icon_small)
                    .setContentIntent(pIntent);
            // getNotification is the pre-Jelly Bean name of build(), which only exists from API
            // 16.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notice = bBuilder.getNotification();
            } else {
                notice = bBuilder.build();
            }
        }
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(requestCode, notice);

    }

}
