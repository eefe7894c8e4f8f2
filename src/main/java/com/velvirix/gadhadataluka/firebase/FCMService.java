/*
 * Turns incoming FCM data messages into system notifications. onMessageReceived reads
 * notification_type from the data map: 1 builds a news Listing, 2 builds an event Section, and any
 * other value or a missing key shows nothing. Each branch collects the image list, downloads the
 * first non-empty image and passes everything to a type-specific method that builds the
 * detail-screen intent. showNotification wraps that intent in a PendingIntent and posts it on the
 * gadhada_notification channel. Any exception while reading the data drops that message without a
 * notification.
 */
package com.velvirix.gadhadataluka.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import models.Listing;
import models.Section;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.EventDetaiilActivity;
import com.velvirix.gadhadataluka.activity.NewsDetaiilActivity;
import com.velvirix.gadhadataluka.activity.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // get message data & show notification
        try {
            Map<String, String> data = remoteMessage.getData();
            // A missing type becomes 0 and matches neither branch. A non-numeric value throws
            // NumberFormatException, which the catch at the end swallows, so no notification is
            // shown.
            int notificationType = data.containsKey("notification_type") ? Integer.parseInt(data.get("notification_type")) : 0;

            if (notificationType == 1) {
                // news notification
                Listing news = new Listing();
                news.setNewsId(data.containsKey("news_id") ? Integer.parseInt(data.get("news_id")) : 0);
                news.setTitle(data.containsKey("news_title") ? data.get("news_title") : "");
                news.setDescription(data.containsKey("news_desc") ? data.get("news_desc") : "");
                news.setVideo(data.containsKey("news_video") ? data.get("news_video") : "");

                // read image list
                JSONArray newsImages = new JSONArray(data.get("news_image"));
                List<String> imageList = new ArrayList<String>();
                String imageUrl = "";
                // imageUrl keeps the first non-empty entry. For ["", "a", "b"] it becomes "a". If
                // every entry is empty it stays empty, downloadBitmap fails on it and returns
                // null.
                for (int i = 0; i < newsImages.length(); i++) {
                    imageList.add(newsImages.getString(i));
                    if (imageUrl.equals("")) {
                        imageUrl = newsImages.getString(i);
                    }
                }
                news.setImages(imageList);

                news.setAddedAt(data.containsKey("added_at") ? data.get("added_at") : "");

                // show notification
                if (!news.getTitle().equals("")) {
                    showNewsNotification(notificationType, news.getTitle(), news.getDescription(), downloadBitmap(imageUrl), news);
                }
            } else if (notificationType == 2) {
                // event notification
                Section event = new Section();
                event.setEventId(data.containsKey("event_id") ? Integer.parseInt(data.get("event_id")) : 0);
                event.setTitle(data.containsKey("event_title") ? data.get("event_title") : "");
                event.setDescription(data.containsKey("event_desc") ? data.get("event_desc") : "");
                event.setAddress(data.containsKey("event_address") ? data.get("event_address") : "");
                event.setCity(data.containsKey("event_city") ? data.get("event_city") : "");
                event.setEventDate(data.containsKey("event_date") ? data.get("event_date") : "");
                event.setDirectionLink(data.containsKey("direction_link") ? data.get("direction_link") : "");
                event.setVideo(data.containsKey("event_video") ? data.get("event_video") : "");

                // read image list
                JSONArray eventImages = new JSONArray(data.get("event_images"));
                List<String> imageList = new ArrayList<String>();
                String imageUrl = "";
                for (int i = 0; i < eventImages.length(); i++) {
                    imageList.add(eventImages.getString(i));
                    if (imageUrl.equals("")) {
                        imageUrl = eventImages.getString(i);
                    }
                }
                event.setImages(imageList);

                // show notification
                if (!event.getTitle().equals("")) {
                    showEventNotification(notificationType, event.getTitle(), event.getDescription(), downloadBitmap(imageUrl), event);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // headless methods

    private void showNewsNotification(int notifType, String title, String description, Bitmap iconImage, Listing news) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The only caller in this class passes 1, so the detail-screen intent always replaces the
        // splash default. NEW_TASK lets the activity start from a notification outside any
        // existing task.
        if (notifType == 1) {
            intent = new Intent(this, NewsDetaiilActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("news_data", news);
            intent.putExtra("from_notification", true);
        }

        showNotification(title, description, iconImage, intent);
    }

    private void showEventNotification(int notifType, String title, String description, Bitmap iconImage, Section event) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The only caller passes 2, so the event detail intent is always used.
        if (notifType == 2) {
            intent = new Intent(this, EventDetaiilActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("event_data", event);
            intent.putExtra("from_notification", true);
        }

        showNotification(title, description, iconImage, intent);
    }

    private void showNotification(String title, String description, Bitmap iconImage, Intent intent) {
        // create request code for the pending intent
        int notifID = (int) (System.currentTimeMillis() & 0xfffffff);

        // define pendingIntent, which will be executed when notification is
        // clicked
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // create notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "gadhada_notification");
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setContentText(description);
        mBuilder.setContentTitle(title);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);

        NotificationCompat.Style style;
        // With an image, the expanded view shows it as a big picture, and bigLargeIcon(null) hides
        // the large icon there. Without an image, the full description is shown as expanded text.
        if (iconImage != null) {
            mBuilder.setLargeIcon(iconImage);

            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            s.bigPicture(iconImage);
            s.bigLargeIcon((Bitmap) null);
            style = s;
        } else {
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
            s.bigText(description);
            style = s;
        }
        mBuilder.setStyle(style);

        Notification notif = mBuilder.build();
        notif.priority = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_MAX : Notification.PRIORITY_MAX;

        // register notification
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // The channel is created before notify because Android 8 and later do not show a
            // notification on a missing channel. Creating it again with the same id leaves the
            // existing channel in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "gadhada_notification",
                        "Gadhada Taluka notification",
                        NotificationManager.IMPORTANCE_HIGH
                );
                channel.setShowBadge(false);
                notifManager.createNotificationChannel(channel);
            } else {
                // DEFAULT_ALL enables sound, vibration and lights before channels existed.
                notif.defaults = Notification.DEFAULT_ALL;
            }
        } catch (Exception ex) {
            // channel setup errors are ignored
        }

        long currentNotifID = System.currentTimeMillis();
        // The clock, cast to int, serves as the notification id, so each message adds a new
        // notification instead of replacing an earlier one unless two arrive in the same
        // millisecond.
        notifManager.notify((int) currentNotifID, notif);
    }

    // Bitmap operations
    public Bitmap downloadBitmap(String url) {
        // Any failure, such as an empty or malformed URL or a network error, returns null, and so
        // does a response that does not decode as an image. On null, showNotification falls back
        // to the text style.
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            return bitmap;
        } catch (Exception ex) {
            // no image on failure
        }

        return null;
    }

}
