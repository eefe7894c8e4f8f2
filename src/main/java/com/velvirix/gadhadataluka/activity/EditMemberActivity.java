/*
 * Edits one member taken from MemberFragment's shared static lists, then sends the edited values
 * to the server. onCreate reads a "position" extra and closes the screen at once if it falls
 * outside MemberFragment.members. Otherwise it measures the screen, derives paddings from it,
 * binds and sizes the views, and fills the form from the member at that index. The village and
 * relation spinners are backed directly by MemberFragment.villages and relations, so the form's
 * current values are looked up in those same lists. The send button validates the fields and runs
 * SaveMemberTask, which calls ApiClient and, on success, leaves a refresh flag and a message on
 * MemberFragment before closing.
 */
package com.velvirix.gadhadataluka.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiClient;
import app.ui.fragment.MemberFragment;
import utils.AppUtils;

import com.velvirix.gadhadataluka.R;

import org.json.JSONObject;

public class EditMemberActivity extends FragmentActivity implements View.OnClickListener {

    private Activity activity;
    private Resources resources;

    private ApiClient apiClient;

    /**
     * Index into MemberFragment.members, read in onCreate and read again by SaveMemberTask on its
     * background thread, so the list must still hold this member at this index when the save runs.
     */
    private int position = -1;

    private int screenWidth;
    private int screenHeight;

    private int smallPadding;
    private int mediumPadding;
    private int horizontalPadding;
    private int sidePadding;
    private int iconSize;
    private int iconPadding;

    private ArrayAdapter villageAdapter;
    private ArrayAdapter relationAdapter;

    private ImageView btnBack;

    private LinearLayout layoutScroll;
    private LinearLayout layoutDetail;

    private TextView txtHeadline;
    private TextView txtAlert;

    private EditText edtFullName;
    private EditText edtAge;
    private EditText edtMobileNo;
    private EditText edtAddress;

    private TextView btnSend;

    private View spaceVillage;
    private View spaceMobile;
    private View spaceAge;
    private View spaceAddress;

    private FrameLayout frameBtn;
    private ProgressBar progressLoading;

    private Spinner spinnerVillage;
    private Spinner spinnerRelation;

    /**
     * Converts screen percentages to pixels, truncating each result. For a 1080x1920 screen:
     * smallPadding 20 (from 20.006), mediumPadding 39 (from 39.994), horizontalPadding 27,
     * sidePadding 33 (from 33.75), iconPadding 57 (from 57.38) and iconSize 168 (from 168.75). It
     * needs readScreenSize to have run first, because zero sizes would make every padding 0.
     */
    private void calculateSizes() {

        smallPadding = (int) (screenHeight * 1.042 / 100);
        mediumPadding = (int) (screenHeight * 2.083 / 100);

        horizontalPadding = (int) (screenWidth * 2.5 / 100);
        sidePadding = (int) (screenWidth * 3.125 / 100);

        iconPadding = (int) (screenWidth * 5.313 / 100);
        iconSize = (int) (screenWidth * 15.625 / 100);
    }

