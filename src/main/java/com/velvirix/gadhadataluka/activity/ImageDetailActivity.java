/*
 * Shows a swipeable full-screen gallery of image URLs and saves the visible image to the app
 * folder. The URLs are copied from GlobalApplication.imageUrls at creation, and the gallery opens
 * at the index given in the "image_index" extra. A save click first checks that the pager position
 * has a URL and that write-storage permission is held; if permission is missing it asks for it,
 * and onRequestPermissionsResult starts the download once it is granted. startDownload runs an
 * OkHttp call whose body is wrapped by ProgressResponseBody, so each read updates the progress bar
 * on the UI thread. The cancel button cancels the shared downloadCall, and both outcome callbacks
 * end by hiding the progress layout.
 */
package com.velvirix.gadhadataluka.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.application.GlobalApplication;

import app.ui.fragment.ImageVideoFragment;
import utils.AppUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Okio;
import okio.Source;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen pager over the image URLs copied from GlobalApplication.imageUrls. The save
 * button downloads the current image into the app folder, shows percentage progress, and can be
 * cancelled.
 */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Same object as this, set in initFields, so anonymous callbacks can reach the activity where
     * this would mean the callback.
     */
    private Activity activity;
    private Resources resources;

    /**
     * Display size in pixels from readScreenSize; every computed size below is a percentage of one
     * of these.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Pixel sizes from computeSizes; bindViews reads them, so computeSizes must run before it.
     */
    private int seekBarHeight;
    private int layoutPadding;
    private int smallSpacing;
    private int iconPadding;
    private int cancelSize;
    private int iconSize;

    private ViewPager imagePager;
    private ImagePagerAdapter pagerAdapter;

    /**
     * Own list filled in initFields, so the pager's count and URLs come from this list, not from
     * the shared one.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    private ImageView backButton;
    private ImageView saveButton;
    private ImageView cancelButton;

    private LinearLayout downloadLayout;
    private TextView progressText;
    private SeekBar progressBar;

    private boolean isDownloading;
    /**
     * Page shown first, from the "image_index" extra, defaulting to 0.
     */
    private int startIndex = 0;

    /**
     * Null until the first save; the cancel button cancels whichever call it last held.
     */
    private okhttp3.Call downloadCall;

    /**
     * Downloads imageUrl on an OkHttp worker thread and writes it as a .jpg, named by the current
     * milliseconds, in the app folder. With no connection, or when the app folder cannot be made,
     * it shows a toast and returns without any network call; otherwise the progress layout is
     * reset to 0% and shown before the call is queued.
     */
    private void startDownload(String imageUrl) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, resources.getString(R.string.alert_no_network), Toast.LENGTH_LONG).show();
            return;
        }

        progressBar.setProgress(0);
        progressText.setText("0%");
        downloadLayout.setVisibility(View.VISIBLE);

        // The layout is hidden again on this path because it was already shown just above.
        if (!AppUtils.createAppDirectory()) {
            Toast.makeText(activity, resources.getString(R.string.alert_something_wrong), Toast.LENGTH_LONG).show();
            downloadLayout.setVisibility(View.GONE);
            return;
        }

        // Called from ProgressResponseBody on the thread reading the body, so the view updates are
        // posted to the UI thread.
        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // Multiplying before dividing keeps integer division from truncating every partial
                // read to 0. For example, 512 of 2048 bytes gives 51200 / 2048 = 25. A body of
                // unknown (-1) or zero length shows 0.
                final int progress = contentLength > 0 ? (int) ((bytesRead * 100) / contentLength) : 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        progressText.setText(progress + "%");
                    }
                });
            }
        };

        // A new client is built per download so its interceptor holds this download's progress
        // listener.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Wrap each response body so that reading it reports download progress
        clientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // Only the body is swapped; status and headers stay those of the original
                // response.
                Response.Builder responseBuilder = originalResponse.newBuilder();
                responseBuilder.body(new ProgressResponseBody(originalResponse.body(), progressListener));
                return responseBuilder.build();
            }
        });

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(imageUrl);

        downloadCall = client.newCall(requestBuilder.build());
        // enqueue returns at once, and one of the two callbacks later runs on a background thread.
        downloadCall.enqueue(new okhttp3.Callback() {
            // Handles errors before a response arrives, including a cancel at that stage;
            // call.isCanceled() picks the cancelled message over the generic alert.
            @Override
            public void onFailure(final okhttp3.Call call, IOException ex) {
                ex.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                activity,
                                call.isCanceled()
                                        ? activity.getResources().getString(R.string.msg_cancelled)
                                        : activity.getResources().getString(R.string.alert_something_wrong),
                                Toast.LENGTH_LONG
                        ).show();

                        downloadLayout.setVisibility(View.GONE);
                        isDownloading = false;
                    }
                });
            }

            // Reading response.body() here pulls bytes through ProgressResponseBody, so progress
            // advances while the file is being written. A cancel during this read shows up as an
            // exception in the catch below.
            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                String resultMessage = "";
                String filePath = "";

                if (response.isSuccessful()) {
                    try {
                        // The time-based name is appended straight to the folder path, so two
                        // saves in different milliseconds get different files.
                        filePath = AppUtils.getAppFolderPath() + System.currentTimeMillis() + ".jpg";
                        // write takes the whole body as one byte array. The stream is closed even
                        // when reading the body fails.
                        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
                            outputStream.write(response.body().bytes());
                        }

                        resultMessage = activity.getResources().getString(R.string.msg_image_save);

                        try {
                            // Asks the media scanner to index the new file so other apps can list
                            // it; any error here is ignored and the save still reports success.
                            MediaScannerConnection.scanFile(
                                    activity,
                                    new String[]{filePath},
                                    null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {}
                                    }
                            );
                        } catch (Exception e2) {}
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        // A cancel during the body read is recognised only by the exception text
                        // containing "cancel" or "socket closed", and then the partly written file
                        // is deleted. Other errors show the generic alert without deleting.
                        if (ex.toString().toLowerCase().contains("cancel") || ex.toString().toLowerCase().contains("socket closed")) {
                            resultMessage = activity.getResources().getString(R.string.msg_cancelled);
                            AppUtils.deleteFile(filePath);
                        } else {
                            resultMessage = activity.getResources().getString(R.string.alert_something_wrong);
                        }
                    }
                } else {
                    // Not a successful response, so no file is created; its body is released.
                    response.close();
                    resultMessage = activity.getResources().getString(R.string.msg_image_not_save);
                }

                // Every path ends here: the UI thread shows the chosen message and hides the
                // progress layout.
                try {
                    final String finalMessage = resultMessage;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, finalMessage, Toast.LENGTH_LONG).show();
                            downloadLayout.setVisibility(View.GONE);
                            isDownloading = false;
                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so sizes computed once from the screen in onCreate keep matching the
        // layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_image_detail);
        // Order matters: computeSizes needs the screen size, bindViews needs the sizes and assigns
        // imagePager, and setupPager uses imagePager.
        initFields();
        readScreenSize();
        computeSizes();
        bindViews();
        setupPager();
    }

    /**
     * Each size is a percentage of one screen side, truncated to int. On a 1080-wide screen
     * iconSize is 1080 * 15.625 / 100 = 168.75, truncated to 168, and iconPadding is 57.38,
     * truncated to 57.
     */
    private void computeSizes() {
        seekBarHeight = (int) (screenHeight * 0.416 / 100);
        layoutPadding = (int) (screenHeight * 1.042 / 100);
        smallSpacing = (int) (screenWidth * 4.375 / 100);
        iconPadding = (int) (screenWidth * 5.313 / 100);
        cancelSize = (int) (screenWidth * 7.813 / 100);
        iconSize = (int) (screenWidth * 15.625 / 100);
    }

    /**
     * overridePendingTransition comes after finish so the exit uses these two animations instead
     * of the default one.
     */
    private void closeActivity() {
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);
    }

    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();

        // On JELLY_BEAN and later the size comes from getSize; earlier versions use getWidth and
        // getHeight.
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
        imageUrls.addAll(GlobalApplication.imageUrls);
    }

    /**
     * A failure while reading the extra or setting up the pager shows a generic alert and leaves
     * the activity open. ViewPager clamps startIndex to the adapter's range, so an out-of-range
     * index opens the nearest end page.
     */
    private void setupPager() {
        try {
            startIndex = getIntent().getIntExtra("image_index", 0);
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            imagePager.setAdapter(pagerAdapter);
            imagePager.setCurrentItem(startIndex);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.alert_something_wrong), Toast.LENGTH_LONG).show();
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.getLayoutParams().width = iconSize;
        backButton.getLayoutParams().height = iconSize;
        backButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        backButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.getLayoutParams().width = iconSize;
        saveButton.getLayoutParams().height = iconSize;
        saveButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        saveButton.setOnClickListener(this);

        imagePager = (ViewPager) findViewById(R.id.pager_image);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int position) {}
        });

        downloadLayout = (LinearLayout) findViewById(R.id.layout_download);
        // The bar height is iconSize plus smallSpacing; on a 1080 x 1920 screen that is 168 + 47 =
        // 215.
        downloadLayout.getLayoutParams().height = iconSize + smallSpacing;
        downloadLayout.setPadding(0, layoutPadding, 0, layoutPadding);
        downloadLayout.setVisibility(View.GONE);

        progressText = (TextView) findViewById(R.id.txt_progress);
        progressText.getLayoutParams().width = iconSize;
        progressText.setPadding(0, 0, smallSpacing, 0);

        progressBar = (SeekBar) findViewById(R.id.seekbar);
        progressBar.getLayoutParams().height = seekBarHeight;
        progressBar.setPadding(0, 0, 0, 0);
        // The seek bar only displays progress, so touches are swallowed
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        // The cancel view is a square of cancelSize + smallSpacing with smallSpacing padding on
        // every side. On a 1080-wide screen that is 84 + 47 = 131 pixels, leaving 37 for the icon.
        cancelButton.getLayoutParams().width = cancelSize + smallSpacing;
        cancelButton.getLayoutParams().height = cancelSize + smallSpacing;
        cancelButton.setPadding(smallSpacing, smallSpacing, smallSpacing, smallSpacing);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the system
     * request and returns false, and the download goes on only from onRequestPermissionsResult,
     * which checks for this same request code 10101.
     */
    public boolean checkStoragePermission() {
        int storagePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissionsNeeded = new ArrayList<>();

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionsNeeded.isEmpty()) {
            return true;
        }

        ActivityCompat.requestPermissions(
                this,
                permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                10101
        );

        return false;
    }

    /**
     * True when the pager's current position is a valid index into imageUrls; the save click
     * checks it before reading the URL.
     */
    public boolean hasCurrentImage() {
        return imageUrls != null && imageUrls.size() > imagePager.getCurrentItem();
    }

    /**
     * Throws IndexOutOfBoundsException when the position is past the list end. onClick checks
     * hasCurrentImage first, and onRequestPermissionsResult catches the exception instead.
     */
    public String getCurrentImageUrl() {
        return imageUrls.get(imagePager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    /**
     * The three checks are separate ifs, but a view can equal at most one of the buttons.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            closeActivity();
        }

        if (view == saveButton) {
            if (!hasCurrentImage()) {
                Toast.makeText(activity, resources.getString(R.string.alert_something_wrong), Toast.LENGTH_LONG).show();
            } else if (checkStoragePermission()) {
                startDownload(getCurrentImageUrl());
            }
        }

        // Cancelling makes OkHttp fail the call: before a response it ends in onFailure, and
        // during the body read it throws inside onResponse.
        if (view == cancelButton) {
            try {
                if (downloadCall != null) {
                    downloadCall.cancel();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles the answer to the request made in checkStoragePermission. An empty grantResults ends
     * here with no action. If the permission is granted, the download starts for the page showing
     * now; if it is denied, a toast points to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != 10101) {
            return;
        }

        Map<String, Integer> permissionResults = new HashMap<>();
        // Seeded as granted. The loop overwrites it with the returned result.
        permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        if (grantResults.length <= 0) {
            return;
        }

        // Pairs each permission with the result at the same index, so both arrays are read up to
        // permissions.length.
        for (int i = 0; i < permissions.length; i++) {
            permissionResults.put(permissions[i], grantResults[i]);
        }

        if (permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                startDownload(getCurrentImageUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the running byte total, the body's declared length (-1 when unknown) and whether
     * the end of the stream was reached.
     */
    interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Wraps another body and counts bytes as they are read; contentLength and contentType pass
     * through from the wrapped body.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private okio.BufferedSource cachedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public okio.BufferedSource source() {
            // The wrapped source is built once and cached, so repeated source() calls share one
            // buffer and one running total; building a new wrapper would restart the count at 0.
            if (cachedSource == null) {
                cachedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return cachedSource;
        }

        private Source wrapSource(Source source) {
            return new okio.ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(okio.Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A return of -1 marks the end of the stream and adds nothing. Reads of 8192,
                    // 8192 and then -1 report totals 8192, 16384 and 16384, with done true on the
                    // last.
                    totalBytesRead += bytesRead != -1L ? bytesRead : 0L;
                    progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1L);
                    return bytesRead;
                }
            };
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public okhttp3.MediaType contentType() {
            return responseBody.contentType();
        }
    }

    /**
     * One ImageVideoFragment per URL. The state adapter may destroy and later rebuild off-screen
     * fragments, reading the URL by position again each time.
     */
    private class ImagePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ImageVideoFragment.newInstance(imageUrls.get(position));
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }
    }
}
