/*
 * Shows a portrait splash screen for about one second, then opens HomeActivity with a slide
 * animation and finishes itself. onCreate reads the display size, scales the view sizes from it
 * and subscribes to the FCM topic named in resources. onStart sizes the icon and title views and
 * posts the delayed switch. The visibility flag in GlobalApplication, set in onStart and cleared
 * in onStop, and the finishRequested field together decide whether the delayed task still opens
 * the home screen.
 */
package com.velvirix.gadhadataluka.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.application.GlobalApplication;

public class SplashActivity extends Activity {

    private Activity activity;

    private ImageView iconView;
    private TextView titleView;

    private int screenWidth;
    private int screenHeight;

    private int iconSize;
    private int iconPadding;
    private int titlePaddingTop;
    private static int splashDelayMs = 1000;

    /**
     * Set by closeSplash so that a delayed task firing after back was pressed does not start
     * HomeActivity.
     */
    private boolean finishRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);

        // initialization
        finishRequested = false;

        // prepare environment
        captureActivity();
        // The screen size must be read before computeSizes, which scales every size from these
        // fields; with both still 0, every size would be 0.
        readScreenSize();
        computeSizes();

        // init FCM
        FirebaseMessaging.getInstance().subscribeToTopic(this.getResources().getString(R.string.firebase_topic));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // initialization
        GlobalApplication.setVisible(true);

        // initialize layout
        setupLayout();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // set visible
        GlobalApplication.setVisible(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // close splash
        closeSplash();
    }

    // initialization methods
    private void captureActivity() {
        this.activity = this;
    }

    private void readScreenSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        // Display.getSize exists from API 16; older devices fall back to the deprecated getWidth
        // and getHeight.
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
        // Sizes are percentages of the screen, truncated to int. On a 1080x1920 screen: icon
        // 1080*31.25/100 = 337.5 -> 337, padding 1080*3.125/100 = 33.75 -> 33, title top padding
        // 1920*2.083/100 = 39.99 -> 39.
        this.iconSize = (int) (this.screenWidth * 31.25 / 100.0);
        this.iconPadding = (int) (this.screenWidth * 3.125 / 100.0);
        this.titlePaddingTop = (int) (this.screenHeight * 2.083 / 100.0);
    }

    // *** layout methods
    private void setupLayout() {
        // initialize major views
        this.iconView = (ImageView) this.findViewById(R.id.img_icon);
        // The icon view gets the icon size plus padding on both sides: 337 + 2*33 = 403 px in the
        // 1080-wide example.
        this.iconView.getLayoutParams().width = this.iconSize + (this.iconPadding * 2);
        this.iconView.getLayoutParams().height = this.iconSize + (this.iconPadding * 2);

        this.titleView = (TextView) this.findViewById(R.id.txt_title);
        // The bottom padding is twice the top, so 78 px in the example.
        this.titleView.setPadding(this.iconPadding, this.titlePaddingTop, this.iconPadding, 2 * this.titlePaddingTop);

        // do time delay wait for this splash
        new Handler().postDelayed(new Runnable() {

            public void run() {

                // Runs on the main thread after splashDelayMs. It skips the switch if onStop
                // cleared the flag or back was pressed.
                if (GlobalApplication.isVisible() && !finishRequested) {
                    // splash delay has elapsed, just open home screen
                    Intent intent = new Intent(activity, HomeActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    activity.finish();
                }
            }
        }, splashDelayMs);
    }

    private void closeSplash() {
        // close this splash screen
        finishRequested = true;
        try {
            this.activity.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
