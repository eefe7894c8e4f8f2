/*
 * Tests the news feed on the home screen and the news detail screen. The feed pages through twelve
 * items served newest first, five per page. Tests check row layouts for images, video and time,
 * offline and failure states, and requests that overlap or cannot be parsed. The detail screen's
 * reply form is checked field by field, and detail is also opened from a push notification. Paging
 * is verified through the shared lists `GlobalApplication.news` and `newsIds`, read directly.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.activity.NewsDetaiilActivity;
import com.velvirix.gadhadataluka.application.GlobalApplication;
import com.velvirix.gadhadataluka.firebase.FCMService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.adapter.NewsAdapter;
import models.Listing;
import stubserver.ApiStandIn;
import utils.AppUtils;

public class NewsTest extends AppTestBase {
    /**
     * Matches an absolute time: two-digit day, three-letter month, four-digit year, then a 12-hour
     * time with AM or PM. Older items show this instead of a relative time.
     */
    private static final String DATE = "\\d{2} [A-Z][a-z]{2} \\d{4}, \\d{2}:\\d{2} [AP]M";

    @Before
    public void grantNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static HomeActivity homeWithNews(int atLeast) {
        HomeActivity home = startHome();
        // Polls until the adapter holds at least `atLeast` rows; more may already have arrived.
        waitFor(atLeast + " news rows", () -> list(home, R.id.list_news).getAdapter().getItemCount() >= atLeast);
        return home;
    }

    /** Binds the row at position into the holder, as the list does when it recycles a row. */
    private static View bind(HomeActivity home, RecyclerView.ViewHolder holder, int position) {
        ((NewsAdapter) list(home, R.id.list_news).getAdapter()).bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static NewsDetaiilActivity openFromList(int position) {
        // Waits for `position + 1` rows so the item exists. It then binds that item into a fresh
        // holder of view type 0, clicks its `layout_main`, and builds the detail screen from the
        // started intent.
        HomeActivity home = homeWithNews(position + 1);
        RecyclerView list = list(home, R.id.list_news);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        bind(home, holder, position).findViewById(R.id.layout_main).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetaiilActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsDetaiilActivity.class, intent).setup().get();
    }

    private static String send(NewsDetaiilActivity detail, String mobile, String reply) {
        ((EditText) find(detail, R.id.edt_mobile_number)).setText(mobile);
        ((EditText) find(detail, R.id.edt_reply)).setText(reply);
        find(detail, R.id.btn_send).performClick();
        // Idling runs the click's local checks, so their dialog exists on return. A server answer
        // arrives later and is read with `awaitDialog`.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static String awaitDialog() {
        // Polls because the answer arrives asynchronously. Callers reset `ShadowAlertDialog` first
        // so that an older dialog is not mistaken for the answer.
        waitFor("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pagesThroughAllNewsAndRowsShowTheirParts() {
        HomeActivity home = homeWithNews(5);
        NewsAdapter adapter = (NewsAdapter) list(home, R.id.list_news).getAdapter();
        // Each poll scrolls to the last row, which is meant to trigger the next page. The loop
        // ends once all twelve items are held and no loading row shows.
        waitFor("all 12 news", () -> {
            RecyclerView list = list(home, R.id.list_news);
            list.scrollToPosition(adapter.getItemCount() - 1);
            list(home, R.id.list_news);
            return GlobalApplication.news.size() == 12 && !adapter.isLoadingItemShown();
        });
        List<Integer> ids = new ArrayList<>();
        for (Listing listing : GlobalApplication.news) ids.add(listing.getNewsId());
        // Newest first: ids fall from 12 to 1, and `newsIds` holds the same ids joined by commas.
        assertEquals(List.of(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), ids);
        assertEquals("12,11,10,9,8,7,6,5,4,3,2,1", GlobalApplication.newsIds);
        // Scrolling to the end again and idling 500 ms must neither add a row nor leave a loading
        // row once all twelve are held.
        list(home, R.id.list_news).scrollToPosition(11);
        list(home, R.id.list_news);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(12, adapter.getItemCount());
        assertFalse(adapter.isLoadingItemShown());

        RecyclerView list = list(home, R.id.list_news);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        View row = bind(home, holder, 0);
        assertEquals("સભ્ય નોંધણી અભિયાન", text(row, R.id.txt_news_title));
        assertEquals("સમાજના દરેક પરિવારને એપમાં પોતાની વિગતો સુધારવા વિનંતી.", text(row, R.id.txt_news_desc));
        assertTrue(text(row, R.id.txt_time).matches("\\d+ minutes ago"));
        // Row 0 has one image and a video: the single-image view and the play icon show, and the
        // grid stays hidden.
        assertTrue(shown(row, R.id.img_1_only) && !shown(row, R.id.layout_images) && shown(row, R.id.img_play));

        row = bind(home, holder, 2);
        assertEquals("3 hours ago", text(row, R.id.txt_time));
        // Row 2 uses the grid with two images and the more frame, but shows no count text and no
        // play icon.
        assertTrue(!shown(row, R.id.img_1_only) && shown(row, R.id.layout_images) && !shown(row, R.id.img_play));
        assertTrue(shown(row, R.id.img_1) && shown(row, R.id.img_2) && shown(row, R.id.frame_more));
        assertFalse(shown(row, R.id.txt_more_images));

        row = bind(home, holder, 3);
        // Row 3 shows the more frame with its count text and a play icon. Tapping play opens the
        // video address with `ACTION_VIEW`.
        assertTrue(shown(row, R.id.frame_more) && shown(row, R.id.txt_more_images) && shown(row, R.id.img_play));
        row.findViewById(R.id.img_play).performClick();
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=stand-in-009", video.getDataString());

        row = bind(home, holder, 1);
        // Row 1 has neither images nor video, so all three media views are hidden.
        assertTrue(!shown(row, R.id.img_1_only) && !shown(row, R.id.layout_images) && !shown(row, R.id.img_play));

        row = bind(home, holder, 5);
        // Row 5 has no description text and exactly two images, so the more frame stays hidden.
        assertFalse(shown(row, R.id.txt_news_desc));
        assertTrue(shown(row, R.id.img_1) && shown(row, R.id.img_2) && !shown(row, R.id.frame_more));

        row = bind(home, holder, 11);
        // Row 11 is the oldest item and shows an absolute date. Its click passes the `Listing` as
        // the `news_data` extra, whose id is 1.
        assertTrue(text(row, R.id.txt_time).matches(DATE));
        row.findViewById(R.id.layout_main).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetaiilActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, ((Listing) open.getSerializableExtra("news_data")).getNewsId());
    }

    /** Drags the news list, laid out shorter than a page, down and back up as a finger does. */
    private static void drag(HomeActivity home) {
        // Scrolling down 100 pixels and back up is the drag that the list's scroll handling reacts
        // to by requesting more.
        RecyclerView list = list(home, R.id.list_news, 800);
        list.scrollBy(0, 100);
        list.scrollBy(0, -100);
    }

    @Test
    public void aLoadMoreTurnedDownOfflineDoesNotStopLaterPages() {
        HomeActivity home = startHome();
        waitFor("the first page", () -> GlobalApplication.news.size() == 5);
        // Offline, the drag adds nothing and the count stays at 5. Back online, later drags must
        // still load page two, reaching 10.
        setOnline(false);
        drag(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list(home, R.id.list_news).getAdapter().getItemCount());

        setOnline(true);
        waitFor("the next page", () -> {
            drag(home);
            return GlobalApplication.news.size() == 10;
        });
    }

    @Test
    public void newsOpenedAgainBeforeTheFirstPageArrivesListsItOnce() {
        // A one-element array lets the lambda assign the activity it starts.
        HomeActivity[] home = new HomeActivity[1];
        // Home is started and news is reselected while the server holds its replies, so two
        // first-page requests overlap. Five items, with ids 12 to 8 listed once, show that the
        // second reply is not appended.
        whileServerHoldsReplies(() -> {
            home[0] = startHome();
            chooseMenu(home[0], 0);
        });
        waitFor("the list", () -> home[0].findViewById(R.id.list_news).getVisibility() == View.VISIBLE);
        assertEquals(5, GlobalApplication.news.size());
        assertEquals("12,11,10,9,8", GlobalApplication.newsIds);
    }

    @Test
    public void aPageThatCannotBeReadDropsItsLoadingRow() throws Exception {
        JSONObject data = defaultData();
        // News 5, on the second page, lacks its video field.
        JSONArray news = data.getJSONArray("news");
        for (int i = 0; i < news.length(); i++)
            if (news.getJSONObject(i).getInt("news_id") == 5) news.getJSONObject(i).remove("news_video");
        ApiStandIn own = standIn(data);
        try {
            AppUtils.baseUrl = own.baseUrl();
            HomeActivity home = homeWithNews(5);
            // The drag requests page two. Reading it fails, so an error dialog appears, the
            // loading row goes away, and only the first five items remain.
            drag(home);
            waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertFalse(((NewsAdapter) list(home, R.id.list_news).getAdapter()).isLoadingItemShown());
            assertEquals(5, GlobalApplication.news.size());
        } finally {
            own.stop();
        }
    }

    @Test
    public void offlineAndServerFailureShowTheirMessageInsteadOfTheList() {
        // Offline before home starts gives the no-network alert and a hidden list without any
        // request.
        setOnline(false);
        HomeActivity home = startHome();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home.findViewById(R.id.frame_home), R.id.txt_alert));
        assertEquals(home.getString(R.string.alert_no_network), text(home, R.id.txt_alert));
        assertFalse(shown(home.findViewById(R.id.frame_home), R.id.list_news));

        setOnline(true);
        // The `missing/` path makes the server fail the request: the failure alert shows, and both
        // list and progress are hidden.
        AppUtils.baseUrl = server.baseUrl() + "missing/";
        HomeActivity failing = startHome();
        waitFor("the alert", () -> failing.findViewById(R.id.txt_alert).getVisibility() == View.VISIBLE);
        assertEquals(failing.getString(R.string.alert_something_wrong), text(failing, R.id.txt_alert));
        assertFalse(shown(failing.findViewById(R.id.frame_home), R.id.list_news));
        assertFalse(shown(failing.findViewById(R.id.frame_home), R.id.progress_loading));
    }

    @Test
    public void detailShowsTheNewsWithItsImagePager() {
        // Position 3 is the item with four images, so its pager holds four pages and shows the
        // indicator.
        NewsDetaiilActivity detail = openFromList(3);
        assertEquals("સમાજ ભવનનું ખાતમુહૂર્ત", text(detail, R.id.txt_headline));
        assertEquals("ગઢડા ખાતે નવા સમાજ ભવનનું ખાતમુહૂર્ત આગેવાનોના હસ્તે થયું.",
                text(detail, R.id.txt_description));
        assertTrue(text(detail, R.id.txt_time).matches(DATE));
        ViewPager pager = find(detail, R.id.pager_image);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, find(detail, R.id.view_pager_indicator).getVisibility());

        // The back icon only finishes the screen; no home start follows, unlike detail opened from
        // a notification.
        find(detail, R.id.img_back).performClick();
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());

        NewsDetaiilActivity plain = openFromList(1);
        assertEquals(View.GONE, find(plain, R.id.pager_image).getVisibility());
        assertEquals(View.GONE, find(plain, R.id.view_pager_indicator).getVisibility());

        // The screen showing images, handed news without any, hides its pager and lays out again.
        ActivityController<NewsDetaiilActivity> reused = Robolectric.buildActivity(NewsDetaiilActivity.class, detail.getIntent()).setup();
        // The plain item's intent is delivered to the screen that showed images. `measure` forces
        // a layout pass with the pager already hidden.
        reused.newIntent(plain.getIntent());
        ViewPager emptied = find(reused.get(), R.id.pager_image);
        emptied.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(View.GONE, emptied.getVisibility());
        assertEquals(View.GONE, find(reused.get(), R.id.view_pager_indicator).getVisibility());
    }

    @Test
    public void replyFormChecksInOrderThenSendsAndClears() {
        NewsDetaiilActivity detail = openFromList(2);
        // The checks run in this order: empty mobile, five digits, eleven digits, blank reply,
        // network. None of these reaches the server, so news 10, at position 2, has no replies
        // yet.
        assertEquals(detail.getString(R.string.alert_mobile_number), send(detail, "", ""));
        assertEquals(detail.getString(R.string.alert_invalid_mobile_number), send(detail, "98765", ""));
        assertEquals(detail.getString(R.string.alert_invalid_mobile_number), send(detail, "98765432101", "સરસ"));
        assertEquals(detail.getString(R.string.alert_reply), send(detail, "9876543210", "  "));
        setOnline(false);
        assertEquals(detail.getString(R.string.alert_no_network), send(detail, "9876543210", "સરસ"));
        assertTrue(server.repliesTo(10).isEmpty());

        setOnline(true);
        // Reset so that `awaitDialog` waits for the server's answer rather than returning the last
        // local refusal.
        ShadowAlertDialog.reset();
        send(detail, "9876543210", "ખૂબ સરસ");
        assertEquals("તમારો પ્રતિભાવ મોકલાઈ ગયો છે", awaitDialog());
        // The server recorded the reply as mobile, colon, text for news 10. After success the
        // fields are cleared and the send button shows again.
        assertEquals(List.of("9876543210: ખૂબ સરસ"), server.repliesTo(10));
        assertEquals("", ((EditText) find(detail, R.id.edt_mobile_number)).getText().toString());
        assertEquals("", ((EditText) find(detail, R.id.edt_reply)).getText().toString());
        assertEquals(View.VISIBLE, find(detail, R.id.btn_send).getVisibility());
    }

    @Test
    public void openedFromANotificationBackReturnsHomeAndServerRefusalKeepsTheReply() {
        // The bundle is the data payload given to `FCMService`. Id 99 is not known to the server,
        // so a reply to it is refused below.
        Bundle data = new Bundle();
        data.putString("notification_type", "1");
        data.putString("news_id", "99");
        data.putString("news_title", "નવા સમાચાર");
        data.putString("news_desc", "વિગત");
        data.putString("news_image", "[]");
        data.putString("added_at", "2024-03-05 14:07:00");
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is the one that opens detail, so detail is built from
        // its saved intent.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        NewsDetaiilActivity detail = Robolectric.buildActivity(NewsDetaiilActivity.class, intent).setup().get();
        assertEquals("નવા સમાચાર", text(detail, R.id.txt_headline));

        ShadowAlertDialog.reset();
        send(detail, "9876543210", "પ્રશ્ન");
        // A server refusal keeps both fields filled, unlike a successful send, which clears them.
        assertEquals("આ સમાચાર મળ્યા નથી", awaitDialog());
        assertEquals("9876543210", ((EditText) find(detail, R.id.edt_mobile_number)).getText().toString());
        assertEquals("પ્રશ્ન", ((EditText) find(detail, R.id.edt_reply)).getText().toString());

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Opened from a notification, back starts home with these three flags. Masking lets other
        // flags be present without failing the test.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, home.getFlags() & flags);
    }
}
