package com.velvirix.gadhadataluka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiClient;
import utils.AppUtils;

public class ApiClientTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiClient api = new ApiClient(app);

    @Test
    public void serverFailureIsWrappedWithMessageTotalAndTypes() throws Exception {
        JSONObject page = api.getBusinesses(0, "");
        assertTrue(page.getBoolean("is_success"));
        assertEquals(5, page.getJSONObject("results").getJSONArray("businesses").length());

        // With all twelve ids passed as the second argument, the reply is a failure that still
        // carries the message, a total of twelve and the five business types.
        JSONObject end = api.getBusinesses(0, "1,2,3,4,5,6,7,8,9,10,11,12");
        assertFalse(end.getBoolean("is_success"));
        assertEquals("વધુ વ્યવસાય નથી", end.getString("message"));
        assertEquals(12, end.getInt("total_records"));
        assertEquals(5, end.getJSONArray("business_types").length());
        assertEquals("કાપડ", end.getJSONArray("business_types").getJSONObject(0).getString("business_title"));

        // An unknown village id also fails, but with a total of zero and no types field.
        JSONObject unknown = api.getYuvaSangathan(999);
        assertFalse(unknown.getBoolean("is_success"));
        assertEquals("આ ગામ મળ્યું નથી", unknown.getString("message"));
        assertEquals(0, unknown.getInt("total_records"));
        assertFalse(unknown.has("business_types"));
    }

    @Test
    public void noNetworkAndUnreachableServerGiveTheirAlerts() throws Exception {
        setOnline(false);
        JSONObject offline = api.replyToNews(2, "9876543210", "સરસ");
        assertFalse(offline.getBoolean("is_success"));
        assertEquals(app.getString(R.string.alert_no_network), offline.getString("message"));
        // No reply was stored for news 2, so the offline request never reached the server.
        assertEquals(List.of(), server.repliesTo(2));

        setOnline(true);
        // A port that was just freed refuses the connection, so both calls fail with the generic
        // alert and a total of zero.
        AppUtils.baseUrl = "http://127.0.0.1:" + closedPort() + "/";
        for (JSONObject reply : List.of(api.getNews(""), api.requestOtp("9876543210"))) {
            assertFalse(reply.getBoolean("is_success"));
            assertEquals(app.getString(R.string.alert_something_wrong), reply.getString("message"));
            assertEquals(0, reply.getInt("total_records"));
        }
    }

    @Test
    public void buildQueryEncodesFormValuesThatReachTheServerIntact() throws Exception {
        JSONObject form = new JSONObject();
        form.put("a", "x y");
        form.put("b", "1&2");
        form.put("member_no", 5);
        form.put("નામ", "સભા=+%");
        // Keys come out in insertion order, and the encoding is URL form encoding: a space becomes
        // +, & becomes %26, and the Gujarati text and =, + and % become percent-encoded UTF-8
        // bytes.
        assertEquals("a=x+y&b=1%262&member_no=5&%E0%AA%A8%E0%AA%BE%E0%AA%AE=%E0%AA%B8%E0%AA%AD%E0%AA%BE%3D%2B%25",
                api.buildQuery(form));

        // A reply holding &, %, = and + is stored by the server exactly as typed.
        JSONObject sent = api.replyToNews(1, "9876543210", "સરસ & 100% = ok+");
        assertTrue(sent.getBoolean("is_success"));
        assertEquals(List.of("9876543210: સરસ & 100% = ok+"), server.repliesTo(1));
    }
}
