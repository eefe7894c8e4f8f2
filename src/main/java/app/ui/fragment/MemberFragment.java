/*
 * Runs a two-step mobile-number OTP sign-in that, once verified, lists family member records in a
 * RecyclerView. Tapping send checks the number, swaps the button for a spinner and runs
 * RequestOtpTask. Its reply stores memberNo and replaces the request panel with the verify panel.
 * Tapping verify checks for a six-character code and runs VerifyOtpTask, which sends memberNo, the
 * number and the code. A successful reply fills the static members, villages and relations lists
 * and reveals the list. These statics, along with needsRefresh and pendingMessage, are reset each
 * time the view is created.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.ui.adapter.FamilyMemberAdapter;
import models.Detail;
import utils.AppUtils;

public class MemberFragment extends Fragment implements View.OnClickListener
{
    /**
     * Filled from the verify reply, cleared on view creation, and visible to any code through the
     * class.
     */
    public static List<String> villages = new ArrayList<>();
    public static List<String> relations = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter in initViews, so it is refilled in place
     * with clear and addAll rather than reassigned.
     */
    public static ArrayList<Detail> members = new ArrayList<>();
    /**
     * Consumed by onResume. When needsRefresh is set, it is reset there and a non-empty pendingMessage
     * is shown once.
     */
    public static boolean needsRefresh = false;
    /**
     * Read by onResume only while needsRefresh is set; the empty string means there is no dialog
     * to show.
     */
    public static String pendingMessage = "";

    private Resources resources;
    private Activity activity;

    private ApiClient apiClient;

    /**
     * Pixel sizes set by computeSpacing from the screen size; with the no-argument constructor the
     * width and height stay 0, so every size computes to 0.
     */
    private int screenWidth, screenHeight, spacingSmall, spacingMedium, paddingSide, paddingLarge, iconPadding, iconSize;

    /**
     * Member number from a successful OTP request, sent back by VerifyOtpTask, so verification
     * depends on a request having succeeded first; it starts at 0.
     */
    private int memberNo = 0;

    public MemberFragment() {

    }

    /**
     * Takes the screen size that scales every padding and the host whose drawer the menu icon
     * opens.
     */
    @SuppressLint("ValidFragment")
    public MemberFragment(int width, int height, HomeActivity homeActivity) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.homeActivity = homeActivity;
    }

    public static Fragment newInstance(int width, int height, HomeActivity homeActivity) {
        return new MemberFragment(width, height, homeActivity);
    }

    private HomeActivity homeActivity;

    private ImageView imgMenu;
    private LinearLayout layoutData, layoutRequestOtp, layoutVerifyOtp;
    private TextView headlineRequestOtp, headlineVerifyOtp, btnSend, btnVerify;
    private EditText edtMobileNo, edtOtp;
    private FrameLayout frameBtn, frameBtnVerify;
    private ProgressBar progressRequestOtp, progressVerifyOtp;

    private RecyclerView listMembers;

    private FamilyMemberAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_member, container, false);

        activity = getActivity();
        resources = activity.getResources();

        apiClient = new ApiClient(activity);

        // Must run before initViews, which reads every computed size.
        computeSpacing();

        // Cleared before the adapter is built on members, so a recreated screen starts with no
        // list or lookups from an earlier verification.
        members.clear();
        villages.clear();
        relations.clear();
        needsRefresh = false;
        pendingMessage = "";

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh)
        {
            needsRefresh = false;
            if (!pendingMessage.equals(""))
                AppUtils.showMessageDialog(activity, resources, pendingMessage);
        }
    }

    /**
     * Converts screen percentages to pixels, truncating toward zero; e.g. height 1920 gives
     * spacingSmall (int)20.0064=20 and spacingMedium (int)39.99=39, width 1080 gives paddingSide
     * 27, paddingLarge (int)33.75=33, iconPadding (int)57.38=57 and iconSize (int)168.75=168.
     */
    private void computeSpacing() {
        this.spacingSmall = (int) (screenHeight * 1.042 / 100);
        this.spacingMedium = (int) (screenHeight * 2.083 / 100);
        this.paddingSide = (int) (screenWidth * 2.5 / 100);
        this.paddingLarge = (int) (screenWidth * 3.125 / 100);
        this.iconPadding = (int) (screenWidth * 5.313 / 100);
        this.iconSize = (int) (screenWidth * 15.625 / 100);
    }

    /**
     * Finds and sizes every view; only the request panel starts on screen, with the verify panel
     * and member list GONE and both spinners INVISIBLE.
     */
    private void initViews(View view) {

        //Menu
        imgMenu = view.findViewById(R.id.img_menu);
        imgMenu.getLayoutParams().width = iconSize;
        imgMenu.getLayoutParams().height = iconSize;
        imgMenu.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        imgMenu.setOnClickListener(this);

        //Data Layout
        layoutData = view.findViewById(R.id.layout_data);
        layoutData.setPadding(paddingSide, spacingSmall, paddingSide, spacingSmall);

        //Request OTP
        layoutRequestOtp = view.findViewById(R.id.layout_request_otp);
        // Doubled medium spacing, e.g. 2 × 39 = 78 px above and below at a 1920 px height.
        layoutRequestOtp.setPadding(paddingLarge, spacingMedium + spacingMedium, paddingLarge, spacingMedium + spacingMedium);

        headlineRequestOtp = view.findViewById(R.id.txt_headline_request_otp);
        headlineRequestOtp.setPadding(0, 0, 0, spacingMedium + spacingSmall);

        edtMobileNo = view.findViewById(R.id.edt_mobile_no);
        edtMobileNo.setPadding(paddingSide, spacingMedium, paddingSide, spacingMedium);

        frameBtn = view.findViewById(R.id.frame_btn);
        frameBtn.setPadding(0, spacingMedium + spacingMedium, 0, 0);

        btnSend = view.findViewById(R.id.btn_send);
        btnSend.setPadding(paddingLarge + paddingSide, spacingSmall, paddingLarge + paddingSide, spacingSmall);
        btnSend.setOnClickListener(this);
        btnSend.setVisibility(View.VISIBLE);

        progressRequestOtp = view.findViewById(R.id.progress_loading_OTP_request);
        // The spinner is a square of iconPadding + paddingLarge, e.g. 57 + 33 = 90 px at a 1080 px
        // width.
        progressRequestOtp.getLayoutParams().height = iconPadding + paddingLarge;
        progressRequestOtp.getLayoutParams().width = iconPadding + paddingLarge;
        progressRequestOtp.setVisibility(View.INVISIBLE);

        layoutVerifyOtp = view.findViewById(R.id.layout_verify_otp);
        layoutVerifyOtp.setPadding(paddingLarge, spacingMedium + spacingMedium, paddingLarge, spacingMedium + spacingMedium);
        layoutVerifyOtp.setVisibility(View.GONE);

        headlineVerifyOtp = view.findViewById(R.id.txt_headline_verify_otp);
        headlineVerifyOtp.setPadding(0, 0, 0, spacingMedium + spacingSmall);

        edtOtp = view.findViewById(R.id.edt_OTP);
        edtOtp.setPadding(paddingSide, spacingMedium, paddingSide, spacingMedium);

        frameBtnVerify = view.findViewById(R.id.frame_btn_verify);
        frameBtnVerify.setPadding(0, spacingMedium + spacingMedium, 0, 0);

        btnVerify = view.findViewById(R.id.btn_verify);
        btnVerify.setPadding(paddingLarge + paddingSide, spacingSmall, paddingLarge + paddingSide, spacingSmall);
        btnVerify.setOnClickListener(this);
        btnVerify.setVisibility(View.VISIBLE);

        progressVerifyOtp = view.findViewById(R.id.progress_loading_OTP_verify);
        progressVerifyOtp.getLayoutParams().height = iconPadding + paddingLarge;
        progressVerifyOtp.getLayoutParams().width = iconPadding + paddingLarge;
        progressVerifyOtp.setVisibility(View.INVISIBLE);

        //Members List
        listMembers = view.findViewById(R.id.list_members);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        listMembers.setLayoutManager(layoutManager);
        // The adapter gets the static members list, which VerifyOtpTask refills before calling
        // notifyDataSetChanged.
        adapter = new FamilyMemberAdapter(activity, members, screenWidth, screenHeight);
        listMembers.setAdapter(adapter);
        listMembers.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Separate ifs rather than else-if; since view is one reference, at most one branch runs
        // per click.
        if (view == imgMenu) {
            AppUtils.hideKeyboard(edtMobileNo, activity);
            homeActivity.openDrawer();
        }

        if (view == btnSend) {
            AppUtils.hideKeyboard(edtMobileNo, activity);
            // The blank test comes first, so an empty entry gets its own message before the
            // ten-digit check.
            if (edtMobileNo.getText().toString().trim().equals(""))
                AppUtils.showMessageDialog(activity, resources, resources.getString(R.string.alert_mobile_number));
            else if (!AppUtils.isTenDigits(edtMobileNo.getText().toString().trim()))
                AppUtils.showMessageDialog(activity, resources, resources.getString(R.string.alert_invalid_mobile_number));
            else {
                if (AppUtils.isNetworkAvailable(activity)) {
                    // The button is hidden while the task runs, so it cannot be tapped again until
                    // onPostExecute shows it.
                    progressRequestOtp.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.INVISIBLE);
                    new RequestOtpTask().execute();
                } else AppUtils.showMessageDialog(activity, resources, resources.getString(R.string.alert_no_network));
            }
        }

        if (view == btnVerify) {
            AppUtils.hideKeyboard(edtOtp, activity);
            // Only a trimmed code of exactly six characters passes; blank input and other lengths
            // get the same prompt.
            if (edtOtp.getText().toString().trim().equals("") || (edtOtp.getText().toString().trim().length() != 6))
                AppUtils.showMessageDialog(activity, resources, resources.getString(R.string.alert_enter_OTP));
            else {
                if (AppUtils.isNetworkAvailable(activity)) {
                    progressVerifyOtp.setVisibility(View.VISIBLE);
                    btnVerify.setVisibility(View.INVISIBLE);
                    new VerifyOtpTask().execute();
                } else AppUtils.showMessageDialog(activity, resources, resources.getString(R.string.alert_no_network));
            }
        }
    }

    /**
     * Asks the server to send an OTP to the entered number and, on success, moves the screen to
     * the verify step.
     */
    private class RequestOtpTask extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... objects) {
            return apiClient.requestOtp(edtMobileNo.getText().toString().trim());
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                // The spinner and button are restored before the reply is read, so a null reply or
                // a missing key still brings the button back before the catch shows the exception
                // text.
                progressRequestOtp.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);

                if (jsonObject.getBoolean("is_success")) {
                    // Kept for VerifyOtpTask, which sends it with the number and the code.
                    memberNo = jsonObject.getJSONObject("results").getInt("member_no");
                    layoutRequestOtp.setVisibility(View.GONE);
                    layoutVerifyOtp.setVisibility(View.VISIBLE);
                } else AppUtils.showMessageDialog(activity, resources, jsonObject.getString("message"));

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessageDialog(activity, resources, e.toString());
            }
        }
    }

    /**
     * Sends the OTP for checking and, on success, loads the member list plus the village and
     * relation lists from the reply.
     */
    private class VerifyOtpTask extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... objects) {
            return apiClient.verifyOtp(memberNo, edtMobileNo.getText().toString().trim(), edtOtp.getText().toString().trim());
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                progressVerifyOtp.setVisibility(View.GONE);
                btnVerify.setVisibility(View.VISIBLE);

                if (jsonObject.getBoolean("is_success")) {

                    JSONArray members_array = jsonObject.getJSONObject("results").getJSONArray("members");
                    // Entries are parsed into a temporary list first, so a bad entry throws before
                    // members is cleared and the shown list stays as it was.
                    ArrayList<Detail> temp_members = new ArrayList<>();

                    for (int i = 0; i < members_array.length(); i++) {
                        JSONObject member_object = members_array.getJSONObject(i);

                        Detail detail = new Detail();
                        // Detail fields take the JSON keys under descriptive names, which readers
                        // use too: memberId=member_no, village=village_name, mobileNo=phone_no,
                        // name=full_name, age=age, relation=relation, address=address.
                        detail.setMemberId(member_object.getInt("member_no"));
                        detail.setVillage(member_object.getString("village_name"));
                        detail.setMobileNo(member_object.getString("phone_no"));
                        detail.setName(member_object.getString("full_name"));
                        detail.setAge(member_object.getString("age"));
                        detail.setRelation(member_object.getString("relation"));
                        detail.setAddress(member_object.getString("address"));

                        temp_members.add(detail);
                    }

                    // Refilled in place so the adapter's list instance is the one updated.
                    members.clear();
                    members.addAll(temp_members);

                    // Cleared only after every member has parsed; if the villages or relations
                    // array is missing, members are already replaced while these stay empty or
                    // partly filled.
                    villages.clear();
                    relations.clear();

                    JSONArray village_array = jsonObject.getJSONObject("results").getJSONArray("villages");
                    for (int i = 0; i < village_array.length(); i++)
                        villages.add(village_array.getString(i));

                    JSONArray relation_array = jsonObject.getJSONObject("results").getJSONArray("relations");
                    for (int i = 0; i < relation_array.length(); i++)
                        relations.add(relation_array.getString(i));

                    // The request panel is already GONE from the request step, so hiding this
                    // panel leaves only the list; the data layout's vertical padding is dropped
                    // for it.
                    layoutVerifyOtp.setVisibility(View.GONE);
                    layoutData.setPadding(paddingSide, 0, paddingSide, 0);
                    // Notified before the list is made visible, so it first appears with the new
                    // rows.
                    adapter.notifyDataSetChanged();
                    listMembers.setVisibility(View.VISIBLE);
                } else AppUtils.showMessageDialog(activity, resources, jsonObject.getString("message"));

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessageDialog(activity, resources, e.toString());
            }
        }
    }
}