    /**
     * Calling overridePendingTransition right after finish makes the exit use the slide
     * animations.
     */
    private void closeScreen() {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * API 16 and later read the size through getSize into a Point. Older versions use the older
     * getWidth and getHeight calls. Both give the display size in pixels.
     */
    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Point size = new Point();
            display.getSize(size);

            screenWidth = size.x;
            screenHeight = size.y;

        } else {

            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    private void initFields() {
        activity = this;
        resources = getResources();

        apiClient = new ApiClient(activity);
    }

    /**
     * Must run after bindViews, because the spinners only get their adapters there. Each spinner
     * position is the indexOf of the member's value in the same list that backs its adapter, so
     * the match depends on equals against those entries.
     */
    private void fillForm() {
        edtFullName.setText(MemberFragment.members.get(position).getName());
        spinnerVillage.setSelection(MemberFragment.villages.indexOf(MemberFragment.members.get(position).getVillage()));

        edtMobileNo.setText(MemberFragment.members.get(position).getMobileNo());
        edtAge.setText(MemberFragment.members.get(position).getAge());

        spinnerRelation.setSelection(MemberFragment.relations.indexOf(MemberFragment.members.get(position).getRelation()));

        edtAddress.setText(MemberFragment.members.get(position).getAddress());
    }

    /**
     * Each view is sized from the computed paddings. Spacer heights are written straight into
     * their layout params. The progress bar is sized iconPadding + sidePadding on each side (for
     * example 57 + 33 = 90 px). It starts invisible while the send button is visible, and the two
     * are swapped during a save.
     */
    private void bindViews() {

        btnBack = (ImageView) findViewById(R.id.img_back);
        btnBack.getLayoutParams().width = iconSize;
        btnBack.getLayoutParams().height = iconSize;
        btnBack.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        btnBack.setOnClickListener(this);

        layoutScroll = (LinearLayout) findViewById(R.id.layout_scroll);
        layoutScroll.setPadding(horizontalPadding, smallPadding, horizontalPadding, smallPadding);

        layoutDetail = (LinearLayout) findViewById(R.id.layout_detail);
        layoutDetail.setPadding(sidePadding, mediumPadding, sidePadding, mediumPadding);

        txtHeadline = (TextView) findViewById(R.id.txt_headline);
        txtHeadline.setPadding(0, 0, 0, mediumPadding);

        txtAlert = (TextView) findViewById(R.id.txt_alert);
        txtAlert.setPadding(0, 0, 0, mediumPadding);

        edtFullName = (EditText) findViewById(R.id.edt_full_name);
        edtFullName.setPadding(horizontalPadding, mediumPadding, horizontalPadding, mediumPadding);

        spaceMobile = findViewById(R.id.view_space_mobile_no);
        spaceMobile.getLayoutParams().height = mediumPadding;

        edtMobileNo = (EditText) findViewById(R.id.edt_mobile_no);
        edtMobileNo.setPadding(horizontalPadding, mediumPadding, horizontalPadding, mediumPadding);

        spaceAge = findViewById(R.id.view_space_age);
        spaceAge.getLayoutParams().height = mediumPadding;

        edtAge = (EditText) findViewById(R.id.edt_age);
        edtAge.setPadding(horizontalPadding, mediumPadding, horizontalPadding, mediumPadding);

        spaceVillage = findViewById(R.id.view_space_village);
        spaceVillage.getLayoutParams().height = mediumPadding;

        spinnerVillage = (Spinner) findViewById(R.id.spinner_village);
        spinnerVillage.setPadding(horizontalPadding, mediumPadding, horizontalPadding, mediumPadding);
        villageAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner, MemberFragment.villages);
        villageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVillage.setAdapter(villageAdapter);

        spinnerRelation = (Spinner) findViewById(R.id.spinner_relation);
        spinnerRelation.setPadding(horizontalPadding, mediumPadding, horizontalPadding, mediumPadding);
        relationAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner, MemberFragment.relations);
        relationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRelation.setAdapter(relationAdapter);

        spaceAddress = findViewById(R.id.view_space_address);
        spaceAddress.getLayoutParams().height = mediumPadding;

        edtAddress = (EditText) findViewById(R.id.edt_address);
        edtAddress.setPadding(horizontalPadding, mediumPadding, horizontalPadding, mediumPadding);

        frameBtn = (FrameLayout) findViewById(R.id.frame_btn);
        frameBtn.setPadding(0, mediumPadding, 0, 0);

