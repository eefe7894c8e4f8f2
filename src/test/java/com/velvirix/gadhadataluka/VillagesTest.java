/*
 * Drives HomeActivity's village grid through its two menu entries and follows a tapped village
 * into YuvaDetaiilActivity. Helpers pick a menu entry and wait until the grid shows all six
 * villages, read one cell, and tap a cell. Tapping a cell reads the Intent the home screen
 * started, checks its village id, and launches the members screen from that Intent. The tests
 * cover the member counts in the grid, the member list and its empty-village message, a repeated
 * load while replies are still pending, and the no-network alert on both screens.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.activity.YuvaDetaiilActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VillagesTest extends AppTestBase {

    /**
     * Menu index 9 opens the villages list and 6 opens Yuva Sangathan, as the header checks show;
     * both fill the same list_villages grid. The wait needs both 6 items and visibility, since an
     * adapter can be filled before the list is shown.
     */
    private static RecyclerView grid(HomeActivity home, int index) {
        chooseMenu(home, index);
        waitFor("villages", () -> list(home, R.id.list_villages).getAdapter().getItemCount() == 6
                && list(home, R.id.list_villages).getVisibility() == View.VISIBLE);
        return list(home, R.id.list_villages);
    }

    private static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out; all six
        // cells fit in three rows of two, so positions 0 to 5 can be read here.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    // Taps the village's cell and opens the members screen from the intent the app started.
    private static YuvaDetaiilActivity openVillage(HomeActivity home, RecyclerView grid, int position, int villageId) {
        cell(grid, position).findViewById(R.id.layout_data).performClick();
        // getNextStartedActivity removes the Intent it returns, so each call sees only the
        // activity started by the latest tap.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(YuvaDetaiilActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(villageId, intent.getIntExtra(YuvaDetaiilActivity.EXTRA_VILLAGE_ID, -1));
        return Robolectric.buildActivity(YuvaDetaiilActivity.class, intent).setup().get();
    }

    private static String headerText(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.frame_home).findViewById(R.id.txt_header)).getText().toString();
    }

    @Test
    public void villagesShowATwoColumnGridWithMemberCounts() {
        HomeActivity home = startHome();
        RecyclerView grid = grid(home, 9);
        assertEquals(home.getString(R.string.menu_villages), headerText(home));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // In the villages menu a cell shows the name and a member-count string, for example 148
        // members for the first village, formatted through R.string.title_members.
        assertEquals(List.of("ગઢડા", home.getString(R.string.title_members, 148)), texts(cell(grid, 0)));
        assertEquals(List.of("ઢસા", home.getString(R.string.title_members, 96)), texts(cell(grid, 1)));
        assertEquals(List.of("લાખણકા", home.getString(R.string.title_members, 27)), texts(cell(grid, 5)));
    }

    @Test
    public void yuvaSangathanOpensTheTappedVillagesMembers() {
        HomeActivity home = startHome();
        RecyclerView grid = grid(home, 6);
        assertEquals(home.getString(R.string.menu_yuva_sangathan), headerText(home));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // In the Yuva Sangathan menu a cell shows only the village name, without a count.
        assertEquals(List.of("ઢસા"), texts(cell(grid, 1)));

        // Position 1 is the second cell, and its Intent must carry village id 2.
        YuvaDetaiilActivity village = openVillage(home, grid, 1, 2);
        RecyclerView members = list(village, R.id.list_members);
        waitFor("members", () -> members.getVisibility() == View.VISIBLE);
        assertEquals(2, members.getAdapter().getItemCount());
        // Rows are read with getChildAt in layout order; only the first member has the extra role
        // text.
        assertEquals(List.of("નિલેશ મહેશભાઈ વાઘેલા", "પ્રમુખ", "ઢસા"), texts(list(village, R.id.list_members).getChildAt(0)));
        assertEquals(List.of("સંજય ભરતભાઈ ગોહિલ", "ઢસા"), texts(list(village, R.id.list_members).getChildAt(1)));
        find(village, R.id.img_back).performClick();
        // The back image is expected to finish the activity rather than start another one.
        assertTrue(village.isFinishing());

        // લાખણકા has no Yuva Sangathan members: the server's message replaces the list.
        YuvaDetaiilActivity empty = openVillage(home, grid, 5, 6);
        TextView alert = find(empty, R.id.txt_alert);
        waitFor("message", () -> alert.getVisibility() == View.VISIBLE);
        assertEquals("આ ગામના યુવા સંગઠનમાં કોઈ સભ્ય નથી", alert.getText().toString());
        // When the village has no members, the list and the progress bar are both hidden, leaving
        // only the alert with the server's text.
        assertEquals(View.GONE, find(empty, R.id.list_members).getVisibility());
        assertEquals(View.GONE, find(empty, R.id.progress_loading).getVisibility());
    }

    @Test
    public void screensOpenedAgainBeforeTheirLoadEndsShowEachEntryOnce() {
        HomeActivity home = startHome();
        // Both menu entries are chosen while the server holds its replies, so two loads overlap;
        // the grid must still end with 6 items, not one set per load.
        whileServerHoldsReplies(() -> {
            chooseMenu(home, 9);
            chooseMenu(home, 6);
        });
        waitFor("the grid", () -> list(home, R.id.list_villages).getVisibility() == View.VISIBLE);
        assertEquals(6, list(home, R.id.list_villages).getAdapter().getItemCount());

        RecyclerView grid = list(home, R.id.list_villages);
        YuvaDetaiilActivity[] villages = new YuvaDetaiilActivity[2];
        // Two villages are opened back to back while replies are held; the second screen must
        // still list its two members once each.
        whileServerHoldsReplies(() -> {
            villages[0] = openVillage(home, grid, 0, 1);
            villages[1] = openVillage(home, grid, 1, 2);
        });
        RecyclerView members = list(villages[1], R.id.list_members);
        waitFor("members", () -> members.getVisibility() == View.VISIBLE);
        assertEquals(2, members.getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsTheNoNetworkAlert() {
        HomeActivity home = startHome();
        setOnline(false);
        // No wait is needed: the alert is checked right after the menu choice, so the offline
        // check happens before any request.
        chooseMenu(home, 9);
        TextView alert = find(home, R.id.txt_alert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(home.getString(R.string.alert_no_network), alert.getText().toString());
        assertEquals(View.GONE, find(home, R.id.list_villages).getVisibility());

        setOnline(true);
        RecyclerView grid = grid(home, 6);
        // The grid is loaded while online, then the network is turned off just before the tap, so
        // only the members screen meets the offline state.
        setOnline(false);
        YuvaDetaiilActivity village = openVillage(home, grid, 0, 1);
        TextView villageAlert = find(village, R.id.txt_alert);
        assertEquals(View.VISIBLE, villageAlert.getVisibility());
        assertEquals(home.getString(R.string.alert_no_network), villageAlert.getText().toString());
        assertEquals(View.GONE, find(village, R.id.list_members).getVisibility());
    }
}
