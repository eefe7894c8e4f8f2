package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.activity.AddNewBusinessActivity;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ApiStandIn;
import utils.AppUtils;

public class BusinessTest extends AppTestBase {

    @Test
    public void pagesToTheEndAndTypeFilterReloadsFromFirstPage() {
        HomeActivity home = firstPage(startHome());
        assertEquals(List.of("અન્નપૂર્ણા ટ્રેડર્સ", "Kiran Tailors", "શિવ મોબાઇલ શોપ", "Sardar Tractors", "ઉમિયા ડાયમંડ"), names(home));
        // Each poll scrolls to the end again, which asks for the next page. A row without txt_name
        // reads as null in column, so the check also waits until every row is a business.
        waitFor("all pages", () -> scrollToEnd(home).getAdapter().getItemCount() == 12 && !names(home).contains(null));
        scrollToEnd(home);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> all = names(home);
        assertEquals(12, all.size());
        // Twelve distinct names means no business was listed twice across pages.
        assertEquals(12, new HashSet<>(all).size());
        assertEquals("પટેલ ક્લોથ સ્ટોર", all.get(11));

        View filter = find(home, R.id.img_filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // "All" comes first, followed by the five types in server order, so item i names the i-th
        // type and item 0 clears the filter.
        assertEquals(Arrays.asList("All", "કાપડ", "કરિયાણું", "હીરા", "ખેતી સાધનો", "ઇલેક્ટ્રોનિક્સ"),
                Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(2);
        waitFor("type 2 only", () -> names(home).size() == 3);
        assertEquals(List.of("અન્નપૂર્ણા ટ્રેડર્સ", "જલારામ પ્રોવિઝન સ્ટોર", "શ્રી ગણેશ કરિયાણા ભંડાર"), names(home));
        // Every row of the filtered list shows the chosen type's title.
        assertEquals(List.of("કરિયાણું", "કરિયાણું", "કરિયાણું"), column(home, R.id.list_business, R.id.txt_title_name));

        filter.performClick();
        // Choosing "All" reloads from the first page, with 5 rows, and paging then reaches all 12
        // again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("all again", () -> names(home).size() == 5);
        assertEquals("અન્નપૂર્ણા ટ્રેડર્સ", names(home).get(0));
        waitFor("all pages again", () -> scrollToEnd(home).getAdapter().getItemCount() == 12);
    }

    @Test
    public void allAfterATypeWithNoBusinessesLoadsEveryPageAgain() throws Exception {
        JSONObject data = defaultData();
        // A sixth type with no businesses; in the dialog it is item 6.
        data.getJSONArray("business_types").put(new JSONObject().put("business_title_id", 6).put("business_title", "ફર્નિચર"));
        ApiStandIn own = standIn(data);
        try {
            AppUtils.baseUrl = own.baseUrl();
            HomeActivity home = firstPage(startHome());
            find(home, R.id.img_filter).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
            waitFor("no businesses", () -> "વધુ વ્યવસાય નથી".equals(text(home, R.id.txt_alert)));
            find(home, R.id.img_filter).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // Paging must still run after the empty type, reaching all 12 businesses.
            waitFor("all pages", () -> scrollToEnd(home).getAdapter().getItemCount() == 12);
        } finally {
            own.stop();
        }
    }

    @Test
    public void aTypeChosenWhileAPageLoadsListsThatTypeOnly() {
        HomeActivity home = firstPage(startHome());
        // The server's lock holds back both the next-page request and the filter request. Once
        // released, the list must show only the chosen type's three businesses, with no rows from
        // the page of all types.
        whileServerHoldsReplies(() -> {
            scrollToEnd(home);
            find(home, R.id.img_filter).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        });
        waitFor("the list", () -> find(home, R.id.list_business).getVisibility() == View.VISIBLE);
        assertEquals(List.of("અન્નપૂર્ણા ટ્રેડર્સ", "જલારામ પ્રોવિઝન સ્ટોર", "શ્રી ગણેશ કરિયાણા ભંડાર"), names(home));
    }

    @Test
    public void aPageThatCannotBeReadDropsItsLoadingRow() throws Exception {
        JSONObject data = defaultData();
        // Business 5, on the second page, lacks its owner.
        data.getJSONArray("businesses").getJSONObject(4).remove("owner_name");
        ApiStandIn own = standIn(data);
        try {
            AppUtils.baseUrl = own.baseUrl();
            HomeActivity home = firstPage(startHome());
            scrollToEnd(home);
            // The failed page shows an error dialog, keeps the first 5 rows and removes its
            // loading row.
            waitFor("the error", () -> latestMessage() != null);
            assertEquals(5, names(home).size());
            assertFalse(((BaseRecyclerAdapter) scrollToEnd(home).getAdapter()).isLoadingItemShown());
        } finally {
            own.stop();
        }
    }

    @Test
    public void searchFiltersLoadedBusinessesByNameOwnerDetailAndCreateOpensForm() {
        // The queries below each expect a different row set from the one before, because
        // searchShows waits for the rows to equal the expected list.
        HomeActivity home = firstPage(startHome());
        find(home, R.id.img_search).performClick();
        assertEquals(View.VISIBLE, find(home, R.id.layout_search).getVisibility());
        assertEquals(View.GONE, find(home, R.id.list_business).getVisibility());
        EditText search = find(home, R.id.edt_search);
        searchShows(home, search, "sardar", List.of("Sardar Tractors"));
        searchShows(home, search, "ડાભી", List.of("અન્નપૂર્ણા ટ્રેડર્સ"));
        searchShows(home, search, "હીરા", List.of("ઉમિયા ડાયમંડ"));
        searchShows(home, search, "Om Electronics", List.of());
        // An empty query shows every loaded business, in list order.
        searchShows(home, search, "", names(home));
        searchShows(home, search, "ઉગામેડી", List.of());
        find(home, R.id.img_close).performClick();
        assertEquals(View.VISIBLE, find(home, R.id.list_business).getVisibility());
        assertEquals(View.GONE, find(home, R.id.layout_search).getVisibility());

        find(home, R.id.btn_create_business).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AddNewBusinessActivity.class.getName(), next.getComponent().getClassName());

        // Offline, reopening item 11 shows the no-network alert in place of the list.
        setOnline(false);
        chooseMenu(home, 11);
        TextView alert = find(home, R.id.txt_alert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(home.getString(R.string.alert_no_network), alert.getText().toString());
        assertEquals(View.GONE, find(home, R.id.list_business).getVisibility());
    }

    @Test
    public void addBusinessRegistersAndTheListShowsIt() {
        // Its own stand-in, so the shared one keeps its 12 businesses for the other tests.
        ApiStandIn own = new ApiStandIn(0).start();
        AppUtils.baseUrl = own.baseUrl();
        try {
            registerAndSeeInList();
        } finally {
            own.stop();
        }
    }

    private void registerAndSeeInList() {
        HomeActivity home = startHome();
        AddNewBusinessActivity form = openForm(home);
        Spinner type = find(form, R.id.spinner_business_type);
        assertEquals(5, type.getAdapter().getCount());
        type.setSelection(2);
        // The email is left empty, and the form still sends.
        fill(form, "Gadhada Gems", "નરેશભાઈ મકવાણા", "9898099999", "", "સ્ટેશન રોડ, ગઢડા", "હીરાનું કારખાનું");
        find(form, R.id.btn_send).performClick();
        waitFor("server message", () -> "તમારો વ્યવસાય નોંધાઈ ગયો છે".equals(latestMessage()));
        // After success the fields are cleared and the spinner goes back to position 0.
        assertEquals("", AppTestBase.<EditText>find(form, R.id.edt_business_name).getText().toString());
        assertEquals("", AppTestBase.<EditText>find(form, R.id.edt_detail).getText().toString());
        assertEquals(0, type.getSelectedItemPosition());

        form.onBackPressed();
        chooseMenu(home, 11);
        // The new business heads the reloaded first page of 5 rows.
        waitFor("list again", () -> names(home).size() == 5);
        assertEquals("Gadhada Gems", names(home).get(0));
        assertEquals("હીરા", column(home, R.id.list_business, R.id.txt_title_name).get(0));
        assertEquals("નરેશભાઈ મકવાણા", column(home, R.id.list_business, R.id.txt_owner_name).get(0));
        assertEquals("હીરાનું કારખાનું", column(home, R.id.list_business, R.id.txt_info).get(0));
    }

    @Test
    public void addBusinessChecksRefuseIncompleteInputInOrder() throws Exception {
        // Opened without coming from the businesses screen, the form has no types, so sending
        // first asks for a business type.
        AddNewBusinessActivity noTypes = Robolectric.buildActivity(AddNewBusinessActivity.class).setup().get();
        noTypes.findViewById(R.id.btn_send).performClick();
        assertEquals(noTypes.getString(R.string.alert_business_type), latestMessage());

        HomeActivity home = startHome();
        AddNewBusinessActivity form = openForm(home);
        // Each row fills the six fields in fill's order and names the alert string expected. The
        // rows fix the order of the checks, and they show that blank-only text counts as empty and
        // that an 8-digit number is refused.
        String[][] steps = {
                {"  ", "", "", "", "", "", "alert_business_name"},
                {"Gadhada Gems", "", "", "", "", "", "alert_owner_name"},
                {"Gadhada Gems", "નરેશભાઈ", " ", "", "", "", "alert_contact_no"},
                {"Gadhada Gems", "નરેશભાઈ", "98980999", "", "", "", "alert_invalid_mobile_number"},
                {"Gadhada Gems", "નરેશભાઈ", "9898099999", "gems@", "", "", "alert_email"},
                {"Gadhada Gems", "નરેશભાઈ", "9898099999", "gems@example.com", "", "", "alert_business_address"},
                {"Gadhada Gems", "નરેશભાઈ", "9898099999", "gems@example.com", "ગઢડા", " ", "alert_business_detail"}};
        for (String[] step : steps) {
            fill(form, step[0], step[1], step[2], step[3], step[4], step[5]);
            form.findViewById(R.id.btn_send).performClick();
            // Turns the resource name into its id, and the same name serves as the assertion
            // message.
            int id = form.getResources().getIdentifier(step[6], "string", form.getPackageName());
            assertEquals(step[6], form.getString(id), latestMessage());
        }

        fill(form, "Gadhada Gems", "નરેશભાઈ", "9898099999", "gems@example.com", "ગઢડા", "હીરા");
        setOnline(false);
        form.findViewById(R.id.btn_send).performClick();
        assertEquals(form.getString(R.string.alert_no_network), latestMessage());

        setOnline(true);
        // Complete input sent to a refused port gives the generic alert, and the form keeps its
        // input and its send button.
        AppUtils.baseUrl = "http://127.0.0.1:" + closedPort() + "/";
        form.findViewById(R.id.btn_send).performClick();
        waitFor("failure message", () -> form.getString(R.string.alert_something_wrong).equals(latestMessage()));
        assertEquals("Gadhada Gems", AppTestBase.<EditText>find(form, R.id.edt_business_name).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_send).getVisibility());
    }

    /** Opens the businesses screen and waits for its first page. */
    private static HomeActivity firstPage(HomeActivity home) {
        chooseMenu(home, 11);
        waitFor("first page", () -> names(home).size() == 5);
        return home;
    }

    private static AddNewBusinessActivity openForm(HomeActivity home) {
        firstPage(home).findViewById(R.id.btn_create_business).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AddNewBusinessActivity.class, next).setup().get();
    }

