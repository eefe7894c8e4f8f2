/*
 * Shows a portrait form that registers a business with the server. onCreate creates the API
 * client, reads the screen size, derives every padding from it, and then binds the views, filling
 * the type spinner from GlobalApplication.businessTypes. Tapping send hides the keyboard and
 * checks the fields in a fixed order. If every check passes, the button is swapped for a progress
 * spinner and RegisterBusinessTask starts with the id of the chosen type. The task sends the
 * trimmed field values through ApiClient.registerBusiness off the main thread. Back on the main
 * thread it restores the button and shows the server's message, clearing the form only on success.
 */
package com.velvirix.gadhadataluka.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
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
import models.Category;
import utils.AppUtils;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.application.GlobalApplication;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Form that registers a new business with the server. The business types are the ones the
 * business list last received, in GlobalApplication.businessTypes.
 */
public class AddNewBusinessActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set to this screen in initFields; the helpers and the task use it as their Context and to
     * finish the screen.
     */
    private Activity activity;
    private Resources resources;

    /**
     * Created in initFields; RegisterBusinessTask makes the registration call through it.
     */
    private ApiClient apiClient;

    /**
     * Screen size in pixels, read once by readScreenSize and used only to derive the paddings
     * below.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Paddings and icon size in pixels, all set by calculateSizes before bindViews applies them.
     */
    private int smallPadding;
    private int mediumPadding;
    private int horizontalPadding;
    private int sidePadding;
    private int iconSize;
    private int iconPadding;

    /**
     * Names of GlobalApplication.businessTypes in the same order, so a spinner position is also an
     * index into businessTypes.
     */
    private ArrayList<String> businessTypeNames = new ArrayList<String>();
    /**
     * Built in bindViews over businessTypeNames, so the spinner rows are exactly those names in
     * the same order.
     */
    private ArrayAdapter<String> businessTypeAdapter;

    private ImageView btnBack;

    private LinearLayout layoutScroll;
    private LinearLayout layoutDetail;

    private Spinner spinnerBusinessType;

    private EditText edtBusinessName;
    private EditText edtOwnerName;
    private EditText edtContactNo;
    private EditText edtEmail;
    private EditText edtAddress;
    private EditText edtDetail;

    private FrameLayout frameBtn;
    private TextView btnSend;
    private ProgressBar progressLoading;

    /**
     * Spacing is a fraction of the screen, as on the member form.
     */
    private void calculateSizes() {

        // For a 1920 px tall screen, smallPadding = (int) (1920 * 1.042 / 100) = 20 and
        // mediumPadding = (int) 39.99 = 39.
        smallPadding = (int) (screenHeight * 1.042 / 100);
        mediumPadding = (int) (screenHeight * 2.083 / 100);

        // For a 1080 px wide screen, horizontalPadding = 27 and sidePadding = (int) 33.75 = 33.
        horizontalPadding = (int) (screenWidth * 2.5 / 100);
        sidePadding = (int) (screenWidth * 3.125 / 100);

        // For a 1080 px wide screen, iconPadding = (int) 57.38 = 57 and iconSize = (int) 168.75 =
        // 168.
        iconPadding = (int) (screenWidth * 5.313 / 100);
        iconSize = (int) (screenWidth * 15.625 / 100);
    }

    /**
     * finish() is called first; overridePendingTransition right after it sets the slide animation
     * this screen leaves with. The back icon and the back key both leave through here.
     */
    private void closeScreen() {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Display.getSize exists from API 16 (Jelly Bean) on; older devices fall back to getWidth and
     * getHeight.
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
     * Pads a form field and spaces it from the one above.
     */
    private void sizeField(View field) {
        // Precondition: the field's parent is a LinearLayout, otherwise the cast throws
        // ClassCastException. The margin is written into the existing params, so it applies at the
        // first layout pass.
        field.setPadding(horizontalPadding, mediumPadding, horizontalPadding, mediumPadding);
        ((LinearLayout.LayoutParams) field.getLayoutParams()).topMargin = mediumPadding;
    }

    private void bindViews() {

        // The back icon is a square of iconSize with iconPadding on every side. At a width of 1080
        // that is 168 px with 57 px padding, leaving 54 px for the image.
        btnBack = (ImageView) findViewById(R.id.img_back);
        btnBack.getLayoutParams().width = iconSize;
        btnBack.getLayoutParams().height = iconSize;
        btnBack.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        btnBack.setOnClickListener(this);

        layoutScroll = (LinearLayout) findViewById(R.id.layout_scroll);
        layoutScroll.setPadding(horizontalPadding, smallPadding, horizontalPadding, smallPadding);

        layoutDetail = (LinearLayout) findViewById(R.id.layout_detail);
        layoutDetail.setPadding(sidePadding, mediumPadding, sidePadding, mediumPadding);

        spinnerBusinessType = (Spinner) findViewById(R.id.spinner_business_type);
        sizeField(spinnerBusinessType);
        // The list is cleared first so the names mirror businessTypes exactly. If businessTypes is
        // empty, the spinner has no rows and reports position -1, which the send check rejects.
        businessTypeNames.clear();
        for (Category category : GlobalApplication.businessTypes) {
            businessTypeNames.add(category.getName());
        }
        // row_spinner draws the closed spinner; the open list uses the platform's
        // simple_spinner_dropdown_item.
        businessTypeAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner, businessTypeNames);
        businessTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBusinessType.setAdapter(businessTypeAdapter);

        edtBusinessName = (EditText) findViewById(R.id.edt_business_name);
        sizeField(edtBusinessName);

        edtOwnerName = (EditText) findViewById(R.id.edt_owner_name);
        sizeField(edtOwnerName);

        edtContactNo = (EditText) findViewById(R.id.edt_contact_no);
        sizeField(edtContactNo);

        edtEmail = (EditText) findViewById(R.id.edt_email);
        sizeField(edtEmail);

        edtAddress = (EditText) findViewById(R.id.edt_address);
        sizeField(edtAddress);

        edtDetail = (EditText) findViewById(R.id.edt_detail);
        sizeField(edtDetail);

        frameBtn = (FrameLayout) findViewById(R.id.frame_btn);
        frameBtn.setPadding(0, mediumPadding, 0, 0);

        btnSend = (TextView) findViewById(R.id.btn_send);
        // The side padding is sidePadding plus horizontalPadding, e.g. 33 + 27 = 60 px at a width
        // of 1080.
        btnSend.setPadding(sidePadding + horizontalPadding, smallPadding,
                sidePadding + horizontalPadding, smallPadding);
        btnSend.setOnClickListener(this);
        // The button starts visible and the progress bar invisible; onClick and onPostExecute swap
        // the two while a request runs.
        btnSend.setVisibility(View.VISIBLE);

        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        // The progress bar is square, iconPadding + sidePadding per side, e.g. 57 + 33 = 90 px at
        // a width of 1080.
        progressLoading.getLayoutParams().height = iconPadding + sidePadding;
        progressLoading.getLayoutParams().width = iconPadding + sidePadding;
        progressLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the spinner to the first type and empties every text field. The shown code calls it
     * only after a successful registration.
     */
    private void clearForm() {
        spinnerBusinessType.setSelection(0);
        edtBusinessName.setText("");
        edtOwnerName.setText("");
        edtContactNo.setText("");
        edtEmail.setText("");
        edtAddress.setText("");
        edtDetail.setText("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeScreen();
    }

    @Override
    public void onClick(View view) {
        // The back icon and the send button share this listener and are told apart by identity.
        if (view == btnBack) {
            closeScreen();
        }
        if (view == btnSend) {

            AppUtils.hideKeyboard(edtBusinessName, activity);

            // Checks run in order and only the first failure is shown. The e-mail is optional, but
            // one that is given must look like an address.
            String message = "";
            // This is -1 when the spinner has no rows. The range check below also guards the later
            // businessTypes.get(typePosition).
            int typePosition = spinnerBusinessType.getSelectedItemPosition();
            String email = edtEmail.getText().toString().trim();
            if (typePosition < 0 || typePosition >= GlobalApplication.businessTypes.size()) {

                message = resources.getString(R.string.alert_business_type);

            } else if (edtBusinessName.getText().toString().trim().equals("")) {

                message = resources.getString(R.string.alert_business_name);

            } else if (edtOwnerName.getText().toString().trim().equals("")) {

                message = resources.getString(R.string.alert_owner_name);

            } else if (edtContactNo.getText().toString().trim().equals("")) {

                message = resources.getString(R.string.alert_contact_no);

            } else if (!AppUtils.isTenDigits(edtContactNo.getText().toString().trim())) {

                // Reached only for a non-empty number, so an empty field gets the missing-number
                // message rather than the invalid-number one.
                message = resources.getString(R.string.alert_invalid_mobile_number);

            } else if (!email.equals("") && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

                // Only a non-empty e-mail is matched against Patterns.EMAIL_ADDRESS; an empty one
                // passes and is sent as an empty string.
                message = resources.getString(R.string.alert_email);

            } else if (edtAddress.getText().toString().trim().equals("")) {

                message = resources.getString(R.string.alert_business_address);

            } else if (edtDetail.getText().toString().trim().equals("")) {

                message = resources.getString(R.string.alert_business_detail);

            } else if (!AppUtils.isNetworkAvailable(activity)) {

                // The network check comes last, so field errors are still reported while offline.
                message = resources.getString(R.string.alert_no_network);
            }
            // The message is still empty only when every check passed.
            if (message.equals("")) {

                // The spinner replaces the button while the task runs, so the form cannot be sent
                // twice.
                progressLoading.setVisibility(View.VISIBLE);
                // The type id is fixed now from the checked position, while the text fields are
                // read later by the task.
                btnSend.setVisibility(View.INVISIBLE);
                (new RegisterBusinessTask(GlobalApplication.businessTypes.get(typePosition).getId())).execute();

            } else {
                // Only the first failed check's text is shown.
                AppUtils.showMessageDialog(activity, resources, message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so the sizes computed once from the portrait screen
        // stay valid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_add_business);

        // initFields runs first, so activity, resources and apiClient exist for bindViews and the
        // task.
        initFields();

        // Sizes must exist before bindViews applies them.
        readScreenSize();
        calculateSizes();

        bindViews();
    }

    /**
     * Runs one registration request. The business-type id is passed in when the task is built; the
     * text fields are read when it runs.
     */
    private class RegisterBusinessTask extends AsyncTask<Object, Object, JSONObject> {

        private final int typeId;

        RegisterBusinessTask(int typeId) {
            this.typeId = typeId;
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            // Sends each field trimmed, the same way the checks read them.
            return apiClient.registerBusiness(
                    typeId,
                    edtBusinessName.getText().toString().trim(),
                    edtOwnerName.getText().toString().trim(),
                    edtContactNo.getText().toString().trim(),
                    edtEmail.getText().toString().trim(),
                    edtAddress.getText().toString().trim(),
                    edtDetail.getText().toString().trim());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // The button is restored before the response is read, so it comes back even when
                // reading the response throws.
                progressLoading.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
                // On success the message comes from "results"."message", otherwise from the
                // top-level "message". A null result or a missing key falls to the catch.
                if (result.getBoolean("is_success")) {
                    AppUtils.showMessageDialog(activity, resources, result.getJSONObject("results").getString("message"));
                    // Fields are cleared only on success, so a failed form can be sent again.
                    clearForm();
                } else {
                    AppUtils.showMessageDialog(activity, resources, result.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the exception's own text is shown in the dialog.
                AppUtils.showMessageDialog(activity, resources, e.toString());
            }
        }
    }
}
