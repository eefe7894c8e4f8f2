/*
 * Shows one event received as a Serializable Section under "event_data" in the intent extras.
 * onCreate measures the screen, derives sizes, binds the views, and then calls bindEvent.
 * bindEvent fills the text fields, toggles the address row and the direction button, and attaches
 * an image pager. onNewIntent calls bindEvent again, so an existing instance can switch to a
 * different event. ImagePagerAdapter reads the current event field whenever it is asked.
 * closeScreen reopens HomeActivity when the extras marked the screen as opened from a
 * notification.
 */
package com.velvirix.gadhadataluka.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.fragment.ImageFragment;
import models.Section;
import utils.AppUtils;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.widget.CirclePageIndicator;

public class EventDetaiilActivity extends FragmentActivity implements View.OnClickListener {

    private Activity activity;
    private Resources resources;

    /**
     * Replaced on each bindEvent. Both the pager adapter and the direction click read whichever
     * event is current at the moment they run.
     */
    private Section event;

    private int screenWidth;
    private int screenHeight;

    private int smallPadding;
    private int mediumPadding;
    private int horizontalPadding;
    private int sidePadding;
    private int iconSize;
    private int iconPadding;
    private int imageHeight;
    private int directionPadding;

    private boolean fromNotification = false;

    private ImageView btnBack;
    private ImageView btnDirection;

    private ScrollView scrollDescription;

    private LinearLayout layoutScroll;
    private LinearLayout layoutAddress;

    private TextView txtHeadline;
    private TextView txtDescription;
    private TextView txtAddress;
    private TextView txtTime;

    private ImagePagerAdapter pagerAdapter;

    private ViewPager pagerImage;
    private CirclePageIndicator pageIndicator;

