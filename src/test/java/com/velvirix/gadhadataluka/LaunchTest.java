/*
 * Drives the launch path from the splash screen into home. The first test checks that the splash
 * subscribes to the messaging topic during setup, starts home and finishes after one second of
 * main-looper time, and that home then shows the news fragment, the menu entries and news rows.
 * The second test checks that back pressed during that second leaves nothing started.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.ui.fragment.NewsFragment;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashSubscribesThenOpensHomeOnNews() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // `subscribedTopics` is read right after `setup()`, before the looper is advanced, so the
        // subscription has to happen while the activity is being created.
        assertTrue(FirebaseMessaging.subscribedTopics.contains(splash.getString(R.string.firebase_topic)));

        // Advancing the main looper clock by 1000 ms runs the delayed start; a longer delay would
        // leave `next` null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Home is built from the exact intent the splash sent, so anything that intent carries
        // reaches home as it would in the app.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_home) instanceof NewsFragment);
        ListView menu = find(home, R.id.list_menu);
        // A `ListView` adapter count includes added header and footer views. These are subtracted
        // so that only the 14 real menu entries are counted.
        assertEquals(14, menu.getAdapter().getCount() - menu.getHeaderViewsCount() - menu.getFooterViewsCount());
        // News loads asynchronously, so the test polls until the adapter holds at least one row.
        waitFor("news rows", () -> list(home, R.id.list_news).getAdapter().getItemCount() > 0);
    }

    @Test
    public void backOnSplashKeepsHomeClosed() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed before the one-second delay ends. After idling through that same second,
        // the test expects no started activity.
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
