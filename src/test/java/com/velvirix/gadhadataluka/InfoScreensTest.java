/*
 * Checks two information screens reached from the home menu. Each test picks a menu index,
 * confirms which fragment fills `frame_home`, and compares every text under that frame, in screen
 * order, with the expected string resources. The office test then clicks the call and direction
 * controls and reads the intents those clicks start.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.velvirix.gadhadataluka.activity.HomeActivity;

import java.util.List;

import org.junit.Test;

import app.ui.fragment.OfficeFragment;
import app.ui.fragment.SahayFragment;

public class InfoScreensTest extends AppTestBase {
    /**
     * The map image and the direction button are both expected to open this same link with
     * `ACTION_VIEW`.
     */
    private static final String MAP_LINK = "https://goo.gl/maps/u41D9LkN5mVDgyMF9";

    @Test
    public void sahayShowsItsFourSections() {
        HomeActivity home = startHome();
        // Index 10 selects the Sahay screen. The expected list is the header followed by four
        // title and description pairs, so reordering views in its layout breaks this comparison.
        chooseMenu(home, 10);
        assertEquals(SahayFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.frame_home).getClass());
        assertEquals(List.of(home.getString(R.string.menu_sahay),
                home.getString(R.string.sahay_shikshan), home.getString(R.string.sahay_shikshan_desc),
                home.getString(R.string.sahay_vidhva), home.getString(R.string.sahay_vidhva_desc),
                home.getString(R.string.sahay_medical), home.getString(R.string.sahay_medical_desc),
                home.getString(R.string.sahay_vrudh), home.getString(R.string.sahay_vrudh_desc)),
                texts(find(home, R.id.frame_home)));
    }

    @Test
    public void officeShowsAddressAndContactAndOpensDialerAndMap() {
        HomeActivity home = startHome();
        chooseMenu(home, 12);
        assertEquals(OfficeFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.frame_home).getClass());
        assertEquals(List.of(home.getString(R.string.menu_office), home.getString(R.string.header_office_address),
                home.getString(R.string.office_address), home.getString(R.string.header_contact),
                home.getString(R.string.contact_office), home.getString(R.string.btn_call_now),
                home.getString(R.string.btn_get_direction)), texts(find(home, R.id.frame_home)));

        // Earlier starts are cleared so that `getNextStartedActivity` below returns the intent
        // from this click and not one left over from startup.
        shadowOf(home).clearNextStartedActivities();
        find(home, R.id.txt_call_now).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled data is `tel:` plus the same `contact_office` string that is shown on
        // screen, so the number shown and the number dialled come from one resource.
        assertEquals(Uri.parse("tel:" + home.getString(R.string.contact_office)), dial.getData());

        // `getNextStartedActivity` consumes the intent it returns. The second pass therefore sees
        // only its own click's intent.
        for (int id : new int[] {R.id.img_map, R.id.btn_get_direction}) {
            find(home, id).performClick();
            Intent map = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, map.getAction());
            assertEquals(Uri.parse(MAP_LINK), map.getData());
        }

        // With no app for the link the tap does nothing rather than crash.
        shadowOf(home.getApplication()).checkActivities(true);
        // `checkActivities(true)` makes the shadow application refuse starts that no activity
        // resolves, so this click must record nothing and must not throw out of `performClick`.
        find(home, R.id.btn_get_direction).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
