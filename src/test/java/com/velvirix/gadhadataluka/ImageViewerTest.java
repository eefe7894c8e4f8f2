/*
 * Covers the image viewer reached from an event's detail pager, and its Save flow. A tap on a
 * detail page starts ImageDetailActivity with the image's index in "image_index", and viewerFor
 * fills the shared static GlobalApplication.imageUrls list directly before opening the viewer.
 * Save needs the storage permission, requested with code 10101. Once it is granted, the download
 * shows a progress row, writes a .jpg into the app folder under Pictures and confirms with a
 * toast. Cancel, server errors, no network and a refused permission each end with their own toast
 * and no file.
 */
package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.velvirix.gadhadataluka.activity.EventDetaiilActivity;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.activity.ImageDetailActivity;
import com.velvirix.gadhadataluka.application.GlobalApplication;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import utils.AppUtils;

public class ImageViewerTest extends AppTestBase {
    /**
     * The one permission Save asks for; each test grants or denies it through the application's
     * shadow.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void tapOpensViewerAtThatImageAndSaveAsksThenDownloadsIntoAppFolder() throws Exception {
        HomeActivity home = startHome();
        chooseMenu(home, 1);
        RecyclerView events = home.findViewById(R.id.list_events);
        waitFor("event rows", () -> events.getAdapter().getItemCount() == 4);
        // Event 7, with two images.
        list(home, R.id.list_events).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_main).performClick();
        EventDetaiilActivity detail = Robolectric.buildActivity(EventDetaiilActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        ViewPager pager = detail.findViewById(R.id.pager_image);
        // Jumping without a smooth scroll lets the pager settle on the next idle.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The second page is the one laid out one pager width along.
        View second = null;
        for (Fragment page : detail.getSupportFragmentManager().getFragments())
            if (page.getView() != null && page.getView().getLeft() == pager.getWidth()) second = page.getView();
        second.findViewById(R.id.img_place).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), open.getComponent().getClassName());
        ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
        // The viewer opens at the tapped image, index 1 of event 7's two images.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager_image)).getCurrentItem());
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager_image)).getAdapter().getCount());
        String url = server.baseUrl() + "images/event7b.png";
        // The current URL is the server's base URL plus the image path, which names the second of
        // event 7's images.
        assertEquals(url, viewer.getCurrentImageUrl());

        // Not granted: Save only asks for the storage permission.
        viewer.findViewById(R.id.img_save).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(viewer).getLastRequestedPermission();
        // Without a grant, Save only issues the permission request, and the progress row stays
        // hidden.
        assertEquals(10101, ask.requestCode);
        assertArrayEquals(new String[]{STORAGE}, ask.requestedPermissions);
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_download).getVisibility());

        // Granted: the download runs with its progress row, then the file is in the app folder.
        File folder = new File(AppUtils.getAppFolderPath());
        // The app folder is a GadhadaTaluka folder under the public Pictures directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GadhadaTaluka"), folder);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Calls the result callback directly, as the system would after the user agrees, and that
        // starts the download.
        viewer.onRequestPermissionsResult(10101, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_download).getVisibility());
        // A single toast marks the end of the download; by then the progress text reads 100% and
        // the row is hidden again.
        waitFor("saved toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(viewer.getString(R.string.msg_image_save), ShadowToast.getTextOfLatestToast());
        assertEquals("100%", ((TextView) viewer.findViewById(R.id.txt_progress)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_download).getVisibility());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The saved name ends in .jpg even though the source path ends in .png.
        assertTrue(saved[0].getName().endsWith(".jpg"));
        try (InputStream in = new URL(url).openStream()) {
            // The file's bytes must equal a fresh fetch of the same URL, so nothing was cut off or
            // changed.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved[0].toPath()));
        }
        // The saved path must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

        // Granted already: Save downloads straight away.
        viewer.findViewById(R.id.img_save).performClick();
        // With the grant already in place, Save downloads at once. A second file in the folder
        // shows that the new save did not overwrite the first.
        waitFor("second save", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(2, folder.listFiles().length);
    }

    @Test
    public void rebuiltImagePagesStillShowAndOpenTheirImage() {
        HomeActivity home = startHome();
        chooseMenu(home, 1);
        waitFor("event rows", () -> list(home, R.id.list_events).getAdapter().getItemCount() == 4);
        list(home, R.id.list_events).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_main).performClick();
        ActivityController<EventDetaiilActivity> detail = Robolectric.buildActivity(EventDetaiilActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // A configuration change rebuilds the screen, and the system rebuilds its pages.
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : detail.get().getSupportFragmentManager().getFragments())
            if (page.getView() != null && page.getView().getLeft() == 0) page.getView().findViewById(R.id.img_place).performClick();
        // The first page's tap opens the viewer at its image.
        Intent open = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), open.getComponent().getClassName());
        // "image_index" carries the tapped page's position.
        assertEquals(0, open.getIntExtra("image_index", -1));

        ActivityController<ImageDetailActivity> viewer = Robolectric.buildActivity(ImageDetailActivity.class, open).setup();
        // The recreated viewer must still load its current image into img_status as a bitmap.
        viewer.recreate();
        waitFor("the image", () -> ((ImageView) viewer.get().findViewById(R.id.img_status)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cancelStopsTheDownloadMidwayAndLeavesNoFile() throws Exception {
        // Sends the first tenth of a 1000-byte image, then holds the rest until released.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/slow.png", exchange -> {
            // Declaring 1000 bytes while sending only 100 puts progress at 100 / 1000 = 10%.
            exchange.sendResponseHeaders(200, 1000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[100]);
                out.flush();
                // Blocks for up to 15 seconds, so the download stays midway until the latch is
                // released.
                release.await(15, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
        });
        // Its own threads: the viewer's Glide load of the same URL holds one.
        ExecutorService pool = Executors.newCachedThreadPool();
        slow.setExecutor(pool);
        slow.start();
        try {
            ImageDetailActivity viewer = viewerFor("http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.png");
            viewer.findViewById(R.id.img_save).performClick();
            TextView progress = viewer.findViewById(R.id.txt_progress);
            waitFor("10% progress", () -> progress.getText().toString().equals("10%"));
            assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_download).getVisibility());
            // The seekbar holds the same percentage as the text.
            assertEquals(10, ((android.widget.SeekBar) viewer.findViewById(R.id.seekbar)).getProgress());

            // Cancel must stop the download, toast msg_cancelled, hide the row and leave no
            // partial file in the folder.
            viewer.findViewById(R.id.img_cancel).performClick();
            waitFor("cancel toast", () -> ShadowToast.shownToastCount() == 1);
            assertEquals(viewer.getString(R.string.msg_cancelled), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, viewer.findViewById(R.id.layout_download).getVisibility());
            assertEquals(0, new File(AppUtils.getAppFolderPath()).listFiles().length);
        } finally {
            // Releasing the latch first lets the handler still blocked on it return before the
            // server and its threads are shut down.
            release.countDown();
            slow.stop(0);
            pool.shutdownNow();
        }
    }

    @Test
    public void failedSavesGiveTheirMessagesAndSaveNoFile() {
        // A 404 from the server: not saved.
        ImageDetailActivity viewer = viewerFor(server.baseUrl() + "images/missing.jpg");
        viewer.findViewById(R.id.img_save).performClick();
        waitFor("not saved toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(viewer.getString(R.string.msg_image_not_save), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_download).getVisibility());
        assertEquals(0, new File(AppUtils.getAppFolderPath()).listFiles().length);

        // Nothing listening: the request fails.
        viewer = viewerFor("http://127.0.0.1:" + closedPort() + "/x.png");
        viewer.findViewById(R.id.img_save).performClick();
        waitFor("failure toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(viewer.getString(R.string.alert_something_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_download).getVisibility());

        // Offline: a message and no progress row.
        setOnline(false);
        // The network is checked before any request, so the toast is there at once, without
        // waiting, and the count rises to three.
        viewer.findViewById(R.id.img_save).performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(viewer.getString(R.string.alert_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_download).getVisibility());
        setOnline(true);

        // Permission refused: no download, the settings hint.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // With the permission denied, Save asks again; a denied result then shows the settings
        // hint and starts no download.
        viewer.findViewById(R.id.img_save).performClick();
        assertEquals(STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        viewer.onRequestPermissionsResult(10101, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_download).getVisibility());
        assertEquals(0, new File(AppUtils.getAppFolderPath()).listFiles().length);
    }

    /** The viewer as an image tap opens it, over a single image, with storage granted. */
    private static ImageDetailActivity viewerFor(String url) {
        // Granted up front so that Save downloads straight away, unless a test denies the
        // permission afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Clearing the shared static list first makes url its only entry, the one that index 0 in
        // the extra selects.
        GlobalApplication.imageUrls.clear();
        GlobalApplication.imageUrls.add(url);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class).putExtra("image_index", 0);
        return Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
    }
}
