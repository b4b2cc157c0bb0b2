/*
 * Handles GCM intents on the IntentService worker thread. Only regular messages with a non-empty
 * "message" extra become notifications; send-error and deleted types, and intents with empty
 * extras, are passed over. Each notification opens Mush with "remoteNotification" set to true and
 * the push "id" extra passed as "pushId". GCMReceiver.completeWakefulIntent is called at the end
 * of every path, including the ignored ones.
 */
package com.mellatix.kinokore.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mellatix.kinokore.Mush;
import com.mellatix.kinokore.R;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType is what separates errors, deletions and ordinary messages in the branches
        // below.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips every branch but still reaches completeWakefulIntent.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // 送信エラー

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // GCMサービス側で削除

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String message = extras.getString("message");
                if(message != null && !message.isEmpty()) {
                    String pushId = extras.getString("id");
                    if(pushId != null) {
                        sendNotification(message, pushId);
                    } else {
                        // A missing id is passed on as an empty string, so Mush always receives a
                        // non-null pushId.
                        sendNotification(message, "");
                    }
                }
            }
        }

        // Must stay outside the if blocks so that it runs for every intent, whichever branch was
        // taken.
        GCMReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, String pushId) {
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, Mush.class);
        Bundle b = new Bundle();
        b.putBoolean("remoteNotification", true);
        b.putString("pushId", pushId);
        intent.putExtras(b);
        // The request code follows the notification's tag, so each shown push keeps its own id.
        PendingIntent contentIntent = PendingIntent.getActivity(this, msg.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT); // ここに UPDATE_CURRENT のフラグを設定しておかないと実行毎に extras の値が更新されない

        // The app name serves as both ticker and title, because the push payload carries only the
        // message text.
        String appNameString = getString(R.string.app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_small)
                .setTicker(appNameString)
                .setContentTitle(appNameString)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);

        builder.setContentIntent(contentIntent);

        // The tag is the message text and the id is fixed at 1, so an identical message replaces
        // the earlier notification, while messages with different text stack.
        notificationManager.notify(msg, 1, builder.build());
    }

}
