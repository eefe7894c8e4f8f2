/*
 * Covers the family member screen behind menu index 8 and the edit screen it opens. Sign-in sends
 * a mobile number, reads the one-time code the test server issued, and verifies it; family rows
 * then appear. Each refusal is checked by reading and dismissing the dialog it raises, in the
 * order the screens check their fields. The edit test also drives home's lifecycle to show that
 * the saved message appears once and that signing in again lists the changed values.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.activity.EditMemberActivity;
import com.velvirix.gadhadataluka.activity.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.fragment.MemberFragment;
import utils.AppUtils;

public class MembersTest extends AppTestBase {
    /**
     * The registered number used by `signIn`; its code is read back from the server with `otpFor`.
     */
    private static final String MOBILE = "9876543210";

    @Test
    public void otpSignInListsTheFamily() {
        HomeActivity home = startHome();
        chooseMenu(home, 8);
        signIn(home);
        RecyclerView rows = list(home, R.id.list_members);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, find(home, R.id.layout_request_otp).getVisibility());
        assertEquals(View.GONE, find(home, R.id.layout_verify_otp).getVisibility());
        // `getChildAt` reads a laid-out child. `contains` is used so the order of texts inside the
        // row does not matter.
        List<String> first = texts(rows.getChildAt(0));
        for (String shown : new String[]{"રમેશભાઈ મનજીભાઈ પટેલ", "ગઢડા", MOBILE, "52", "પોતે", "સ્ટેશન રોડ, ગઢડા"})
            assertTrue(shown + " in " + first, first.contains(shown));
    }

    @Test
    public void signInRefusesBadMobileAndOtp() {
        HomeActivity home = startHome();
        chooseMenu(home, 8);
        EditText mobile = find(home, R.id.edt_mobile_no);
        View send = find(home, R.id.btn_send);
        // A value of only spaces counts as missing, while `98765 4321` counts as present but
        // invalid.
        mobile.setText("  ");
        send.performClick();
        assertEquals(home.getString(R.string.alert_mobile_number), dialog());
        mobile.setText("98765 4321");
        send.performClick();
        assertEquals(home.getString(R.string.alert_invalid_mobile_number), dialog());
        // A well-formed but unregistered number reaches the server. Its refusal text becomes the
        // dialog, and the form stays on the mobile step.
        mobile.setText("9000000000");
        send.performClick();
        waitFor("unknown mobile refused", () -> showingDialog() != null);
        assertEquals("આ મોબાઇલ નંબર નોંધાયેલ નથી", dialog());
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, find(home, R.id.layout_verify_otp).getVisibility());
        // The network check comes after the format checks, so a valid number while offline gives
        // the no-network message without any request.
        setOnline(false);
        mobile.setText(MOBILE);
        send.performClick();
        assertEquals(home.getString(R.string.alert_no_network), dialog());
        setOnline(true);

        send.performClick();
        waitFor("OTP form", () -> find(home, R.id.layout_verify_otp).getVisibility() == View.VISIBLE);
        EditText otp = find(home, R.id.edt_OTP);
        View verify = find(home, R.id.btn_verify);
        // Empty, five-digit and seven-digit codes all give `alert_enter_OTP`, so only six digits
        // pass the local check.
        for (String bad : new String[]{"", "12345", "1234567"}) {
            otp.setText(bad);
            verify.performClick();
            assertEquals(home.getString(R.string.alert_enter_OTP), dialog());
        }
        String code = server.otpFor(MOBILE);
        // Picks a six-digit code sure to differ from the real one: `111111` if the real code is
        // `000000`, otherwise `000000`.
        otp.setText(code.equals("000000") ? "111111" : "000000");
        verify.performClick();
        waitFor("wrong OTP refused", () -> showingDialog() != null);
        assertEquals("OTP ખોટો છે", dialog());
        assertEquals(View.GONE, find(home, R.id.list_members).getVisibility());
        assertEquals(View.VISIBLE, verify.getVisibility());
        otp.setText(code);
        verify.performClick();
        waitFor("members listed", () -> find(home, R.id.list_members).getVisibility() == View.VISIBLE);
    }

    @Test
    public void editSavesAndListShowsMessageOnceThenTheChange() {
        // The controller is kept so home's lifecycle can be paused and restarted while the edit
        // screen is in front.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        chooseMenu(home, 8);
        signIn(home);
        // Index 2 opens the third family row, whose stored values are checked next.
        EditMemberActivity edit = openEdit(home, 2);
        assertEquals("હાર્દિક રમેશભાઈ પટેલ", text(edit, R.id.edt_full_name));
        assertEquals("9876543212", text(edit, R.id.edt_mobile_no));
        assertEquals("26", text(edit, R.id.edt_age));
        assertEquals("સ્ટેશન રોડ, ગઢડા", text(edit, R.id.edt_address));
        assertEquals("ગઢડા", ((Spinner) find(edit, R.id.spinner_village)).getSelectedItem());
        assertEquals("પુત્ર", ((Spinner) find(edit, R.id.spinner_relation)).getSelectedItem());

        // Home is paused and stopped as it would be behind the edit screen. The saved message is
        // expected only when home comes back.
        controller.pause().stop();
        field(edit, R.id.edt_full_name).setText("હાર્દિકભાઈ રમેશભાઈ પટેલ");
        field(edit, R.id.edt_age).setText("27");
        field(edit, R.id.edt_address).setText("બજાર ચોક, ઢસા");
        Spinner village = find(edit, R.id.spinner_village);
        village.setSelection(MemberFragment.villages.indexOf("ઢસા"));
        ((Spinner) find(edit, R.id.spinner_relation)).setSelection(MemberFragment.relations.indexOf("પૌત્ર"));
        find(edit, R.id.btn_send).performClick();
        waitFor("edit screen closed", edit::isFinishing);

        // Returning home shows the success dialog. A second pause and resume must not show it
        // again, so the message appears once.
        controller.restart().resume();
        assertEquals("સભ્યની વિગત સુધારાઈ ગઈ છે", dialog());
        controller.pause().resume();
        assertNull(showingDialog());

        // Signing in again reloads the family, and row 2 must carry every edited value.
        chooseMenu(home, 8);
        signIn(home);
        List<String> row = texts(list(home, R.id.list_members).getChildAt(2));
        for (String shown : new String[]{"હાર્દિકભાઈ રમેશભાઈ પટેલ", "ઢસા", "27", "પૌત્ર", "બજાર ચોક, ઢસા"})
            assertTrue(shown + " in " + row, row.contains(shown));
    }

    @Test
    public void editChecksFieldsInOrderAndKeepsFormOnFailure() {
        HomeActivity home = startHome();
        chooseMenu(home, 8);
        signIn(home);
        EditMemberActivity edit = openEdit(home, 1);
        EditText name = find(edit, R.id.edt_full_name), age = find(edit, R.id.edt_age),
                mobile = find(edit, R.id.edt_mobile_no), address = find(edit, R.id.edt_address);
        View save = find(edit, R.id.btn_send);
        // Name blank, age and mobile empty, address in Latin letters. The first refusal is
        // `alert_detail_gujarati`, so the script check runs before the empty-field checks. After
        // that the order is name, age, missing mobile, nine-digit mobile, address, then network.
        name.setText(" ");
        age.setText("");
        mobile.setText("");
        address.setText("Station Road");
        save.performClick();
        assertEquals(edit.getString(R.string.alert_detail_gujarati), dialog());
        address.setText("");
        save.performClick();
        assertEquals(edit.getString(R.string.alert_member_name), dialog());
        name.setText("ગીતાબેન પટેલ");
        save.performClick();
        assertEquals(edit.getString(R.string.alert_age), dialog());
        age.setText("49");
        save.performClick();
        assertEquals(edit.getString(R.string.alert_add_mob_no), dialog());
        mobile.setText("987654321");
        save.performClick();
        assertEquals(edit.getString(R.string.alert_invalid_mobile_number), dialog());
        mobile.setText("9876543211");
        save.performClick();
        assertEquals(edit.getString(R.string.alert_address), dialog());
        address.setText("સ્ટેશન રોડ, ગઢડા");
        setOnline(false);
        save.performClick();
        assertEquals(edit.getString(R.string.alert_no_network), dialog());
        setOnline(true);

        // A base URL under `missing/` makes the server refuse the save. The screen must stay open
        // with the entered name kept and `needsRefresh` still false.
        AppUtils.baseUrl = server.baseUrl() + "missing/";
        save.performClick();
        waitFor("save refused", () -> showingDialog() != null);
        assertEquals(edit.getString(R.string.alert_something_wrong), dialog());
        assertFalse(edit.isFinishing());
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals("ગીતાબેન પટેલ", name.getText().toString());
        assertFalse(MemberFragment.needsRefresh);
    }

    /**
     * Needs the member screen from menu 8 to be showing. Fills `MOBILE`, sends it, waits for the
     * code form, enters the code the server issued, and returns once the list is visible.
     */
    private static void signIn(HomeActivity home) {
        field(home, R.id.edt_mobile_no).setText(MOBILE);
        find(home, R.id.btn_send).performClick();
        waitFor("OTP form", () -> find(home, R.id.layout_verify_otp).getVisibility() == View.VISIBLE);
        String code = server.otpFor(MOBILE);
        assertNotNull(code);
        field(home, R.id.edt_OTP).setText(code);
        find(home, R.id.btn_verify).performClick();
        waitFor("members listed", () -> find(home, R.id.list_members).getVisibility() == View.VISIBLE);
    }

    /**
     * Narrows `find` to `EditText` so `setText` can be called without a cast at each use.
     */
    private static EditText field(Activity activity, int id) {
        return find(activity, id);
    }

    // A tap on Edit reaches the first clickable view above it, as touch dispatch does.
    private static EditMemberActivity openEdit(HomeActivity home, int index) {
        // Starting at `btn_edit`, the loop climbs parents until a clickable view is found, so the
        // click reaches the view holding the listener.
        View tapped = list(home, R.id.list_members).getChildAt(index).findViewById(R.id.btn_edit);
        while (!tapped.isClickable()) tapped = (View) tapped.getParent();
        tapped.performClick();
        // The edit screen is built from the intent the row click started, so the member data it
        // carries reaches the screen as in the app.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditMemberActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditMemberActivity.class, intent).setup().get();
    }

    private static AlertDialog showingDialog() {
        // Only a dialog still showing counts. Once `dialog()` dismisses one, later checks see null
        // until a new dialog appears.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog now showing, which is then dismissed. */
    private static String dialog() {
        // Asserts that a dialog is showing and dismisses it, so the next check needs a fresh
        // dialog, then returns its message from the shadow.
        AlertDialog dialog = showingDialog();
        assertNotNull("no dialog showing", dialog);
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }
}