        btnSend = (TextView) findViewById(R.id.btn_send);
        btnSend.setPadding(sidePadding + horizontalPadding, smallPadding,
                sidePadding + horizontalPadding, smallPadding);
        btnSend.setOnClickListener(this);
        btnSend.setVisibility(View.VISIBLE);

        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        progressLoading.getLayoutParams().height = iconPadding + sidePadding;
        progressLoading.getLayoutParams().width = iconPadding + sidePadding;
        progressLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, and closeScreen then finishes again
        // and adds the slide-out transition.
        super.onBackPressed();
        closeScreen();
    }

    @Override
    public void onClick(View view) {
        if (view == btnBack) {
            closeScreen();
        }
        if (view == btnSend) {

            AppUtils.focusAndShowKeyboard(edtFullName, activity);

            // The message stays empty only if every check passes. The first failing check in the
            // chain sets it and stops the rest. For example, an empty name combined with an empty
            // age reports only the name alert, and a Latin letter in any field wins over
            // everything else.
            String message = "";
            // Details containing Latin letters are rejected; they must be entered in Gujarati
            if (edtFullName.getText().toString().trim().matches(".*[A-Za-z].*")
                    || edtAge.getText().toString().trim().matches(".*[A-Za-z].*")
                    || edtMobileNo.getText().toString().trim().matches(".*[A-Za-z].*")
                    || edtAddress.getText().toString().trim().matches(".*[A-Za-z].*")
                    || spinnerVillage.getSelectedItem().toString().trim().matches(".*[A-Za-z].*")
                    || spinnerRelation.getSelectedItem().toString().trim().matches(".*[A-Za-z].*")) {

                message = resources.getString(R.string.alert_detail_gujarati);

            } else if (edtFullName.getText().toString().trim().equals("")) {

                message = resources.getString(R.string.alert_member_name);

            } else if (edtAge.getText().toString().trim().equals("")) {

                message = resources.getString(R.string.alert_age);

            } else if (edtMobileNo.getText().toString().trim().equals("")) {

                message = resources.getString(R.string.alert_add_mob_no);

            } else if (!AppUtils.isTenDigits(edtMobileNo.getText().toString().trim())) {

                message = resources.getString(R.string.alert_invalid_mobile_number);

            } else if (edtAddress.getText().toString().trim().equals("")) {

                message = resources.getString(R.string.alert_address);

            } else if (!AppUtils.isNetworkAvailable(activity)) {

                message = resources.getString(R.string.alert_no_network);
            }
            if (message.equals("")) {

                // Hiding the button stops further taps until onPostExecute makes it visible again,
                // so only one save runs at a time from this screen.
                progressLoading.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.INVISIBLE);
                (new SaveMemberTask()).execute();

            } else {
                AppUtils.showMessageDialog(activity, resources, message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_edit_member);

        initFields();

        // If the intent has no extras, the null bundle throws and the catch closes the screen. A
        // bundle without the key yields 0, so position 0 is used.
        try {
            Bundle bundle = getIntent().getExtras();
            position = bundle.getInt("position");
            if (position < 0 || MemberFragment.members == null || position >= MemberFragment.members.size()) {
                closeScreen();
                // Returning here skips view binding and fillForm, which would otherwise index
                // members with an invalid position.
                return;
            }
        } catch (Exception e) {
            closeScreen();
            return;
        }

        // The order matters: sizes come from the screen size, bindViews reads the sizes, and
        // fillForm needs the views and spinner adapters that bindViews sets up.
        readScreenSize();
        calculateSizes();

        bindViews();
        fillForm();
    }

    /**
     * doInBackground performs the network call off the UI thread. Its JSONObject result is handed
     * to onPostExecute on the UI thread.
     */
    private class SaveMemberTask extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... params) {
            // The text fields are trimmed, but the spinner selections are sent as their toString
            // values without trimming.
            return apiClient.updateMemberDetail(
                    MemberFragment.members.get(position).getMemberId(),
                    spinnerVillage.getSelectedItem().toString(),
                    edtMobileNo.getText().toString().trim(),
                    edtFullName.getText().toString().trim(),
                    edtAge.getText().toString().trim(),
                    spinnerRelation.getSelectedItem().toString(),
                    edtAddress.getText().toString().trim());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The progress bar is hidden and the button restored before the result is parsed, so
            // the form can be sent again after any outcome. Any exception, such as a null result
            // or a missing key, is shown in a dialog through its toString.
            try {
                progressLoading.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
                // A success reads its message from the nested "results" object. A failure reads
                // the top-level "message" instead.
                if (result.getBoolean("is_success")) {

                    // Both static fields are set before the screen closes, so MemberFragment can
                    // reload its list and show the server's message when it is seen again.
                    MemberFragment.needsRefresh = true;
                    MemberFragment.pendingMessage = result.getJSONObject("results").getString("message");
                    closeScreen();

                } else {
                    AppUtils.showMessageDialog(activity, resources, result.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessageDialog(activity, resources, e.toString());
            }
        }
    }
}
