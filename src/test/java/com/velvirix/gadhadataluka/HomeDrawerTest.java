/*
 * Drives the home screen's navigation drawer, whose menu ListView holds one header, fourteen items
 * and a footer of social icons. Choosing an item either swaps the fragment in the home frame,
 * which must then be the only one highlighted and be titled with the item's label, or starts an
 * outside intent while the current screen and highlight stay as they were. Other tests cover the
 * back key closing the drawer before an exit dialog, and the notification permission request on
 * start. frames must run after the drawer opens or closes, because its slide finishes only while
 * frames are drawn.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.velvirix.gadhadataluka.activity.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.fragment.BusinessListFragment;
import app.ui.fragment.EventTabsFragment;
import app.ui.fragment.MemberFragment;
import app.ui.fragment.MemberListFragment;
import app.ui.fragment.NewsFragment;
import app.ui.fragment.OfficeFragment;
import app.ui.fragment.SahayFragment;
import app.ui.fragment.VillagesFragment;
import models.Item;

public class HomeDrawerTest extends AppTestBase {

    /**
     * The screen currently in the home frame, which menu choices replace.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_home);
    }

    /** Asserts that exactly the item at index is highlighted, in the model and in its row's text colour. */
    private static void assertHighlighted(HomeActivity home, int index) {
        ListView menu = find(home, R.id.list_menu);
        int selected = home.getResources().getColor(R.color.colorMenuSelectedText);
        // Menu positions are shifted by the header count, so item 0 is position 1 with one header.
        // Checking all fourteen items makes a stale highlight on any other item fail too.
        for (int i = 0; i < 14; i++) {
            int position = i + menu.getHeaderViewsCount();
            // getView with no recycled view builds a fresh row, so its colour reflects the item's
            // current selected flag.
            TextView label = menu.getAdapter().getView(position, null, menu).findViewById(R.id.txt_item);
            assertEquals("item " + i, i == index, ((Item) menu.getAdapter().getItem(position)).isSelected());
            assertEquals("colour of item " + i, i == index, label.getCurrentTextColor() == selected);
        }
    }

    private static View footer(HomeActivity home) {
        ListView menu = find(home, R.id.list_menu);
        // With one header and fourteen items, position 15 is the footer, the last of the adapter's
        // sixteen entries.
        return menu.getAdapter().getView(menu.getHeaderViewsCount() + 14, null, menu);
    }

    /** Draws frames while time passes, which runs the drawer's slide animation as the screen would. */
    private static void frames(HomeActivity home) {
        // Sixty frames of 16 ms each make just under a second of animation, drawn onto a small
        // throwaway bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void opensOnNewsAndEachItemShowsItsScreenHighlighted() {
        HomeActivity home = startHome();
        ListView menu = find(home, R.id.list_menu);
        assertEquals(1, menu.getHeaderViewsCount());
        assertEquals(1, menu.getFooterViewsCount());
        assertEquals(16, menu.getAdapter().getCount());
        assertNotNull(footer(home).findViewById(R.id.img_facebook));
        assertTrue(shown(home) instanceof NewsFragment);
        assertHighlighted(home, 0);
        DrawerLayout drawer = find(home, R.id.drawer_layout);
        find(home, R.id.img_menu).performClick();
        frames(home);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Indexed by menu item. Item 2 is null because it opens a video outside the app rather
        // than a screen, and item 13, the share item, has no entry.
        Class<?>[] screens = {NewsFragment.class, EventTabsFragment.class, null, MemberListFragment.class,
                MemberListFragment.class, MemberListFragment.class, VillagesFragment.class, MemberListFragment.class,
                MemberFragment.class, VillagesFragment.class, SahayFragment.class, BusinessListFragment.class,
                OfficeFragment.class};
        // Items 2 and 13 are skipped because they leave the app. Ending on 0 returns to the news
        // screen, so its list can be checked last.
        for (int i : new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0}) {
            chooseMenu(home, i);
            assertEquals("screen of item " + i, screens[i], shown(home).getClass());
            assertHighlighted(home, i);
            // The label sits at adapter position i + 1 because of the header, and it must be the
            // first text in the shown screen.
            assertEquals(((Item) menu.getAdapter().getItem(i + 1)).getLabel(), texts(shown(home).getView()).get(0));
            frames(home);
            // Each choice also closes the drawer once its animation has run.
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
        waitFor("news rows", () -> list(home, R.id.list_news).getAdapter().getItemCount() > 0);
    }

    @Test
    public void videoShareAndSocialIconsLeaveTheScreenAndReportMissingApps() {
        HomeActivity home = startHome();
        // Item 11 opens the business list, the screen that must stay in place while items 2 and 13
        // start other activities.
        chooseMenu(home, 11);
        Fragment business = shown(home);

        chooseMenu(home, 2);
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("https://www.youtube.com/"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) == business);
        assertHighlighted(home, 11);

        // Share wraps an ACTION_SEND of plain text, made of the share message followed by the
        // app's store link, in a chooser.
        chooseMenu(home, 13);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(home.getString(R.string.msg_share)
                        + " https://play.google.com/store/apps/details?id=com.velvirix.gadhadataluka",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shown(home) == business);
        assertHighlighted(home, 11);

        View footer = footer(home);
        String[] links = {"https://www.facebook.com/", "https://twitter.com/", "https://www.instagram.com/"};
        int[] icons = {R.id.img_facebook, R.id.img_twitter, R.id.img_instagram};
        for (int i = 0; i < icons.length; i++) {
            footer.findViewById(icons[i]).performClick();
            Intent link = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getDataString().startsWith(links[i]));
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        // Without an app that opens the link, startActivity throws ActivityNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String wrong = home.getString(R.string.alert_something_wrong);
        for (int icon : icons) {
            ShadowToast.reset();
            footer.findViewById(icon).performClick();
            assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        chooseMenu(home, 2);
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) == business);
        assertHighlighted(home, 11);
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() {
        HomeActivity home = startHome();
        DrawerLayout drawer = find(home, R.id.drawer_layout);
        find(home, R.id.img_menu).performClick();
        frames(home);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Back with the drawer open only closes the drawer, with no dialog.
        home.onBackPressed();
        frames(home);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the drawer closed, back asks through a dialog carrying the exit message. The
        // negative button keeps the activity, and the positive button finishes it.
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.msg_exit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal posted by the button click before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void asksForTheNotificationPermissionOnlyWhileNotGranted() {
        HomeActivity home = startHome();
        // The first start requests POST_NOTIFICATIONS as the first permission asked.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, a newly started home screen requests no permission at
        // all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(startHome()).getLastRequestedPermission());
    }
}
