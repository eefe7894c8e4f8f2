/*
 * Wraps the server calls at AppUtils.baseUrl. Each endpoint method builds either a GET URL with
 * query parameters or a POST form body object, stores the URL in lastUrl and hands off to
 * executeRequest. executeRequest checks connectivity first, sends the request with
 * HttpURLConnection and reads the whole reply as one JSON object. It never throws; it returns a
 * new envelope, so callers check is_success and then read results or message. Error texts come
 * from the string resources of the Context passed to the constructor, and each call blocks the
 * calling thread until the reply is read.
 */
package app.api;

import android.content.Context;
import android.content.res.Resources;

import com.velvirix.gadhadataluka.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;

public class ApiClient
{
    private Context context;
    private Resources resources;
    /**
     * Overwritten by every endpoint method with the URL it is about to call, so it holds the most
     * recent request's URL.
     */
    private String lastUrl;

    public ApiClient(Context context)
    {
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * No body is passed, so executeRequest skips setDoOutput and the output stream and the request
     * goes out with only its URL.
     */
    private JSONObject request(String url, String method)
    {
        return executeRequest(url, method, null);
    }

    // Sends the request (with the object as form body if given) and wraps the reply
    // in an object holding "is_success" and either "results" or "message"
    private JSONObject executeRequest(String url, String method, JSONObject jsonObject)
    {
        JSONObject results = null;
        String message = "";

        // Returns at once without opening a connection. The envelope then holds only is_success
        // false and the no-network text, with no total_records key.
        if (!AppUtils.isNetworkAvailable(context))
        {
            results = new JSONObject();
            try
            {
                results.put("is_success", false);
                results.put("message", resources.getString(R.string.alert_no_network));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return results;
        }

        BufferedReader reader;
        try
        {
            URL urlObject = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Connection", "Keep-Alive");

            // A non-null object is what turns on output. The body must be written and closed
            // before getInputStream below, which reads the reply.
            if (jsonObject != null)
            {
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(buildQuery(jsonObject));
                writer.flush();
                writer.close();
                outputStream.close();
            }

            try
            {
                // For HTTP error statuses getInputStream throws an IOException, so those replies
                // end in the catch below with the generic error text instead of being parsed.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, which is harmless for JSON but drops any
                // newlines inside the reply.
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                // Closed before parsing, so a reply that is not valid JSON still releases the stream.
                reader.close();

                results = new JSONObject(sb.toString());
                // A reply whose success is false copies the server's message, and that non-empty
                // message makes the envelope a failure. A reply with no success key throws
                // JSONException, which the outer catch turns into the generic error text.
                if (!results.getBoolean("success") || results.getString("success").equals("false"))
                {
                    message = results.getString("message");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // An unknown host keeps its exception text, which is shown as the no-network text below.
                message = e instanceof UnknownHostException ? e.toString() : resources.getString(R.string.alert_something_wrong);
            }
        }
        catch (Exception e)
        {
            // Catches setup failures such as a bad URL, the connect or the body write, as well as
            // JSON parse errors. An UnknownHostException keeps its own text so the check below can
            // map it to no-network.
            message = e instanceof UnknownHostException ? e.toString() : resources.getString(R.string.alert_something_wrong);
            e.printStackTrace();
        }

        JSONObject resultsObject = new JSONObject();
        try
        {
            // An empty message is the only success signal, and results then holds the parsed reply
            // unchanged. For example, a reply of {"success":true,"data":[...]} becomes
            // {"is_success":true,"results":{"success":true,"data":[...]}}.
            if (message.equals(""))
            {
                resultsObject.put("is_success", true);
                resultsObject.put("results", results);
            }
            else
            {
                resultsObject.put("is_success", false);
                // UnknownHostException.toString() starts with the class name, so host failures
                // from either catch above map to the no-network text here.
                if (message.contains("java.net.UnknownHostException"))
                    message = resources.getString(R.string.alert_no_network);
                else if (message.equals(""))
                    message = resources.getString(R.string.alert_something_wrong);
                resultsObject.put("message", message);

                // On a server-reported failure, search_text, business_types and total_records are
                // copied from the reply, with total_records defaulting to 0. If no reply was
                // parsed, results is null, has throws, and the catch below adds only total_records
                // 0 to the is_success and message already set.
                if (results.has("search_text"))
                    resultsObject.put("search_text", results.getString("search_text"));
                if (results.has("business_types"))
                    resultsObject.put("business_types", results.getJSONArray("business_types"));
                if (results.has("total_records"))
                    resultsObject.put("total_records", results.getInt("total_records"));
                else
                    resultsObject.put("total_records", 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                resultsObject.put("total_records", 0);
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }

        return resultsObject;
    }

    // Encodes the object's entries as URL-encoded form parameters
    public String buildQuery(JSONObject jsonObject) throws UnsupportedEncodingException, JSONException
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();)
        {
            String key = iter.next();
            // Values go through toString, so ints such as member_no become their decimal digits in
            // the body.
            Object value = jsonObject.get(key);
            if (first)
                first = false;
            else
                sb.append("&");
            // Keys and values are percent-encoded separately, so '=' and '&' inside them cannot
            // split a pair. For example, mobile_no "98 76" and OTP "a&b" give
            // mobile_no=98+76&OTP=a%26b, in the order keys() yields them.
            sb.append(URLEncoder.encode(key, "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return sb.toString();
    }

    public JSONObject getDatashri()
    {
        lastUrl = AppUtils.baseUrl + "GetAllDatashri";
        return request(lastUrl, "GET");
    }

    public JSONObject getYuvaSangathan(int villageId)
    {
        lastUrl = AppUtils.baseUrl + "GetAllYuvaSangathan?village_id=" + villageId;
        return request(lastUrl, "GET");
    }

    public JSONObject getBusinesses(int typeId, String ids)
    {
        // typeId and ids are placed into the URL as given, so callers must pass text that
        // is already URL-safe. The same applies to ids in getEvents and getNews.
        lastUrl = AppUtils.baseUrl + "GetAllBusiness?business_title_id=" + typeId + "&ids=" + ids;
        return request(lastUrl, "GET");
    }

    public JSONObject verifyOtp(int memberNo, String mobileNo, String otp)
    {
        lastUrl = AppUtils.baseUrl + "VerifyOTP";

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("member_no", memberNo);
            jsonObject.put("mobile_no", mobileNo);
            jsonObject.put("OTP", otp);
        }
        catch (Exception e) {}

        return executeRequest(lastUrl, "POST", jsonObject);
    }

    public JSONObject registerBusiness(int typeId, String businessName, String ownerName, String contactNo, String emailId,
                                       String address, String detail)
    {
        lastUrl = AppUtils.baseUrl + "RegisterBusiness";

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("business_title_id", typeId);
            jsonObject.put("business_name", businessName);
            jsonObject.put("owner_name", ownerName);
            jsonObject.put("contact_no", contactNo);
            jsonObject.put("email_id", emailId);
            jsonObject.put("address", address);
            jsonObject.put("detail", detail);
        }
        catch (Exception e) {}

        return executeRequest(lastUrl, "POST", jsonObject);
    }

    public JSONObject requestOtp(String mobileNo)
    {
        lastUrl = AppUtils.baseUrl + "RequestOTP";

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("mobile_no", mobileNo);
        }
        catch (Exception e) {}

        return executeRequest(lastUrl, "POST", jsonObject);
    }

    public JSONObject getEvents(String ids, boolean isPast)
    {
        // timezone carries the device's zone id, such as Asia/Kolkata, so the server can interpret
        // times in that zone. is_past is sent as 1 or 0.
        lastUrl = AppUtils.baseUrl + "GetAllEvents?ids=" + ids + "&timezone="
                + TimeZone.getDefault().getID() + "&is_past=" + (isPast ? "1" : "0");
        return request(lastUrl, "GET");
    }

    public JSONObject getKarobari()
    {
        lastUrl = AppUtils.baseUrl + "GetAllKarobari";
        return request(lastUrl, "GET");
    }

    public JSONObject replyToNews(int newsId, String mobileNo, String reply)
    {
        lastUrl = AppUtils.baseUrl + "ReplyToNews";

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("mobile_number", mobileNo);
            jsonObject.put("reply", reply);
            // news_id is put as text, but it would reach the form body as the same digits either
            // way.
            jsonObject.put("news_id", newsId + "");
        }
        catch (Exception e) {}

        return executeRequest(lastUrl, "POST", jsonObject);
    }

    public JSONObject updateMemberDetail(int memberNo, String villageName, String mobileNo, String fullName, String age,
                                         String relation, String address)
    {
        lastUrl = AppUtils.baseUrl + "UpdateMemberDetail";

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("member_no", memberNo);
            jsonObject.put("village_name", villageName);
            // The phone goes as phone_no.
            jsonObject.put("phone_no", mobileNo);
            jsonObject.put("full_name", fullName);
            jsonObject.put("age", age);
            jsonObject.put("relation", relation);
            jsonObject.put("address", address);
        }
        catch (Exception e) {}

        return executeRequest(lastUrl, "POST", jsonObject);
    }

    public JSONObject getNews(String ids)
    {
        lastUrl = AppUtils.baseUrl + "GetAllNews?ids=" + ids + "&timezone=" + TimeZone.getDefault().getID();
        return request(lastUrl, "GET");
    }

    public JSONObject getMargdarshak()
    {
        lastUrl = AppUtils.baseUrl + "GetAllMargdarshakshrio";
        return request(lastUrl, "GET");
    }

    public JSONObject getShubhechchhak()
    {
        lastUrl = AppUtils.baseUrl + "GetAllShubhechchhakshrio";
        return request(lastUrl, "GET");
    }

    public JSONObject getVillages()
    {
        lastUrl = AppUtils.baseUrl + "GetAllVillages";
        return request(lastUrl, "GET");
    }
}
