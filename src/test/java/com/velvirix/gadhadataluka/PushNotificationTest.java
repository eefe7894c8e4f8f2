/*
 * Checks how FCMService turns data-only push messages into notifications and where each
 * notification leads. Each test builds the service with Robolectric, calls onMessageReceived
 * directly with a RemoteMessage made from string pairs, and reads back every notification posted
 * through the shadow NotificationManager. For news and event messages, the test takes each
 * notification's content PendingIntent, starts the detail activity from the saved Intent and
 * checks the on-screen fields. Messages of other types, or without a title, must post nothing.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.velvirix.gadhadataluka.activity.EventDetaiilActivity;
import com.velvirix.gadhadataluka.activity.NewsDetaiilActivity;
import com.velvirix.gadhadataluka.firebase.FCMService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushNotificationTest extends AppTestBase {

    @Test
    public void newsAndEventMessagesShowNotificationsOpeningTheirDetail() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        // The picture URL points at the test server's image path; it is the second entry of
        // news_image, after an empty string.
        String image = server.baseUrl() + "images/news1a.png";
        service.onMessageReceived(message("notification_type", "1", "news_id", "7", "news_title", "સભા",
                "news_desc", "વાર્ષિક સભા મળી", "news_video", "", "news_image", "[\"\", \"" + image + "\"]",
                "added_at", "2024-03-05 14:07:00"));
        List<Notification> shown = notifications(service);
        assertEquals(1, shown.size());
        Notification news = shown.get(0);
        assertEquals("સભા", String.valueOf(news.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("વાર્ષિક સભા મળી", String.valueOf(news.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A 64 by 48 bitmap is expected even though the image list starts with an empty entry, so
        // an empty URL must not stop the big picture.
        Bitmap picture = news.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        assertEquals(48, picture.getHeight());
        assertNotNull(((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(news.getChannelId()));

        // Robolectric keeps the Intent wrapped in the PendingIntent, so the test can read what a
        // tap would open without tapping.
        Intent open = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(NewsDetaiilActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("from_notification", false));
        // setup() runs the create, start and resume steps, so the views are already filled from
        // the Intent's extras when they are read.
        Activity detail = Robolectric.buildActivity(NewsDetaiilActivity.class, open).setup().get();
        assertEquals("સભા", text(detail, R.id.txt_headline));
        assertEquals("વાર્ષિક સભા મળી", text(detail, R.id.txt_description));
        // The image pager is expected to be visible because this news item has one usable image
        // URL.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pager_image).getVisibility());

        // Advances the paused main looper's clock by 10 ms between the two messages, so the second
        // one is handled at a later clock time than the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        service.onMessageReceived(message("notification_type", "2", "event_id", "3", "event_title", "નવરાત્રી",
                "event_desc", "ગરબા", "event_address", "સમાજ વાડી", "event_city", "ગઢડા",
                "event_date", "2024-10-05 20:00:00", "direction_link", "https://maps.google.com/?q=Gadhada",
                "event_video", "", "event_images", "[]"));
        shown = notifications(service);
        assertEquals(2, shown.size());
        // The event notification is picked by its title rather than by list position, because the
        // order in which the shadow returns notifications is not relied on.
        Notification event = shown.stream().filter(n -> "નવરાત્રી".equals(
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
        // event_images is "[]", so no big picture is expected; the description is instead checked
        // as the big-text style's text.
        assertNull(event.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("ગરબા", String.valueOf(event.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        open = shadowOf(event.contentIntent).getSavedIntent();
        assertEquals(EventDetaiilActivity.class.getName(), open.getComponent().getClassName());
        detail = Robolectric.buildActivity(EventDetaiilActivity.class, open).setup().get();
        assertEquals("નવરાત્રી", text(detail, R.id.txt_headline));
        assertEquals("ગરબા", text(detail, R.id.txt_description));
        assertEquals("સમાજ વાડી", text(detail, R.id.txt_address));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_direction).getVisibility());
    }

    @Test
    public void otherTypesAndUntitledMessagesShowNothing() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(message("notification_type", "3", "news_title", "સભા", "news_image", "[]"));
        service.onMessageReceived(message("news_title", "સભા", "news_image", "[]"));
        service.onMessageReceived(message("notification_type", "1", "news_id", "7", "news_image", "[]"));
        service.onMessageReceived(message("notification_type", "2", "event_id", "3", "event_title", "",
                "event_images", "[]"));
        assertEquals(0, notifications(service).size());
    }

    /**
     * Arguments alternate key, value; an odd count makes the last key read past the array and
     * throw ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    private static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
