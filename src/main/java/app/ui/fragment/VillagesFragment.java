/*
 * Shows a two-column grid of villages held in the application-wide GlobalApplication.villages
 * list, fetching that list from the server only when it is empty. onCreateView runs
 * resolveContext, computeDimensions, initViews and loadVillages in that order. The header needs
 * resources, view sizes need the computed fields, and loading touches the views and the adapter. A
 * cached list is shown at once; otherwise a progress bar shows while VillageLoadTask calls
 * getVillages off the main thread. The isYuvaSangathan flag picks the header string and is passed
 * to the adapter.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.ui.adapter.VillageAdapter;
import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.application.GlobalApplication;
import models.Rank;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VillagesFragment extends Fragment implements View.OnClickListener {

    private TextView headerText,alertText;
    private ImageView menuButton;
    private ProgressBar progressBar;
    private RecyclerView villagesList;
    private VillageAdapter villageAdapter;
    private Activity activity;
    private Resources resources;
    private ApiClient villageRepository;

    private boolean isYuvaSangathan;
    private int screenHeight,screenWidth,sidePadding,iconPadding,iconSize;
    private HomeActivity homeActivity;

    public VillagesFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    public VillagesFragment(int screenWidth, int screenHeight, HomeActivity homeActivity,boolean isYuvaSangathan) {
        super();
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.homeActivity = homeActivity;
        this.isYuvaSangathan = isYuvaSangathan;
    }

    public static Fragment newInstance(int screenWidth, int screenHeight, HomeActivity homeActivity,boolean isYuvaSangathan) {
        return new VillagesFragment(screenWidth, screenHeight,homeActivity,isYuvaSangathan);
    }

    private void initViews(View view){
        menuButton = view.findViewById(R.id.img_menu);
        menuButton.getLayoutParams().width = iconSize;
        menuButton.getLayoutParams().height = iconSize;
        menuButton.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
        menuButton.setOnClickListener(VillagesFragment.this);

        headerText = view.findViewById(R.id.txt_header);
        headerText.setText(isYuvaSangathan ? resources.getString(R.string.menu_yuva_sangathan):resources.getString(R.string.menu_villages));

        progressBar = view.findViewById(R.id.progress_loading);
        // The spinner uses the same square size as the menu icon (112 px on a 720 px wide screen).
        progressBar.getLayoutParams().height = iconSize;
        progressBar.getLayoutParams().width = iconSize;
        alertText = view.findViewById(R.id.txt_alert);
        alertText.setPadding(iconPadding,0,iconPadding,0);
        alertText.setVisibility(View.GONE);

        villagesList = view.findViewById(R.id.list_villages);
        villagesList.setPadding(sidePadding,0,sidePadding,0);
        villagesList.setLayoutManager(new GridLayoutManager(activity,2));
        // The adapter is given the application-wide villages list. loadVillages and
        // VillageLoadTask fill that list and then call notifyDataSetChanged.
        villageAdapter = new VillageAdapter(activity, GlobalApplication.villages,screenWidth,screenHeight,isYuvaSangathan);
        villagesList.setAdapter(villageAdapter);
        // The grid stays hidden until loadVillages or VillageLoadTask has items to show.
        villagesList.setVisibility(View.GONE);
    }

    /**
     * For a 720 px wide screen: sidePadding 9, iconPadding 38, iconSize 112; the int cast
     * truncates.
     */
    private void computeDimensions(){
        sidePadding = (int) (screenWidth*1.25/100);
        iconPadding = (int) (screenWidth*5.313/100);
        iconSize = (int) (screenWidth*15.625/100);
    }

    /**
     * Needs the fragment to be attached, since getResources is called on what getActivity returns.
     * It must run before initViews and loadVillages, which read activity, resources and
     * villageRepository.
     */
    private void resolveContext(){
        activity = getActivity();
        resources = activity.getResources();
        villageRepository = new ApiClient(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_villages, container, false);
        resolveContext();
        computeDimensions();
        initViews(view);
        loadVillages();
        return view;
    }

    /**
     * Leaves only the message showing, with the spinner and grid hidden. Exceptions from the views
     * are printed instead of propagating to the caller.
     */
    private void showError(String message){
        try {
            progressBar.setVisibility(View.GONE);
            alertText.setText(message);
            alertText.setVisibility(View.VISIBLE);
            villagesList.setVisibility(View.GONE);
        }catch (Exception er){
            er.printStackTrace();
        }
    }

    private void loadVillages(){
        // When the shared list already has items, they are shown at once with no network call.
        if(GlobalApplication.villages.size()!=0){
            villageAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            alertText.setVisibility(View.GONE);
            villagesList.setVisibility(View.VISIBLE);
        }
        else {
            GlobalApplication.villages.clear();
            progressBar.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
            villagesList.setVisibility(View.GONE);
            // With no network the task is not started and the no-network string is shown. Opening
            // the screen again retries, because the list is still empty.
            if(!AppUtils.isNetworkAvailable(activity)){
                showError(resources.getString(R.string.alert_no_network));
            }
            else{
                new VillageLoadTask().execute();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == menuButton){
            homeActivity.openDrawer();
        }
    }

    /**
     * Runs getVillages on a background thread and handles the reply in onPostExecute on the main
     * thread, where the views may be touched. As an inner class it uses this fragment's adapter
     * and views.
     */
    private class VillageLoadTask extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... objects) {
            return villageRepository.getVillages();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Expects a reply shaped like {is_success: true, results: {villages: [{village_id,
                // village_name, total_members}, ...]}}. When is_success is false, the reply's
                // message field is shown instead.
                if (result.getBoolean("is_success")) {
                    JSONArray villageList = result.getJSONObject("results").getJSONArray("villages");
                    // Items are collected in a local list first, so a parse error partway through
                    // adds nothing to villages. They replace its contents, so a screen opened
                    // again before the first load ends shows each village once.
                    List<Rank> villageItems = new ArrayList<>();
                    for(int index=0;index<villageList.length();index++){
                        JSONObject villageItem = villageList.getJSONObject(index);
                        villageItems.add(new Rank(villageItem.getInt("village_id"),villageItem.getString("village_name"),
                                villageItem.getInt("total_members")));
                    }
                    GlobalApplication.villages.clear();
                    GlobalApplication.villages.addAll(villageItems);
                    villageAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    alertText.setVisibility(View.GONE);
                    villagesList.setVisibility(View.VISIBLE);
                }
                else {
                    showError(result.getString("message"));
                }
            } catch (Exception er) {
                er.printStackTrace();
                showError(er.toString());
            }
        }

    }
}
