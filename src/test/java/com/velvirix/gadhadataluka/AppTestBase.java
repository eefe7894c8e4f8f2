package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.application.GlobalApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.fragment.MemberFragment;
import stubserver.ApiStandIn;
import utils.AppUtils;

/**
 * Runs the app under Robolectric against the API stand-in on loopback. The app keeps its lists in
 * static fields, so each test starts from empty ones, as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiStandIn server;
    private static NetworkInfo network;

    @BeforeClass
    public static void startServer() {
        server = new ApiStandIn(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetAppState() {
        AppUtils.baseUrl = server.baseUrl();
        network = connectivity().getActiveNetworkInfo();
        GlobalApplication.news.clear();
        GlobalApplication.newsIds = "";
        GlobalApplication.pastEvents.clear();
        GlobalApplication.pastEventIds = "";
        GlobalApplication.upcomingEvents.clear();
        GlobalApplication.upcomingEventIds = "";
        GlobalApplication.villages.clear();
        GlobalApplication.karobariMembers.clear();
        GlobalApplication.datashriMembers.clear();
        GlobalApplication.yuvaSangathanMembers.clear();
        GlobalApplication.margdarshakMembers.clear();
        GlobalApplication.subhechchakMembers.clear();
        GlobalApplication.businessTypes.clear();
        MemberFragment.needsRefresh = false;
        MemberFragment.pendingMessage = "";
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the device's network away, or gives it back. */
    protected static void setOnline(boolean online) {
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks work on real threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Chooses a drawer item the way a tap on its row does and waits for its screen. */
    protected static void chooseMenu(HomeActivity home, int index) {
        android.widget.ListView menu = home.findViewById(R.id.list_menu);
        View row = menu.getAdapter().getView(index + menu.getHeaderViewsCount(), null, menu);
        row.findViewById(R.id.layout_main).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    protected static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static RecyclerView list(Activity activity, int id) {
        return list(activity, id, 1920);
    }

    protected static RecyclerView list(Activity activity, int id, int height) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stand-in's default data, for a test to change and serve with standIn. */
    protected static JSONObject defaultData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(ApiStandIn.DEFAULT_DATA)), StandardCharsets.UTF_8));
    }

    /** Starts a stand-in of the test's own on this data; the caller stops it. */
    protected static ApiStandIn standIn(JSONObject data) throws IOException {
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        ApiStandIn own = new ApiStandIn(0, file.toString()).start();
        Files.delete(file);
        return own;
    }

    /** Runs the steps while the stand-in, which answers under its own lock, holds its replies back. */
    protected static void whileServerHoldsReplies(Runnable steps) {
        synchronized (server) {
            steps.run();
        }
    }

    /** A loopback port that nothing listens on any more. */
    protected static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of every shown TextView under the view, in tree order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
