/*
 * Imitates a push message and follows it to the article it opens. pushAndTap broadcasts a RECEIVE
 * intent and idles the main looper so the receiver runs. It then runs GcmIntentService by hand on
 * the service intent the receiver started and checks the single notification. Finally it starts
 * MainActivity with the notification's tap intent, and then FikrahReader with whatever
 * MainActivity started next, returning the reader's text once it has loaded. A separate test
 * checks that the application hands out one tracker object.
 */
package com.dormevio.rumahfiqih;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /** Broadcasts a GCM message, runs the service it reaches, taps the notification and returns the text read. */
    private static TextView pushAndTap(String title, String intro, String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", title).putExtra("intro", intro)
                .putExtra("nama_ustadz", "Yusuf Hidayat, Lc.").putExtra("link", link));
        // Idling delivers the broadcast, so the receiver's startService has happened before the
        // next line reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent message = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), message.getComponent().getClassName());
        // Building the service creates it but does not start it, so onHandleIntent is called
        // directly and finishes on this thread before the notification is read.
        Robolectric.buildService(GcmIntentService.class, message).create().get().onHandleIntent(message);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The first test calls pushAndTap twice, and both calls expect exactly one notification,
        // which holds because each is posted under the same NOTIFICATION_ID and replaces the last.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        // The shadow gives back the intent wrapped in the notification's PendingIntent, which is
        // what a tap would deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = start(MainActivity.class, tap);
        // MainActivity must start the reader from the tap intent itself; if it starts nothing,
        // this intent is null and start fails.
        FikrahReader reader = start(FikrahReader.class, shadowOf(main).getNextStartedActivity());
        final TextView text = (TextView) reader.findViewById(R.id.text_reader);
        // The reader fetches the article in the background, so the test waits for non-empty text.
        waitFor(() -> text.getText().length() > 0);
        return text;
    }

    @Test
    public void aMessageNotifiesAndItsTapOpensTheArticleOfItsKind() throws Exception {
        TextView fikrah = pushAndTap("Wakaf Uang", "Ringkasan wakaf", "fikrah/wakaf-uang");
        // The reader shows the title, a blank line, then the body.
        assertTrue(fikrah.getText().toString().startsWith("Wakaf Uang\n\nPembahasan tentang wakaf uang."));
        // without an intro the message is a konsultasi
        TextView konsultasi = pushAndTap("Arisan dalam Pandangan Fiqih", null, "konsultasi/arisan-dalam-pandangan-fiqih");
        assertTrue(konsultasi.getText().toString().startsWith("Arisan dalam Pandangan Fiqih\n\nPertanyaan:"));
    }

    @Test
    public void theApplicationKeepsOneTracker() {
        RumahFiqihApplication app = (RumahFiqihApplication) RuntimeEnvironment.getApplication();
        // assertSame checks object identity, so a second tracker with equal contents would fail.
        assertSame(app.getDefaultTracker(), app.getDefaultTracker());
    }
}
