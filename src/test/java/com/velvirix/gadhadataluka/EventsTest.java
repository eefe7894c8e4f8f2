/*
 * Drives the events screen of HomeActivity through Robolectric against served JSON. Menu item 1
 * puts an EventTabsFragment in the home frame, and its pager holds an upcoming page and a past
 * page, each with its own event list. The helpers settle the main looper, pick the page laid out
 * at the pager's current item, wait for rows, and force a fixed-size layout so that row views
 * exist to be read. The checks cover row order by parsed time, image and link visibility, paging
 * up to a total, error and empty messages, and the detail screen opened from a row.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvirix.gadhadataluka.activity.EventDetaiilActivity;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.widget.BaseRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.fragment.EventTabsFragment;
import models.Section;
import stubserver.ApiStandIn;
import utils.AppUtils;

/**
 * Tests that build their own data point AppUtils.baseUrl at their own server and stop that server
 * in a finally block.
 */
public class EventsTest extends AppTestBase {

    /**
     * Uses the default data, in which the upcoming tab lists events 5 to 8 and the past tab starts
     * with events 4 then 3; the row checks below rely on that.
     */
    @Test
    public void upcomingAndPastTabsListTheirEventsAndRowsOpenLinkAndDetail() throws Exception {
        HomeActivity home = startHome();
        chooseMenu(home, 1);
        Fragment tabs = home.getSupportFragmentManager().findFragmentById(R.id.frame_home);
        assertTrue(tabs instanceof EventTabsFragment);

        // shownList waits until the upcoming page holds at least four rows and lays the list out,
        // so view holders exist for the lookups below.
        RecyclerView upcoming = shownList(tabs, 4);
        List<Date> times = rowTimes(upcoming);
        // Each time must lie after now and after the row before it, so the upcoming list runs
        // soonest first. The times are parsed from row text, so this fails if the displayed format
        // stops matching rowTimes.
        for (int i = 0; i < 4; i++) {
            assertTrue("upcoming row " + i + " is in the future", times.get(i).after(new Date()));
            if (i > 0) assertTrue("soonest first", times.get(i).after(times.get(i - 1)));
        }
        // Rows: event 5 (one image), 6 (none), 7 (two), 8 (one, no direction link).
        View row5 = row(upcoming, 0), row6 = row(upcoming, 1), row7 = row(upcoming, 2), row8 = row(upcoming, 3);
        // A single image uses the separate img_1_only view and hides the image grid; with no
        // images, both are hidden.
        assertEquals(View.VISIBLE, row5.findViewById(R.id.img_1_only).getVisibility());
        assertEquals(View.GONE, row5.findViewById(R.id.layout_images).getVisibility());
        assertEquals(View.GONE, row6.findViewById(R.id.img_1_only).getVisibility());
        assertEquals(View.GONE, row6.findViewById(R.id.layout_images).getVisibility());
        // With two images, both grid slots show and the "more" frame stays hidden, since that
        // frame appears only from three images on.
        assertEquals(View.VISIBLE, row7.findViewById(R.id.img_1).getVisibility());
        assertEquals(View.VISIBLE, row7.findViewById(R.id.img_2).getVisibility());
        assertEquals(View.GONE, row7.findViewById(R.id.frame_more).getVisibility());
        // An event without a direction link hides the location icon rather than leaving it
        // tappable.
        assertEquals(View.GONE, row8.findViewById(R.id.img_location).getVisibility());
        assertEquals(View.VISIBLE, row5.findViewById(R.id.img_time).getVisibility());

        // The location icon starts an ACTION_VIEW intent whose data is a map query built from the
        // event's place name.
        row5.findViewById(R.id.img_location).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://maps.google.com/?q=Mandavdhar", map.getDataString());

        // Tapping the row body opens EventDetaiilActivity and passes the whole Section as the
        // "event_data" extra. Comparing titles ties that extra to the tapped row.
        row7.findViewById(R.id.layout_main).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetaiilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((TextView) row7.findViewById(R.id.txt_title)).getText().toString(),
                ((Section) detail.getSerializableExtra("event_data")).getTitle());

