/*
 * Shows the members of the village given by the village_id extra in a vertical list. onCreate runs
 * a fixed order: fields and API client, screen size, sizes scaled from the width, views, then
 * loading, because loadMembers touches views that setupViews finds. loadMembers shows a spinner
 * and either reports no network or starts MembersTask. MembersTask calls the API off the main
 * thread, then parses the JSON into Place objects back on the main thread. Every failure ends in
 * showMessage, which replaces the spinner and list with a text alert.
 */
package com.velvirix.gadhadataluka.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SpecialPersonAdapter;
import app.api.ApiClient;
import models.Place;
import utils.AppUtils;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.application.GlobalApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the members of one village. The API fills the shared
 * GlobalApplication.yuvaSangathanMembers list.
 */
public class YuvaDetaiilActivity extends FragmentActivity

        implements View.OnClickListener {

    /**
     * Intent key for the village id. A caller that omits it leaves villageId at 0, and the request
     * is made for 0.
     */
    public static String EXTRA_VILLAGE_ID = "village_id";

    private Activity activity;
    private Resources resources;

    private ImageView backButton;

    private ProgressBar loadingView;
    private TextView alertView;

    private RecyclerView membersList;
    private SpecialPersonAdapter membersAdapter;

    private int villageId = 0;

    private ApiClient api;

    private int screenWidth;
    private int screenHeight;

    private int iconSize;
    private int padding;
    private int smallPadding;

    // *** lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_yuva);

        // prepare environment
        initFields();
        readScreenSize();
        computeSizes();
        setupViews();
        loadMembers();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // close activity
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this activity as its click listener, so clicks from other views
        // are ignored.
        if (v == this.backButton) {
            closeActivity();
        }
    }

    // headless methods
    private void initFields() {
        this.activity = this;
        this.resources = this.getResources();
        // The ApiClient is built once here and later used by MembersTask on a background thread.
        this.api = new ApiClient(this.activity);
    }

    private void readScreenSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            this.screenWidth = size.x;
            this.screenHeight = size.y;
        } else {
            this.screenWidth = display.getWidth();
            this.screenHeight = display.getHeight();
        }
    }

    private void computeSizes() {
        // Sizes are percentages of the width, truncated to int. For 1080 px: icon 1080*15.625/100
        // = 168.75 -> 168, padding 1080*5.313/100 = 57.38 -> 57, small padding 1080*1.25/100 =
        // 13.5 -> 13.
        this.iconSize = (int) (this.screenWidth * 15.625 / 100.0);
        this.padding = (int) (this.screenWidth * 5.313 / 100.0);
        this.smallPadding = (int) (this.screenWidth * 1.25 / 100.0);
    }

    private void closeActivity() {
        // Finishes with the mirror of the slide that SplashActivity uses when it opens the home
        // screen.
        this.activity.finish();
        this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // *** layout methods
    private void setupViews() {
        this.backButton = (ImageView) this.findViewById(R.id.img_back);
        this.backButton.getLayoutParams().width = this.iconSize;
        this.backButton.getLayoutParams().height = this.iconSize;
        // The padding lies inside the square, so the image draws in iconSize minus twice the
        // padding: 168 - 114 = 54 px in the 1080 example.
        this.backButton.setPadding(
                this.padding,
                this.padding,
                this.padding,
                this.padding
        );
        this.backButton.setOnClickListener(this);

        this.loadingView = (ProgressBar) this.findViewById(R.id.progress_loading);
        this.loadingView.getLayoutParams().height = this.iconSize;
        this.loadingView.getLayoutParams().width = this.iconSize;

        this.alertView = (TextView) this.findViewById(R.id.txt_alert);
        this.alertView.setPadding(this.padding, 0, this.padding, 0);
        this.alertView.setVisibility(View.GONE);

        this.membersList = (RecyclerView) this.findViewById(R.id.list_members);
        this.membersList.setPadding(this.smallPadding, 0, this.smallPadding, 0);
        this.membersList.setLayoutManager(new LinearLayoutManager(this.activity));

        this.membersAdapter = new SpecialPersonAdapter(this.activity, GlobalApplication.yuvaSangathanMembers, this.screenWidth, this.screenHeight);
        this.membersList.setAdapter(this.membersAdapter);

        // The list stays hidden until a load succeeds. loadMembers and showMessage also hide it
        // while the spinner or an alert is shown.
        this.membersList.setVisibility(View.GONE);
    }

    private void loadMembers() {
        try {
            Intent intent = getIntent();
            // getIntExtra returns 0 when the extra is missing. The catch keeps villageId at 0 if
            // reading the intent throws.
            this.villageId = intent.getIntExtra(EXTRA_VILLAGE_ID, 0);
        } catch (Exception ignored) {
        }

        // Emptying the shared list first drops rows from another village. The list view is hidden
        // during loading, so no adapter refresh is needed yet.
        GlobalApplication.yuvaSangathanMembers.clear();

        this.loadingView.setVisibility(View.VISIBLE);
        this.alertView.setVisibility(View.GONE);
        this.membersList.setVisibility(View.GONE);

        // loadMembers is only called from onCreate, so the no-network alert stays until the screen
        // is created again.
        if (!AppUtils.isNetworkAvailable(this.activity)) {
            // no internet
            showMessage(resources.getString(R.string.alert_no_network));

        } else {
            // do background processing
            new MembersTask().execute();
        }
    }

    /**
     * Used for network, API and parsing errors. The catch keeps a failed view update from crashing
     * the caller.
     */
    private void showMessage(String message) {
        try {
            this.loadingView.setVisibility(View.GONE);
            this.alertView.setText(message);
            this.alertView.setVisibility(View.VISIBLE);
            this.membersList.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // inner class
    private class MembersTask extends AsyncTask<Object, Object, JSONObject> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected JSONObject doInBackground(Object... params) {
            // get initial data by calling api
            return api.getYuvaSangathan(villageId);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A reply must have is_success true and results.members as an array. When
                // is_success is false, the reply's message field is shown instead.
                if (result.getBoolean("is_success")) {
                    // get results
                    JSONObject resultSet = result.getJSONObject("results");
                    JSONArray members = resultSet.getJSONArray("members");

                    ArrayList<Place> memberList = new ArrayList<>();
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        // member_position is optional and becomes an empty string. The other keys
                        // are required: a missing one throws, the catch below shows the error
                        // text, and nothing is added to the shared list.
                        Place m = new Place(
                                member.getInt("member_id"),
                                member.getString("member_name"),
                                member.has("member_position") ? member.getString("member_position") : "",
                                member.getString("member_village"),
                                member.getString("member_image"),
                                false
                        );
                        memberList.add(m);
                    }
                    // Replaces the list, so a village screen opened again before an earlier load
                    // ends shows only this village's members. The adapter shares
                    // GlobalApplication.yuvaSangathanMembers, so this refresh picks up the items.
                    GlobalApplication.yuvaSangathanMembers.clear();
                    GlobalApplication.yuvaSangathanMembers.addAll(memberList);
                    membersAdapter.notifyDataSetChanged();

                    // show the member list
                    loadingView.setVisibility(View.GONE);
                    alertView.setVisibility(View.GONE);
                    membersList.setVisibility(View.VISIBLE);
                } else {
                    // show error message
                    showMessage(result.getString("message"));
                }

            } catch (Exception ex) {
                // A null result, a missing key or a type mismatch all land here, and the exception
                // text itself is shown to the user.
                ex.printStackTrace();
                showMessage(ex.toString());
            }
        }

    }

}