    /**
     * Every exception is swallowed here; for example, a null bundle fails on its first line.
     * Because scrollDescription starts GONE and is made visible only after the text is set, an
     * event that fails to load leaves the description area hidden. fromNotification also keeps its
     * previous value in that case.
     */
    private void bindEvent(Bundle bundle) {
        try {
            event = (Section) bundle.getSerializable("event_data");

            txtHeadline.setText(event.getTitle());
            txtDescription.setText(event.getDescription());
            // Produces the time header string, a space, and the formatted event date.
            txtTime.setText(resources.getString(R.string.header_time)
                    + " " + AppUtils.formatDate(event.getEventDate()));

            // The address row is hidden for a null or empty address, so no empty label is shown.
            if (event.getAddress() != null && !event.getAddress().equals("")) {
                txtAddress.setText(event.getAddress());
                layoutAddress.setVisibility(View.VISIBLE);
            } else {
                layoutAddress.setVisibility(View.GONE);
            }

            if (event.getDirectionLink() != null && !event.getDirectionLink().equals("")) {
                btnDirection.setVisibility(View.VISIBLE);
            } else {
                btnDirection.setVisibility(View.GONE);
            }

            scrollDescription.setVisibility(View.VISIBLE);

            // Read again on every bindEvent, so a later intent without the flag resets it to
            // false.
            fromNotification = bundle.getBoolean("from_notification", false);

            // With no items the pager and indicator are hidden and any earlier event's adapter,
            // whose count now reads this event, is taken off the pager.
            if (event.getImages().size() > 0) {

                pagerImage.setVisibility(View.VISIBLE);
                pageIndicator.setVisibility(View.VISIBLE);

                // A fresh adapter for each event, together with getItemPosition returning
                // POSITION_NONE, makes the pager drop the previous event's pages.
                pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
                pagerImage.setAdapter(pagerAdapter);

                pageIndicator.setViewPager(pagerImage);
            } else {
                pagerImage.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.GONE);
                pagerImage.setAdapter(null);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Uses the same percentage scheme as the other sizes, plus imageHeight and directionPadding.
     * For a 1080x1920 screen, imageHeight is 720 and directionPadding is 6 (from 6.75). The
     * direction icon therefore gets 57 - 6 = 51 px of padding, leaving it slightly larger than the
     * back icon inside the same 168 px box.
     */
    private void calculateSizes() {

        smallPadding = (int) (screenHeight * 1.042 / 100);
        mediumPadding = (int) (screenHeight * 2.083 / 100);
        imageHeight = (int) (screenHeight * 37.5 / 100);

        directionPadding = (int) (screenWidth * 0.625 / 100);
        horizontalPadding = (int) (screenWidth * 2.5 / 100);
        sidePadding = (int) (screenWidth * 3.125 / 100);

        iconPadding = (int) (screenWidth * 5.313 / 100);
        iconSize = (int) (screenWidth * 15.625 / 100);
    }

    private void closeScreen() {
        // FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front,
        // removing the activities above it, rather than stacking a new copy. NEW_TASK lets it
        // start even when there is no task left behind this screen.
        if (fromNotification) {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
    }

    private void bindViews() {
        btnBack = (ImageView) findViewById(R.id.img_back);
        btnBack.getLayoutParams().width = iconSize;
        btnBack.getLayoutParams().height = iconSize;
        btnBack.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        btnBack.setOnClickListener(this);

        btnDirection = (ImageView) findViewById(R.id.img_direction);
        btnDirection.getLayoutParams().width = iconSize;
        btnDirection.getLayoutParams().height = iconSize;
        btnDirection.setPadding(iconPadding - directionPadding, iconPadding - directionPadding,
                iconPadding - directionPadding, iconPadding - directionPadding);
        btnDirection.setOnClickListener(this);

        scrollDescription = (ScrollView) findViewById(R.id.scroll_description);
        scrollDescription.setVisibility(View.GONE);

        layoutScroll = (LinearLayout) findViewById(R.id.layout_scroll);
        layoutScroll.setPadding(horizontalPadding, smallPadding, horizontalPadding, smallPadding);

        txtHeadline = (TextView) findViewById(R.id.txt_headline);
        txtHeadline.setPadding(sidePadding, mediumPadding, sidePadding, smallPadding);

        txtTime = (TextView) findViewById(R.id.txt_time);
        txtTime.setPadding(sidePadding, 0, sidePadding, 0);

        layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
        layoutAddress.setPadding(sidePadding, mediumPadding, sidePadding, 0);

        txtAddress = (TextView) findViewById(R.id.txt_address);
        txtAddress.setPadding(horizontalPadding, 0, 0, 0);

        pagerImage = (ViewPager) findViewById(R.id.pager_image);
        // The pager's height includes its top padding, so the image area itself stays imageHeight
        // tall.
        pagerImage.getLayoutParams().height = imageHeight + mediumPadding;
        pagerImage.setPadding(0, mediumPadding, 0, 0);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.view_pager_indicator);
        pageIndicator.setPadding(sidePadding, smallPadding, sidePadding, smallPadding);
        float density = getResources().getDisplayMetrics().density;
        // Scaling by display density turns a 4 dp radius into pixels, for example 12 px at density
        // 3.
        pageIndicator.setRadius(4 * density);
        pageIndicator.setPageColor(resources.getColor(R.color.colorLine));
        pageIndicator.setFillColor(resources.getColor(R.color.colorPrimary));

        txtDescription = (TextView) findViewById(R.id.txt_description);
        txtDescription.setPadding(sidePadding, mediumPadding, sidePadding, mediumPadding);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeScreen();
    }

    @Override
    public void onClick(View view) {
        if (view == btnBack) {
            closeScreen();
        }
        if (view == btnDirection) {
            try {
                // The button is shown only when directionLink is non-empty. A failure to start the
                // activity, such as no app handling the URI, is ignored.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getDirectionLink())));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_event_detail);

        initFields();
        readScreenSize();
        calculateSizes();
        bindViews();
        // bindEvent must follow bindViews, because it writes into the views that bindViews looks
        // up.
        bindEvent(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bindEvent(intent.getExtras());
    }

    /**
     * Holds no event data of its own. Both the count and each page come from the activity's event
     * field at the time of the call.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return event.getImages().size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its own image plus the full image list, its index and
            // sidePadding.
            return ImageFragment.newInstance(event.getImages().get(position),
                    activity, position, event.getImages(), sidePadding);
        }

        // Pages are always recreated
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