        // Switching tabs moves the pager to the past page. shownList then returns that page's own
        // list, which must be a different RecyclerView.
        tabs.getView().findViewById(R.id.txt_head_past).performClick();
        RecyclerView past = shownList(tabs, 4);
        assertTrue(past != upcoming);
        times = rowTimes(past);
        // Past times run the other way: each row lies before now and before the row above it, so
        // the most recent past event comes first.
        for (int i = 0; i < 4; i++) {
            assertTrue("past row " + i + " is in the past", times.get(i).before(new Date()));
            if (i > 0) assertTrue("most recent first", times.get(i).before(times.get(i - 1)));
        }
        // Event 4 has three images (no "more" label); event 3 has no direction link.
        assertEquals(View.VISIBLE, row(past, 0).findViewById(R.id.frame_more).getVisibility());
        assertEquals(View.GONE, row(past, 0).findViewById(R.id.txt_more_images).getVisibility());
        assertEquals(View.GONE, row(past, 1).findViewById(R.id.img_location).getVisibility());

        // Returning to the upcoming tab must show the same four events again, not a second copy
        // appended to the first.
        tabs.getView().findViewById(R.id.txt_head_upcoming).performClick();
        RecyclerView again = shownList(tabs, 4);
        assertEquals(4, again.getAdapter().getItemCount());
        assertTrue(rowTimes(again).get(0).after(new Date()));
    }

    @Test
    public void pagesLoadToTheTotalWithMoreLabelsAndEmptyOrOfflineTabsShowTheirMessage() throws Exception {
        // While offline, the upcoming page shows the no-network text in txt_alert and hides its
        // list.
        setOnline(false);
        HomeActivity offline = startHome();
        chooseMenu(offline, 1);
        View page = shownPage(offline.getSupportFragmentManager().findFragmentById(R.id.frame_home));
        TextView offlineAlert = page.findViewById(R.id.txt_alert);
        assertEquals(View.VISIBLE, offlineAlert.getVisibility());
        assertEquals(offline.getString(R.string.alert_no_network), offlineAlert.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.list_events).getVisibility());
        // The network is restored before the paged part so that the home screen below can load.
        setOnline(true);

        // A data file with twelve upcoming events, odd ones with three images and even ones with
        // four (the "more" label), and no past ones.
        JSONObject data = defaultData();
        // Event ids 1 to 12 sit 600 minutes apart, counting from now, so E1 is soonest and the
        // expected order is by id. Odd ids get three images and even ids get four, so only even
        // titles carry " more" below.
        JSONArray events = new JSONArray();
        for (int id = 1; id <= 12; id++)
            events.put(new JSONObject().put("event_id", id).put("minutes_from_now", 600 * id).put("event_title", "E" + id)
                    .put("event_desc", "D").put("event_address", "A").put("event_city", "C").put("direction_link", "")
                    .put("event_video", "").put("images", new JSONArray(id % 2 == 1 ? "[a,b,c]" : "[a,b,c,d]")));
        data.put("events", events);
        ApiStandIn paged = standIn(data);
        try {
            AppUtils.baseUrl = paged.baseUrl();
            HomeActivity home = startHome();
            chooseMenu(home, 1);
            Fragment tabs = home.getSupportFragmentManager().findFragmentById(R.id.frame_home);
            // The first page brings at least five rows, fewer than the twelve in the data, so the
            // rest must come from later pages.
            RecyclerView upcoming = shownList(tabs, 5);
            // Scrolling to the last row asks for the next page.
            waitFor("all pages", () -> {
                list(upcoming).scrollToPosition(upcoming.getAdapter().getItemCount() - 1);
                list(upcoming);
                return upcoming.getAdapter().getItemCount() == 12;
            });
            // Lets pending main-thread work finish, so that a late extra page or a leftover
            // loading row would show up before the titles are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            list(upcoming);
            List<String> expected = new ArrayList<>();
            // For example, id 3 gives "E3" and id 4 gives "E4 more".
            for (int id = 1; id <= 12; id++) expected.add("E" + id + (id % 2 == 0 ? " more" : ""));
            assertEquals(expected, titles(upcoming));
            // No dialog means no page failed to load along the way.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // With no past events in the data, the past page shows its no-more-events message in
            // place of its list.
            tabs.getView().findViewById(R.id.txt_head_past).performClick();
            TextView alert = shownPage(tabs).findViewById(R.id.txt_alert);
            // The alert becomes visible only once the past request returns, so it is waited for
            // rather than read at once.
            waitFor("past message", () -> alert.getVisibility() == View.VISIBLE);
            assertEquals("વધુ જૂના કાર્યક્રમ નથી", alert.getText().toString());
            assertEquals(View.GONE, shownPage(tabs).findViewById(R.id.list_events).getVisibility());
        } finally {
            paged.stop();
        }
    }

    /**
     * Choosing events twice while the server holds its replies puts two first-page requests in
     * flight together. The list must still end with the four default upcoming rows, not eight.
     */
    @Test
    public void eventsOpenedAgainBeforeTheFirstPageArrivesListThemOnce() {
        HomeActivity home = startHome();
        whileServerHoldsReplies(() -> {
            chooseMenu(home, 1);
            chooseMenu(home, 1);
        });
        RecyclerView list = shownPage(home.getSupportFragmentManager().findFragmentById(R.id.frame_home)).findViewById(R.id.list_events);
        waitFor("the list", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /**
     * A second page whose only event lacks a field cannot be read. The loading row must go away
     * and the first page must stay as it was.
     */
    @Test
    public void aPageThatCannotBeReadDropsItsLoadingRow() throws Exception {
        // Two more upcoming events, the later one, alone on the second page, without its video field.
        JSONObject data = defaultData();
        JSONArray events = data.getJSONArray("events");
        // Copying through toString gives an independent object, so a later removal from event 10
        // leaves event 9 intact. A time of 100000 minutes sorts the copy after every default
        // upcoming event.
        JSONObject later = new JSONObject(events.getJSONObject(0).toString()).put("event_id", 9).put("minutes_from_now", 100000);
        // put returns the array itself, so both copies are appended in order and event 10 is the
        // last element.
        events.put(later).put(new JSONObject(later.toString()).put("event_id", 10).put("minutes_from_now", 100001));
        events.getJSONObject(events.length() - 1).remove("event_video");
        ApiStandIn own = standIn(data);
        try {
            AppUtils.baseUrl = own.baseUrl();
            HomeActivity home = startHome();
            chooseMenu(home, 1);
            RecyclerView upcoming = shownList(home.getSupportFragmentManager().findFragmentById(R.id.frame_home), 5);
            // Scrolling to row 4, the last row of the first page, and laying out asks for the
            // second page, whose reply then fails to read.
            upcoming.scrollToPosition(4);
            list(upcoming);
            waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // After the failure dialog, the adapter must not still show its loading row, and the
            // count stays at the five rows already loaded.
            assertFalse(((BaseRecyclerAdapter) upcoming.getAdapter()).isLoadingItemShown());
            assertEquals(5, upcoming.getAdapter().getItemCount());
        } finally {
            own.stop();
        }
    }

    /**
     * Opens three events from their rows and checks each one's fields, then hands an already built
     * detail screen a different event through a new intent.
     */
    @Test
    public void eventDetailShowsItsFieldsAndHidesEmptyAddressAndDirection() {
        HomeActivity home = startHome();
        chooseMenu(home, 1);
        Fragment tabs = home.getSupportFragmentManager().findFragmentById(R.id.frame_home);
        RecyclerView upcoming = shownList(tabs, 4);
        // The row's time text is kept so the detail's time can be checked as the header_time
        // label, a space, and the same text.
        String time = ((TextView) row(upcoming, 2).findViewById(R.id.txt_time)).getText().toString();

        // Row 2 of the upcoming tab is event 7, which has an address, a direction link and two
        // images.
        EventDetaiilActivity detail = openDetail(home, row(upcoming, 2));
        assertEquals("યુવા ક્રિકેટ ટુર્નામેન્ટ", text(detail, R.id.txt_headline));
        assertEquals(detail.getString(R.string.header_time) + " " + time, text(detail, R.id.txt_time));
        assertEquals("હાઇસ્કૂલ મેદાન", text(detail, R.id.txt_address));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_address).getVisibility());
        assertEquals("ગામોની ટીમો વચ્ચે ક્રિકેટ સ્પર્ધા.", text(detail, R.id.txt_description));
        ViewPager images = detail.findViewById(R.id.pager_image);
        assertEquals(View.VISIBLE, images.getVisibility());
        // Two images give two pager pages, and the page indicator shows.
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_pager_indicator).getVisibility());
        View direction = detail.findViewById(R.id.img_direction);
        assertEquals(View.VISIBLE, direction.getVisibility());
        direction.performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://maps.google.com/?q=Dhasa", map.getDataString());

        // Event 8: no address, no link, one image.
        detail = openDetail(home, row(upcoming, 3));
        assertEquals("સમૂહ લગ્નોત્સવ", text(detail, R.id.txt_headline));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_address).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.img_direction).getVisibility());
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager_image)).getAdapter().getCount());

        // Event 8's intent is kept so that a fresh detail screen with an image can be built from
        // it later.
        Intent withImages = detail.getIntent();

        // Event 3 (past): no address, no link, no images.
        tabs.getView().findViewById(R.id.txt_head_past).performClick();
        detail = openDetail(home, row(shownList(tabs, 4), 1));
        assertEquals("કારોબારી બેઠક", text(detail, R.id.txt_headline));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_address).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.img_direction).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pager_image).getVisibility());
        // With no images, the description scroll area still shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.scroll_description).getVisibility());

        // The screen showing images, handed event 3, hides its pager and lays out again.
        ActivityController<EventDetaiilActivity> reused = Robolectric.buildActivity(EventDetaiilActivity.class, withImages).setup();
        // newIntent delivers event 3 to the screen built for event 8. Measuring the pager
        // afterwards runs it with no pages before its visibility is checked.
        reused.newIntent(detail.getIntent());
        ViewPager emptied = reused.get().findViewById(R.id.pager_image);
        emptied.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(View.GONE, emptied.getVisibility());
        assertEquals(View.GONE, reused.get().findViewById(R.id.view_pager_indicator).getVisibility());
    }

    /**
     * Taps the row body, then builds and resumes the detail activity from the intent that the tap
     * started.
     */
    private static EventDetaiilActivity openDetail(HomeActivity home, View row) {
        row.findViewById(R.id.layout_main).performClick();
        return Robolectric.buildActivity(EventDetaiilActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The page the pager shows: the one laid out at its current item (smooth scrolls never run here). */
    private static View shownPage(Fragment tabs) {
        // Idling for half a second lets a tab switch and its page load settle. The page on screen
        // is the one whose left edge equals the current item times the pager width; for example,
        // item 1 at width 1080 starts at 1080.
        ViewPager pager = tabs.getView().findViewById(R.id.viewPager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Fragment page : tabs.getChildFragmentManager().getFragments())
            if (page.getView() != null && page.getView().getLeft() == pager.getCurrentItem() * pager.getWidth())
                return page.getView();
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    /**
     * Waits for at least the given number of rows (more are allowed), checks that the list is
     * visible, then returns it laid out.
     */
    private static RecyclerView shownList(Fragment tabs, int rows) {
        RecyclerView list = shownPage(tabs).findViewById(R.id.list_events);
        waitFor(rows + " event rows", () -> list.getAdapter().getItemCount() >= rows);
        assertEquals(View.VISIBLE, list.getVisibility());
        return list(list);
    }

    /**
     * RecyclerView binds view holders only for rows inside a laid-out area, so every lookup first
     * measures and lays out the list at a fixed 1080 by 1920.
     */
    private static RecyclerView list(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Fails with a NullPointerException if the position lies outside the laid-out area,
        // because no holder exists there.
        return list(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads every row's title, adding " more" when that row's more-images text is visible.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows beyond the laid-out area have no holder, so the list scrolls to them and lays
            // out again before the second lookup.
            if (holder == null) list.scrollToPosition(i);
            list(list);
            holder = list.findViewHolderForAdapterPosition(i);
            // Rows without a title view, such as a loading row, are skipped rather than counted.
            if (holder != null && holder.itemView.findViewById(R.id.txt_title) != null)
                out.add(((TextView) holder.itemView.findViewById(R.id.txt_title)).getText()
                        + (holder.itemView.findViewById(R.id.txt_more_images).getVisibility() == View.VISIBLE ? " more" : ""));
        }
        return out;
    }

    private static List<Date> rowTimes(RecyclerView list) throws Exception {
        // Parses each row's time in the default locale; the pattern must match what the rows
        // display, or parse throws.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
        List<Date> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(format.parse(((TextView) row(list, i).findViewById(R.id.txt_time)).getText().toString()));
        return out;
    }
}