    /**
     * values must hold six entries, matched to ids by position.
     */
    private static void fill(AddNewBusinessActivity form, String... values) {
        int[] ids = {R.id.edt_business_name, R.id.edt_owner_name, R.id.edt_contact_no, R.id.edt_email,
                R.id.edt_address, R.id.edt_detail};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    // Search filters on a worker thread; each query's expected rows differ from the previous ones.
    private static void searchShows(HomeActivity home, EditText input, String text, List<String> expected) {
        input.setText(text);
        waitFor("search '" + text + "' showing " + expected,
                () -> column(home, R.id.list_search_business, R.id.txt_name).equals(expected));
    }

    private static RecyclerView scrollToEnd(HomeActivity home) {
        // scrollToPosition only takes effect at the next layout, so the list is measured and laid
        // out again after the scroll.
        RecyclerView rv = list(home, R.id.list_business);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        return list(home, R.id.list_business);
    }

    private static List<String> names(HomeActivity home) {
        return column(home, R.id.list_business, R.id.txt_name);
    }

    // Binds every position of the list's adapter into a fresh row and reads one of its texts.
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> column(HomeActivity home, int listId, int textId) {
        RecyclerView rv = home.findViewById(listId);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Uses the position's own view type, so a loading row gets its own layout and reads as
            // null.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(textId);
            out.add(name == null ? null : name.getText().toString());
        }
        return out;
    }
}
