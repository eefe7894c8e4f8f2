/*
 * Checks the member group screens behind menu indices 3, 4, 5 and 7. Each screen loads its rows
 * from the test server into `list_members` under its own header. Rows show photo, village heading,
 * name, position and village. Further tests cover showing an already loaded group again without a
 * request, opening a group twice before its fetch ends, and the offline alert. Row contents are
 * read by binding a fresh view holder through the adapter rather than from laid-out children.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.activity.HomeActivity;

import java.util.List;

import org.junit.Test;

import utils.AppUtils;

public class MemberGroupsTest extends AppTestBase {

    /**
     * Creates and binds a holder for one position straight through the adapter, so any position
     * can be read even if the RecyclerView has not laid it out. The holder is never attached to
     * the list.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Waits until the adapter holds exactly `rows` items and the list is visible, so a half-filled
     * or still hidden list does not pass. Example: `open(home, 4, 6)` returns once group 4 shows
     * six rows.
     */
    private static RecyclerView open(HomeActivity home, int index, int rows) {
        chooseMenu(home, index);
        waitFor("rows of menu " + index, () -> list(home, R.id.list_members).getAdapter().getItemCount() == rows
                && list(home, R.id.list_members).getVisibility() == View.VISIBLE);
        return list(home, R.id.list_members);
    }

    private static String header(HomeActivity home) {
        // The header is searched inside `frame_home`, so it belongs to the fragment now showing.
        return ((TextView) home.findViewById(R.id.frame_home).findViewById(R.id.txt_header)).getText().toString();
    }

    @Test
    public void groupsListHeaderRowsPhotosNamesPositionsAndVillages() {
        HomeActivity home = startHome();
        RecyclerView margdarshak = open(home, 3, 4);
        RecyclerView list = margdarshak;
        assertEquals(home.getString(R.string.menu_margdarshak), header(home));
        // The leading village text appears on rows 0, 2 and 3, whose village differs from the row
        // before. Row 1 repeats row 0's village, so it yields only name and village, and its
        // position view is hidden.
        assertEquals(List.of("ગઢડા", "શ્રી હરજીભાઈ કાનજીભાઈ પટેલ", "મુખ્ય માર્ગદર્શક", "ગઢડા"), texts(row(list, 0)));
        assertEquals(List.of("શ્રી વલ્લભભાઈ નાનજીભાઈ સોલંકી", "ગઢડા"), texts(row(list, 1)));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txt_position).getVisibility());
        assertEquals(List.of("ઢસા", "શ્રી ભીખાભાઈ રામજીભાઈ ગોહિલ", "માર્ગદર્શક", "ઢસા"), texts(row(list, 2)));
        assertEquals(List.of("ઉગામેડી", "શ્રી જેઠાભાઈ લાલજીભાઈ મકવાણા", "માર્ગદર્શક", "ઉગામેડી"), texts(row(list, 3)));
        // Row 0 has a photo URL, row 2 none.
        waitFor("photo", () -> ((ImageView) row(margdarshak, 0).findViewById(R.id.profile_image)).getDrawable() instanceof BitmapDrawable);
        ImageView noPhoto = row(list, 2).findViewById(R.id.profile_image);
        // A row with no photo URL must show `default_profile`. This is checked through the
        // resource the drawable was created from.
        assertEquals(R.drawable.default_profile, shadowOf(noPhoto.getDrawable()).getCreatedFromResId());

        list = open(home, 4, 6);
        assertEquals(home.getString(R.string.menu_karobari), header(home));
        assertEquals(List.of("ગઢડા", "શ્રી રમેશભાઈ મનજીભાઈ પટેલ", "પ્રમુખ", "ગઢડા"), texts(row(list, 0)));
        // `subList(1, 4)` drops the leading village text, leaving name, position and village of
        // the sixth row.
        assertEquals(List.of("શ્રી સુરેશભાઈ ગોવિંદભાઈ રાઠોડ", "સભ્ય", "માંડવધાર"), texts(row(list, 5)).subList(1, 4));

        list = open(home, 5, 4);
        assertEquals(home.getString(R.string.menu_subhechchak), header(home));
        // Row 0 here yields three texts: village heading, name and village, with no position.
        assertEquals(List.of("ગઢડા", "શ્રી નરેશભાઈ હરિભાઈ જાદવ", "ગઢડા"), texts(row(list, 0)));

        list = open(home, 7, 5);
        assertEquals(home.getString(R.string.menu_datashri), header(home));
        assertEquals(List.of("ગઢડા", "શ્રી ગોરધનભાઈ શામજીભાઈ પટેલ", "ભોજન દાતા", "ગઢડા"), texts(row(list, 0)));
    }

    @Test
    public void aLoadedGroupIsShownAgainWithoutARequest() {
        HomeActivity home = startHome();
        open(home, 4, 6);
        open(home, 5, 4);
        // From here every new request goes to a port with nothing listening. Group 4, loaded
        // above, must still show its six rows with no alert, so it has to come from memory.
        AppUtils.baseUrl = "http://127.0.0.1:" + closedPort() + "/";
        chooseMenu(home, 4);
        RecyclerView list = list(home, R.id.list_members);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(View.GONE, find(home, R.id.txt_alert).getVisibility());
        assertEquals("શ્રી રમેશભાઈ મનજીભાઈ પટેલ", texts(row(list, 0)).get(1));

        // A group not loaded yet asks the dead server and shows the failure message instead.
        chooseMenu(home, 7);
        TextView alert = find(home, R.id.txt_alert);
        waitFor("failure message", () -> alert.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.alert_something_wrong), alert.getText().toString());
        assertEquals(View.GONE, find(home, R.id.list_members).getVisibility());
        // After the failure, both the list and the progress view are hidden and only the alert
        // remains.
        assertEquals(View.GONE, find(home, R.id.progress_loading).getVisibility());
    }

    @Test
    public void aGroupOpenedAgainBeforeItsFetchEndsListsEachMemberOnce() {
        HomeActivity home = startHome();
        // Group 4 is chosen twice while the server holds its replies, so two fetches overlap. Six
        // rows afterwards, not twelve, means the second reply does not append to the first.
        whileServerHoldsReplies(() -> {
            chooseMenu(home, 4);
            chooseMenu(home, 4);
        });
        waitFor("the list", () -> list(home, R.id.list_members).getVisibility() == View.VISIBLE);
        assertEquals(6, list(home, R.id.list_members).getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsTheNoNetworkAlertUnlessTheGroupIsLoaded() {
        HomeActivity home = startHome();
        open(home, 7, 5);
        setOnline(false);

        // Group 3 has not been loaded in this test, so going offline gives the no-network alert
        // with list and progress hidden.
        chooseMenu(home, 3);
        TextView alert = find(home, R.id.txt_alert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(home.getString(R.string.alert_no_network), alert.getText().toString());
        assertEquals(View.GONE, find(home, R.id.list_members).getVisibility());
        assertEquals(View.GONE, find(home, R.id.progress_loading).getVisibility());

        // Group 7 was loaded before going offline, so it is shown from memory with its five rows
        // and no alert.
        chooseMenu(home, 7);
        assertEquals(View.VISIBLE, find(home, R.id.list_members).getVisibility());
        assertEquals(5, list(home, R.id.list_members).getAdapter().getItemCount());
        assertTrue(find(home, R.id.txt_alert).getVisibility() != View.VISIBLE);
    }
}
