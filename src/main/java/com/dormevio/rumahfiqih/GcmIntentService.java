/*
 * Turns incoming GCM messages into a single system notification that opens MainActivity on the
 * chosen article. onHandleIntent runs on the IntentService worker thread and reads the message
 * type. For regular messages it takes the title, intro, ustadz name and link from the extras and
 * passes them to sendNotification. Send-error and deleted messages are ignored, and
 * completeWakefulIntent is always reached at the end so the receiver's wake lock is released.
 */
package com.dormevio.rumahfiqih;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * One fixed id means each new notification replaces the previous one instead of stacking up.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static final String TAG = "GCM Demo";

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // With empty extras nothing is posted, but the wake lock below is still released.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // ignored
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Any of these is null when the message lacks that key, since Bundle.getString
                // returns null for a missing key.
                String title, intro, ustadz, link;

                title = extras.getString("title");
                intro = extras.getString("intro");
                ustadz = extras.getString("nama_ustadz");
                link = extras.getString("link");

                sendNotification(title, intro, ustadz, link);

                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private NotificationManager mNotificationManager;

    // Put the message into a notification and post it.
    private void sendNotification(String title, String msg, String ustadz, String link) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Packed as one nested Bundle under a single extra, using the same keys FikrahReader
        // reads; the link is stored as both link and url.
        Bundle noti = new Bundle();
        noti.putString("com.dormevio.rumahfiqih.link", link);
        noti.putString("com.dormevio.rumahfiqih.title", title);
        noti.putString("com.dormevio.rumahfiqih.url", link);

        // A non-empty intro marks a fikrah article and anything else marks konsultasi;
        // FikrahReader later uses this kind to choose the API endpoint.
        if(msg != null && !msg.equals("")) {
            noti.putString("com.dormevio.rumahfiqih.kind", "fikrah");
        } else {
            noti.putString("com.dormevio.rumahfiqih.kind", "konsultasi");
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("com.dormevio.rumahfiqih.notification", noti);
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP brings an existing
        // MainActivity forward and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A new request code for each notification keeps PendingIntent.getActivity with flags 0
        // from returning an earlier PendingIntent that still holds the old extras; the cast keeps
        // only the low 32 bits of the millisecond time.
        int requestID = (int)System.currentTimeMillis();

        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID,
                intent, 0);

        NotificationCompat.Builder mBuilder;
        // With an intro, the expanded view shows it as big text; without one, the collapsed text
        // repeats the title and the big style has no body.
        if(msg != null && !msg.equals("")) {
            mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentInfo(ustadz)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg)
                                    .setBigContentTitle(title)
                                    .setSummaryText("Rumah Fiqih"))
                            .setContentText(msg)
                            .setAutoCancel(true);
        } else {
            mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentInfo(ustadz)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(title)
                                    .setSummaryText("Rumah Fiqih"))
                            .setContentText(title)
                            .setAutoCancel(true);
        }

        //LED ON
        mBuilder.setLights(Color.BLUE, 500, 500);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);

        mBuilder.setContentIntent(contentIntent);
        // Posts the notification, or replaces the one already shown, under NOTIFICATION_ID.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }


}
