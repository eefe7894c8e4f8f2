/*
 * Displays one Listing from the "news_data" extra: its headline, formatted time, description and,
 * when it has images, an image pager with a dot indicator. onCreate sets up fields, screen sizes,
 * derived spacing and views in that order, then loadNews fills the views; onNewIntent runs
 * loadNews again so a new intent refreshes the same screen. The send button checks the mobile
 * number and reply text, and then SendReplyTask posts them with the listing id through ApiClient
 * off the UI thread and shows the server's message. Back either just finishes or, for a screen
 * opened from a notification, starts HomeActivity first.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiClient;
import app.ui.fragment.ImageFragment;
import models.Listing;
import utils.AppUtils;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.widget.CirclePageIndicator;

import org.json.JSONObject;

/**
 * Shows one Listing passed in the intent, with an image pager when it has images. It also has a
 * reply form that sends a mobile number and reply text.
 */
public class NewsDetaiilActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Same object as this, used from nested classes and listeners.
     */
    private Activity activity;
    private Resources resources;

    private int screenWidth;
    private int screenHeight;

    private int spacingSmall;
    private int spacingMedium;
    private int imageAreaHeight;
    private int horizontalPadding;
    private int textPadding;
    private int iconPadding;
    private int iconSize;

    private TextView sendButton;
    private ProgressBar loadingBar;
    private ImageView backButton;
    private ScrollView scrollView;
    private LinearLayout scrollLayout;
    private LinearLayout replyLayout;
    private FrameLayout replyFrame;

    private TextView headlineText;
    private TextView timeText;
    private ViewPager imagePager;
    private CirclePageIndicator pageIndicator;
    private NewsPagerAdapter pagerAdapter;

    private TextView descriptionText;
    private View spaceView;

    private EditText mobileEditText;
    private View spaceEditView;
    private EditText replyEditText;
    private TextView replyHeadlineText;

    /**
     * Listing now shown; set by loadNews and read by the pager adapter and SendReplyTask.
     */
    private Listing newsData;
    private ApiClient api;

    /**
     * From the "from_notification" extra; makes goBack start HomeActivity before finishing.
     */
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_news_detail);
        initFields();
        readScreenSize();
        computeSpacing();
        bindViews();
        loadNews(getIntent().getExtras());
    }

    /**
     * Reuses this instance for a new listing. Only the passed extras are read; getIntent() still
     * returns the intent that created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadNews(intent.getExtras());
    }

    /**
     * Any exception, such as absent extras or a null listing, is caught silently. On a first load
     * that fails before the scroll view is shown, the content stays hidden because bindViews hid
     * it.
     */
    private void loadNews(Bundle extras) {
        try {
            newsData = (Listing) extras.getSerializable("news_data");
            headlineText.setText(newsData.getTitle());
            descriptionText.setText(newsData.getDescription());
            timeText.setText(AppUtils.formatDate(newsData.getAddedAt()));
            scrollView.setVisibility(View.VISIBLE);
            fromNotification = extras.getBoolean("from_notification", false);

            // Pager and indicator are shown only when the listing has images. A new adapter is
            // created on each load so the pager reads the current listing; without images any
            // earlier adapter is taken off the pager.
            if (newsData.getImages().size() > 0) {
                imagePager.setVisibility(View.VISIBLE);
                pageIndicator.setVisibility(View.VISIBLE);
                pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
                imagePager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(imagePager);
            } else {
                imagePager.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.GONE);
                imagePager.setAdapter(null);
            }
        } catch (Exception e) {}
    }

    /**
     * Vertical spacing is a percentage of screen height, and horizontal sizes a percentage of
     * width. A 1920-high screen gives imageAreaHeight 720 and spacingMedium 39.99, truncated to
     * 39.
     */
    private void computeSpacing() {
        spacingSmall = (int) (screenHeight * 1.042 / 100);
        spacingMedium = (int) (screenHeight * 2.083 / 100);
        imageAreaHeight = (int) (screenHeight * 37.5 / 100);
        horizontalPadding = (int) (screenWidth * 2.5 / 100);
        textPadding = (int) (screenWidth * 3.125 / 100);
        iconPadding = (int) (screenWidth * 5.313 / 100);
        iconSize = (int) (screenWidth * 15.625 / 100);
    }

    /**
     * When opened from a notification, HomeActivity is started first so the user ends up there.
     * CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity and removes the activities above it.
     */
    private void goBack() {
        if (fromNotification) {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }

        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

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
        api = new ApiClient(activity);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.getLayoutParams().width = iconSize;
        backButton.getLayoutParams().height = iconSize;
        backButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        backButton.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scroll_description);
        scrollView.setVisibility(View.GONE);

        scrollLayout = (LinearLayout) findViewById(R.id.layout_scroll);
        scrollLayout.setPadding(horizontalPadding, spacingSmall, horizontalPadding, spacingSmall);

        headlineText = (TextView) findViewById(R.id.txt_headline);
        headlineText.setPadding(textPadding, spacingMedium, textPadding, spacingSmall);

        timeText = (TextView) findViewById(R.id.txt_time);
        timeText.setPadding(textPadding, 0, textPadding, 0);

        imagePager = (ViewPager) findViewById(R.id.pager_image);
        // The pager height includes its top padding, so the image area inside keeps
        // imageAreaHeight.
        imagePager.getLayoutParams().height = imageAreaHeight + spacingMedium;
        imagePager.setPadding(0, spacingMedium, 0, 0);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.view_pager_indicator);
        pageIndicator.setPadding(textPadding, spacingSmall, textPadding, spacingSmall);

        // Dot radius is 4 dp converted to pixels; at density 3.0 that is 12 px.
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(4.0f * density);
        pageIndicator.setPageColor(resources.getColor(R.color.colorLine));
        pageIndicator.setFillColor(resources.getColor(R.color.colorPrimary));

        descriptionText = (TextView) findViewById(R.id.txt_description);
        descriptionText.setPadding(textPadding, spacingMedium, textPadding, spacingMedium);

        spaceView = findViewById(R.id.view_space);
        spaceView.getLayoutParams().height = spacingMedium;

        replyLayout = (LinearLayout) findViewById(R.id.layout_reply);
        replyLayout.setPadding(textPadding, spacingMedium, textPadding, spacingMedium);

        replyHeadlineText = (TextView) findViewById(R.id.txt_headline_reply);
        replyHeadlineText.setPadding(0, 0, 0, spacingMedium);

        replyEditText = (EditText) findViewById(R.id.edt_reply);
        replyEditText.setPadding(horizontalPadding, spacingMedium, horizontalPadding, spacingMedium);

        spaceEditView = findViewById(R.id.view_space_edt);
        spaceEditView.getLayoutParams().height = spacingMedium;

        mobileEditText = (EditText) findViewById(R.id.edt_mobile_number);
        mobileEditText.setPadding(horizontalPadding, spacingMedium, horizontalPadding, spacingMedium);

        replyFrame = (FrameLayout) findViewById(R.id.frame_btn);
        replyFrame.setPadding(0, spacingMedium, 0, 0);

        sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setPadding(
                horizontalPadding + textPadding,
                spacingSmall,
                horizontalPadding + textPadding,
                spacingSmall
        );
        sendButton.setOnClickListener(this);
        sendButton.setVisibility(View.VISIBLE);

        loadingBar = (ProgressBar) findViewById(R.id.progress_loading);
        // The spinner is a square of iconPadding + textPadding, 57 + 33 = 90 on a 1080-wide
        // screen, and takes the send button's place while a reply is sending.
        loadingBar.getLayoutParams().height = iconPadding + textPadding;
        loadingBar.getLayoutParams().width = iconPadding + textPadding;
        loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            goBack();
        }

        // Checks run in order and stop at the first failure: empty number, a number that
        // AppUtils.isTenDigits rejects, empty reply, then no network. Only when all pass is the
        // button swapped for the spinner and the task started.
        if (view == sendButton) {
            AppUtils.hideKeyboard(replyEditText, activity);

            if (mobileEditText.getText().toString().trim().equals("")) {
                AppUtils.showMessageDialog(activity, resources, resources.getString(R.string.alert_mobile_number));
            } else if (!AppUtils.isTenDigits(mobileEditText.getText().toString().trim())) {
                AppUtils.showMessageDialog(activity, resources, resources.getString(R.string.alert_invalid_mobile_number));
            } else if (replyEditText.getText().toString().trim().equals("")) {
                AppUtils.showMessageDialog(activity, resources, resources.getString(R.string.alert_reply));
            } else if (!AppUtils.isNetworkAvailable(activity)) {
                AppUtils.showMessageDialog(activity, resources, resources.getString(R.string.alert_no_network));
            } else {
                loadingBar.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                new SendReplyTask().execute();
            }
        }
    }

    /**
     * Pages come from newsData's image list. Each fragment gets its own image, its position, the
     * whole list and textPadding.
     */
    public class NewsPagerAdapter extends FragmentStatePagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(
                    newsData.getImages().get(position),
                    activity,
                    position,
                    newsData.getImages(),
                    textPadding
            );
        }

        @Override
        public int getCount() {
            return newsData.getImages().size();
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page when it refreshes, so
         * fragments of a former listing are not reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * doInBackground reads both EditText values on the worker thread. onPostExecute runs on the UI
     * thread and always swaps the spinner back to the send button first.
     */
    private class SendReplyTask extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... params) {
            return api.replyToNews(
                    newsData.getNewsId(),
                    mobileEditText.getText().toString().trim(),
                    replyEditText.getText().toString().trim()
            );
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                loadingBar.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);

                // On success the dialog shows results.message and both fields are cleared;
                // otherwise it shows the top-level message. A null result or a missing key throws,
                // and the dialog then shows the exception text instead.
                if (result.getBoolean("is_success")) {
                    AppUtils.showMessageDialog(
                            activity,
                            resources,
                            result.getJSONObject("results").getString("message")
                    );
                    mobileEditText.setText("");
                    replyEditText.setText("");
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
