/*
 * Shows one member group, chosen by type, as a list under a header, with a menu button that opens
 * the home drawer. Each group's members are kept in a shared static list, so a group already
 * fetched is shown again without a request. Otherwise LoadMembersTask fetches the whole group in
 * one call, and onPostExecute replaces the shared list. onCreateView runs initServices,
 * computeSizes, bindViews and loadMembers in that order, because each step reads fields the one
 * before it set. Every step that depends on type repeats the same five-way type chain, so a new
 * group must be added to each of them.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.ui.adapter.SpecialPersonAdapter;
import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.application.GlobalApplication;
import models.Place;
import utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberListFragment extends Fragment implements View.OnClickListener {

    /**
     * Values 1 to 5 must stay distinct, because every check compares type with ==. Pairings:
     * KAROBARI with karobariMembers, DATASHRI with datashriMembers, YUVA_SANGATHAN with
     * yuvaSangathanMembers, MARGDARSHAK with margdarshakMembers, SUBHECHCHAK with
     * subhechchakMembers.
     */
    public static int TYPE_KAROBARI = 1;
    public static int TYPE_DATASHRI = 2;
    public static int TYPE_YUVA_SANGATHAN = 3;
    public static int TYPE_MARGDARSHAK = 4;
    public static int TYPE_SUBHECHCHAK = 5;

    /**
     * onClick compares this by reference to find the menu tap.
     */
    private ImageView menuIcon;
    private TextView headerText;
    private ProgressBar progressBar;
    private TextView alertText;
    private RecyclerView memberList;

    /**
     * bindViews sets this from type. A type outside 1 to 5 leaves it null.
     */
    private SpecialPersonAdapter adapter;

    private int screenWidth, screenHeight;
    private int horizontalPadding;
    private int smallPadding;

    private Activity activity;
    private Resources resources;
    private ApiClient apiService;

    /**
     * Only the four-argument constructor sets this. onClick uses it to open the drawer.
     */
    private HomeActivity homeActivity;

    /**
     * One of the TYPE constants. It chooses the header text, the shared list and the API call.
     */
    private int type;
    private int iconSize;

    public MemberListFragment() {
    }

    @SuppressLint("ValidFragment")
    public MemberListFragment(int screenWidth, int screenHeight, HomeActivity homeActivity, int type) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        this.homeActivity = homeActivity;
        this.type = type;
    }

    public static Fragment newInstance(int screenWidth, int screenHeight, HomeActivity homeActivity, int type) {
        return new MemberListFragment(screenWidth, screenHeight, homeActivity, type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_karobari, container, false);

        // init services
        initServices();

        // compute sizes
        computeSizes();

        // init UI
        bindViews(rootView);

        // load members
        loadMembers();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the menu icon registers this listener, in bindViews. A tap opens the drawer of the
        // HomeActivity passed at construction.
        if(view == menuIcon) {
            homeActivity.openDrawer();
        }
    }

    // -------------------------------------------------------------------
    // private method
    // -------------------------------------------------------------------
    private void showMessage(String message) {
        // Always hides the list and shows the message text in its place, even when members were
        // listed. Exceptions, for example from views not yet bound, are printed and swallowed.
        try {
            progressBar.setVisibility(View.GONE);
            alertText.setText(message);
            alertText.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------
    // init UI
    // -------------------------------------------------------------------
    private void bindViews(View rootView) {
        // The menu icon and the progress bar are both iconSize square. For a width of 1080 that is
        // 168 pixels, and smallPadding adds 57 on every side of the icon.
        menuIcon = (ImageView) rootView.findViewById(R.id.img_menu);
        menuIcon.getLayoutParams().width = iconSize;
        menuIcon.getLayoutParams().height = iconSize;
        menuIcon.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        menuIcon.setOnClickListener(this);

        headerText = (TextView) rootView.findViewById(R.id.txt_header);
        // For a type outside 1 to 5, the header keeps the text the layout gives it.
        if(type == TYPE_KAROBARI) {
            headerText.setText(resources.getString(R.string.menu_karobari));
        } else if(type == TYPE_DATASHRI) {
            headerText.setText(resources.getString(R.string.menu_datashri));
        } else if(type == TYPE_YUVA_SANGATHAN) {
            headerText.setText(resources.getString(R.string.menu_yuva_sangathan));
        } else if(type == TYPE_MARGDARSHAK) {
            headerText.setText(resources.getString(R.string.menu_margdarshak));
        } else if(type == TYPE_SUBHECHCHAK) {
            headerText.setText(resources.getString(R.string.menu_subhechchak));
        }

        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_loading);
        progressBar.getLayoutParams().height = iconSize;
        progressBar.getLayoutParams().width = iconSize;

        alertText = (TextView)rootView.findViewById(R.id.txt_alert);
        alertText.setPadding(smallPadding, 0, smallPadding, 0);
        alertText.setVisibility(View.GONE);

        memberList = (RecyclerView) rootView.findViewById(R.id.list_members);
        memberList.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        memberList.setLayoutManager(new LinearLayoutManager(activity));
        // Each adapter wraps the shared list of its group. onPostExecute later refills that same
        // object.
        if(type == TYPE_KAROBARI) {
            adapter = new SpecialPersonAdapter(activity, GlobalApplication.karobariMembers, screenWidth, screenHeight);
        } else if(type == TYPE_DATASHRI) {
            adapter = new SpecialPersonAdapter(activity, GlobalApplication.datashriMembers, screenWidth, screenHeight);
        } else if(type == TYPE_YUVA_SANGATHAN) {
            adapter = new SpecialPersonAdapter(activity, GlobalApplication.yuvaSangathanMembers, screenWidth, screenHeight);
        } else if(type == TYPE_MARGDARSHAK) {
            adapter = new SpecialPersonAdapter(activity, GlobalApplication.margdarshakMembers, screenWidth, screenHeight);
        } else if(type == TYPE_SUBHECHCHAK) {
            adapter = new SpecialPersonAdapter(activity, GlobalApplication.subhechchakMembers, screenWidth, screenHeight);
        }

        memberList.setAdapter(adapter);
        // Hidden until loadMembers or the task finds members to show.
        memberList.setVisibility(View.GONE);
    }

    // -------------------------------------------------------------------
    // compute sizes
    // -------------------------------------------------------------------
    private void computeSizes() {
        // Each size is a percentage of the width, truncated by the int cast. For a width of 1080:
        // 1080 * 1.25 / 100 = 13.5, giving 13; 1080 * 5.313 / 100 = 57.38, giving 57; 1080 *
        // 15.625 / 100 = 168.75, giving 168.
        horizontalPadding = (int)(screenWidth * 1.25 / 100);

        smallPadding = (int) (screenWidth * 5.313 / 100);

        iconSize = (int)(screenWidth * 15.625 / 100);
    }

    // -------------------------------------------------------------------
    // initialize Services
    // -------------------------------------------------------------------
    private void initServices() {
        // onCreateView calls this, so the host activity is available. bindViews and loadMembers
        // both read resources.
        activity = getActivity();
        resources = activity.getResources();
        apiService = new ApiClient(activity);
    }

    // -------------------------------------------------------------------
    // load members
    // -------------------------------------------------------------------
    private void loadMembers() {
        // Stays 0 for a type outside 1 to 5, which sends loadMembers to the fetch branch.
        int memberCount = 0;
        if(type == TYPE_KAROBARI) {
            memberCount = GlobalApplication.karobariMembers.size();
        } else if(type == TYPE_DATASHRI) {
            memberCount = GlobalApplication.datashriMembers.size();
        } else if(type == TYPE_YUVA_SANGATHAN) {
            memberCount = GlobalApplication.yuvaSangathanMembers.size();
        } else if(type == TYPE_MARGDARSHAK) {
            memberCount = GlobalApplication.margdarshakMembers.size();
        } else if(type == TYPE_SUBHECHCHAK) {
            memberCount = GlobalApplication.subhechchakMembers.size();
        }

        // A group with any members is shown as it is, without a request, so once fetched a group
        // is not requested again while its shared list has items.
        if(memberCount != 0) {
            adapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
            alertText.setVisibility(View.GONE);
            memberList.setVisibility(View.VISIBLE);
        } else {
            // The list is already empty here; the fetch's reply replaces it.
            if(type == TYPE_KAROBARI) {
                GlobalApplication.karobariMembers.clear();
            } else if(type == TYPE_DATASHRI) {
                GlobalApplication.datashriMembers.clear();
            } else if(type == TYPE_YUVA_SANGATHAN) {
                GlobalApplication.yuvaSangathanMembers.clear();
            } else if(type == TYPE_MARGDARSHAK) {
                GlobalApplication.margdarshakMembers.clear();
            } else if(type == TYPE_SUBHECHCHAK) {
                GlobalApplication.subhechchakMembers.clear();
            }

            // The progress bar shows while the request runs. onPostExecute or showMessage hides it
            // again.
            progressBar.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
            memberList.setVisibility(View.GONE);

            // Offline, showMessage hides the progress bar just shown and puts the alert text in
            // the list's place.
            if(!AppUtils.isNetworkAvailable(activity)) {
                showMessage(resources.getString(R.string.alert_no_network));
            } else {
                new LoadMembersTask().execute();
            }
        }
    }

    // -------------------------------------------------------------------
    // LoadMembersTask
    // -------------------------------------------------------------------
    private class LoadMembersTask extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... objects) {
            // Only the YUVA_SANGATHAN call takes an argument, here 0.
            if(type == TYPE_KAROBARI) {
                return apiService.getKarobari();
            } else if(type == TYPE_DATASHRI) {
                return apiService.getDatashri();
            } else if(type == TYPE_YUVA_SANGATHAN) {
                return apiService.getYuvaSangathan(0);
            } else if(type == TYPE_MARGDARSHAK) {
                return apiService.getMargdarshak();
            } else if(type == TYPE_SUBHECHCHAK) {
                return apiService.getShubhechchhak();
            }

            // For a type outside 1 to 5, the request falls back to the KAROBARI group.
            return apiService.getKarobari();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A null result or a missing key throws and goes to the catch below.
                if (result.getBoolean("is_success")) {

                    JSONArray memberArray = result.getJSONObject("results").getJSONArray("members");
                    ArrayList<Place> memberItems = new ArrayList<>();

                    for(int index = 0; index < memberArray.length(); index++) {
                        JSONObject memberObject = memberArray.getJSONObject(index);

                        // member_position and is_header are optional; when absent they become an
                        // empty string and false. Every other key must be present, or the whole
                        // reply fails before the shared list changes.
                        Place member = new Place(memberObject.getInt("member_id"), memberObject.getString("member_name"), memberObject.has("member_position") ? memberObject.getString("member_position") : "", memberObject.getString("member_village"), memberObject.getString("member_image"), (memberObject.has("is_header") ? memberObject.getBoolean("is_header") : false));
                        memberItems.add(member);
                    }

                    // The reply replaces the group's list, so a screen opened again before the
                    // first fetch ends shows each member once.
                    if(type == TYPE_KAROBARI) {
                        GlobalApplication.karobariMembers.clear();
                        GlobalApplication.karobariMembers.addAll(memberItems);
                    } else if(type == TYPE_DATASHRI) {
                        GlobalApplication.datashriMembers.clear();
                        GlobalApplication.datashriMembers.addAll(memberItems);
                    } else if(type == TYPE_YUVA_SANGATHAN) {
                        GlobalApplication.yuvaSangathanMembers.clear();
                        GlobalApplication.yuvaSangathanMembers.addAll(memberItems);
                    } else if(type == TYPE_MARGDARSHAK) {
                        GlobalApplication.margdarshakMembers.clear();
                        GlobalApplication.margdarshakMembers.addAll(memberItems);
                    } else if(type == TYPE_SUBHECHCHAK) {
                        GlobalApplication.subhechchakMembers.clear();
                        GlobalApplication.subhechchakMembers.addAll(memberItems);
                    }

                    // The adapter wraps the list object that was just refilled, so this call is
                    // what brings the new members on screen.
                    adapter.notifyDataSetChanged();

                    progressBar.setVisibility(View.GONE);
                    alertText.setVisibility(View.GONE);
                    memberList.setVisibility(View.VISIBLE);
                } else {
                    // On an is_success false reply, the server's message text replaces the list.
                    showMessage(result.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception's own text becomes the message shown in the list's place.
                showMessage(e.toString());
            }
        }
    }
}
