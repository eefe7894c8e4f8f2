/*
 * Shows a paged list of businesses fetched through ApiClient, with a business-type filter dialog,
 * a text search mode and a button that opens AddNewBusinessActivity. onCreateView sets up the
 * context, the sizes and the views in that order, then loadBusinesses starts a LoadBusinessTask
 * whose onPostExecute parses the JSON reply into Profile objects and appends them to the
 * businesses list. When the list view calls loadMoreListener, the next page is requested by
 * sending back the comma-joined ids already received. Picking a type sets shouldRefresh, so the
 * list, ids and end flag are reset before the first page is fetched again. Each reply can also
 * replace the static GlobalApplication.businessTypes list, which feeds the filter dialog and
 * decides whether the filter button and the button bar appear.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.ui.adapter.BusinessAdapter;
import app.ui.adapter.FilterableBusinessAdapter;
import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.AddNewBusinessActivity;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.application.GlobalApplication;
import com.velvirix.gadhadataluka.widget.LoadingRecyclerView;
import com.velvirix.gadhadataluka.widget.OnLoadMoreListener;
import models.Category;
import models.Profile;
import utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every click itself: onClick compares the clicked view with each bound button, so every
 * button handled there must be registered with this as its listener in bindViews.
 */
public class BusinessListFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in initContext from getActivity() and used for dialogs, the keyboard, network checks and
     * starting activities.
     */
    private Activity activity;
    private Resources resources;
    private HomeActivity homeActivity;
    /**
     * Built anew in initContext each time the view is created. LoadBusinessTask calls it on the
     * background thread.
     */
    private ApiClient businessApi;

    private ImageView menuButton, filterButton, searchButton, closeButton;
    private TextView createButton;
    private ProgressBar loadingBar;
    private TextView alertText;
    private LinearLayout searchBar, buttonBar;
    private FrameLayout headerLayout;
    private EditText searchInput;
    private LoadingRecyclerView businessList;
    private RecyclerView searchList;
    private BusinessAdapter businessAdapter;
    private FilterableBusinessAdapter searchAdapter;

    /**
     * Cleared and appended in place and never reassigned, so the object handed to both adapters in
     * bindViews and onClick stays the same one across refreshes.
     */
    private ArrayList<Profile> businesses =new ArrayList<>();
    /**
     * The "ids" strings of every successful page, joined with commas and sent with each request so
     * the server can return the next page. Empty means the first page. If the first reply gives
     * "3,7" and the second gives "9", this becomes "3,7,9".
     */
    private String businessIds = "";
    /**
     * Taken from total_records in the latest reply and passed to the list view through
     * setTotal_counts.
     */
    private int totalRecords = 0;
    /**
     * When true, loadBusinesses resets everything and asks for the first page. onLoadMore clears
     * it so the next request appends instead.
     */
    private boolean shouldRefresh = true;
    /**
     * Set when a response reports no success. From then on onLoadMore requests no more pages,
     * until a refresh starts again from the first page.
     */
    private boolean reachedEnd = false;
    /**
     * The page request last started. A refresh cancels it, so a page of the earlier type is never
     * added to the new list.
     */
    private LoadBusinessTask loadTask;

    /**
     * True from the search button until the close button. While it is set, onLoadMore requests no
     * pages.
     */
    private boolean searchActive;

    /**
     * 0 means all types. Any other value is an id taken from GlobalApplication.businessTypes.
     */
    private int businessTypeId = 0;

    /**
     * Only the three-argument constructor sets these. After the no-argument constructor they stay
     * 0, so calculateSizes makes every size 0.
     */
    private int screenHeight, screenWidth;
    private int buttonPaddingVertical, verticalPadding, iconInset, buttonPaddingHorizontal, iconPadding, iconSize;

    /**
     * Leaves homeActivity null and both screen dimensions 0.
     */
    public BusinessListFragment() {
    }

    /**
     * Keeps the dimensions and the host activity only in fields, not in an arguments Bundle.
     */
    @SuppressLint("ValidFragment")
    public BusinessListFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;

        this.homeActivity = homeActivity;
    }

    public static Fragment newInstance(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        return new BusinessListFragment(screenWidth, screenHeight, homeActivity);
    }

    /**
     * On an empty list the message replaces the list in alertText. Once rows exist, the list stays
     * visible and the message appears in a dialog instead. In both cases the progress bar is
     * hidden, and any exception is only printed.
     */
    private void showMessage(String msg) {
        try {
            loadingBar.setVisibility(View.GONE);
            if (businesses.size() ==0) {
                alertText.setText(msg);
                alertText.setVisibility(View.VISIBLE);

                businessList.setVisibility(View.GONE);
            } else {
                alertText.setVisibility(View.GONE);
                businessList.setVisibility(View.VISIBLE);

                AppUtils.showMessageDialog(activity, resources, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to bind views
     * @param v Root view
     */

    private void bindViews(View v) {

        // Hidden while search mode is open and shown again by the close button.
        headerLayout = (FrameLayout) v.findViewById(R.id.layout_header);

        menuButton = (ImageView) v.findViewById(R.id.img_menu);
        menuButton.getLayoutParams().width = iconSize;
        menuButton.getLayoutParams().height = iconSize;
        menuButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        menuButton.setOnClickListener(this);

        filterButton = (ImageView) v.findViewById(R.id.img_filter);
        // The filter and search buttons are narrowed by iconInset and lose that much padding on
        // their inner sides, which pulls the pair together. With screenWidth 320 the filter button
        // is 44 wide with right padding 11.
        filterButton.getLayoutParams().width = iconSize - iconInset;
        filterButton.getLayoutParams().height = iconSize;
        filterButton.setPadding(iconPadding, iconPadding, iconPadding - iconInset, iconPadding);
        filterButton.setOnClickListener(this);
        // Starts hidden. showControls reveals it once at least one business type is known.
        filterButton.setVisibility(View.GONE);

        searchButton = (ImageView) v.findViewById(R.id.img_search);
        // Mirrors the filter button: its left padding is the side cut by iconInset.
        searchButton.getLayoutParams().width = iconSize - iconInset;
        searchButton.getLayoutParams().height = iconSize;
        searchButton.setPadding(iconPadding - iconInset, iconPadding, iconPadding, iconPadding);
        searchButton.setOnClickListener(this);

        searchBar = (LinearLayout) v.findViewById(R.id.layout_search);
        searchBar.setPadding(iconPadding, 0, 0, 0);
        // Hidden until the search button is pressed.
        searchBar.setVisibility(View.GONE);

        searchInput = (EditText) v.findViewById(R.id.edt_search);
        searchInput.setPadding(0, verticalPadding, 0, verticalPadding);
        // searchWatcher is a field initializer, so it already exists when bindViews runs.
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done only hides the keyboard. Returning false leaves the default handling of the
                // action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(searchInput, activity);
                }
                return false;
            }
        });

        closeButton = (ImageView) v.findViewById(R.id.img_close);
        closeButton.getLayoutParams().width = iconSize;
        closeButton.getLayoutParams().height = iconSize;
        closeButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        closeButton.setOnClickListener(this);

        buttonBar = (LinearLayout) v.findViewById(R.id.layout_btn);
        buttonBar.setPadding(buttonPaddingHorizontal, buttonPaddingVertical, buttonPaddingHorizontal, buttonPaddingVertical);
        // Hidden until showControls finds business types.
        buttonBar.setVisibility(View.GONE);

        createButton = (TextView) v.findViewById(R.id.btn_create_business);
        createButton.setPadding(buttonPaddingHorizontal, verticalPadding, buttonPaddingHorizontal, verticalPadding);
        createButton.setOnClickListener(this);

        loadingBar = (ProgressBar) v.findViewById(R.id.progress_loading);
        loadingBar.getLayoutParams().height = iconSize;
        loadingBar.getLayoutParams().width = iconSize;

        alertText = (TextView) v.findViewById(R.id.txt_alert);
        alertText.setPadding(iconPadding, 0, iconPadding, 0);
        alertText.setVisibility(View.GONE);

        businessList = (LoadingRecyclerView) v.findViewById(R.id.list_business);
        businessList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter behind the paged list, which also adds and removes the loading row during
        // page loads.
        businessAdapter = new BusinessAdapter(activity, businesses, screenWidth, screenHeight);
        businessList.setAdapter(businessAdapter);
        // loadMoreListener drives paging. It appends pages and never resets the list.
        businessList.setOnLoadMoreListener(loadMoreListener);
        businessList.setVisibility(View.GONE);

        searchList = (RecyclerView) v.findViewById(R.id.list_search_business);
        searchList.setLayoutManager(new LinearLayoutManager(activity));
        // This adapter is replaced each time the search button is pressed. The one built here only
        // serves until then.
        searchAdapter = new FilterableBusinessAdapter(activity, businesses, screenWidth, screenHeight);
        searchList.setAdapter(searchAdapter);
        searchList.setVisibility(View.GONE);
    }

    /**
     * Function to calculate responsive sizes
     */

    private void calculateSizes() {
        // Vertical paddings scale with screenHeight, while horizontal padding and icon sizes scale
        // with screenWidth. The int cast truncates. For screenHeight 960 these give 10 and 16; for
        // screenWidth 320 they give 6, 8, 17 and 50.
        buttonPaddingVertical = (int) (screenHeight * 1.042 / 100);
        verticalPadding = (int)(screenHeight * 1.667 / 100);

        iconInset = (int) (screenWidth * 1.875 / 100);

        buttonPaddingHorizontal = (int)(screenWidth * 2.5 / 100);
        iconPadding = (int)(screenWidth * 5.313 / 100);
        iconSize = (int) (screenWidth * 15.625 / 100);
    }

    /**
     * Function to show business type filter
     */

    private void showBusinessTypeFilter() {
        // Any exception while building or showing the dialog is swallowed, so the filter simply
        // does not open.
        try {
            // Entry 0 is "All", followed by one entry per category in list order, so dialog entry
            // i maps to businessTypes.get(i - 1).
            CharSequence[] businessTypeNames = new CharSequence[GlobalApplication.businessTypes.size() + 1];
            // The "All" entry maps to businessTypeId 0 in the click handler.
            businessTypeNames[0] = "All";
            int index = 0;
            for(Category category : GlobalApplication.businessTypes) {
                index++;
                businessTypeNames[index] = category.getName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(resources.getString(R.string.header_business_type));

            builder.setItems(businessTypeNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int index) {
                    try {
                        dialog.dismiss();

                        // An index outside 1..size leaves businessTypeId unchanged, yet the list
                        // is still refreshed below. For three types, index 2 selects
                        // businessTypes.get(1).
                        if(index == 0) {
                            businessTypeId = 0;
                        } else if(index > 0 && index <= GlobalApplication.businessTypes.size()) {
                            businessTypeId = GlobalApplication.businessTypes.get(index - 1).getId();
                        }

                        // Forces a reset, so rows of the old type are dropped and the first page
                        // of the new type is requested.
                        shouldRefresh = true;
                        loadBusinesses();
                    } catch (Exception e) {}
                }
            });
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Must run before calculateSizes and bindViews, which use activity and resources. It resets
     * the mode flags and the type filter on every view creation. The list itself is cleared by the
     * refresh that loadBusinesses then performs.
     */
    private void initContext() {
        activity = getActivity();
        resources = activity.getResources();

        businessApi = new ApiClient(activity);

        shouldRefresh = true;
        searchActive = false;

        businessTypeId = 0;
    }

    /**
     * Function to call asynchronous task to pull businesses
     */

    private void loadBusinesses() {
        // Runs before the request so the filter controls appear at once when types are already
        // known from an earlier reply.
        showControls();

        // On refresh the running request is cancelled, and the list, ids, total, end flag and
        // loading state are reset so the request fetches the first page. The list stays hidden
        // behind the progress bar until the data arrives.
        if(shouldRefresh) {
            // cancel(false) lets the running request finish in the background, but AsyncTask then
            // skips its onPostExecute.
            if(loadTask != null) loadTask.cancel(false);
            // Clears any load-more state left by a page that was cancelled above.
            businessList.finishLoading();
            businesses.clear();
            businessIds = "";
            totalRecords = 0;
            reachedEnd = false;
            businessList.setTotal_counts(0);
            businessAdapter.notifyDataSetChanged();

            loadingBar.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
            businessList.setVisibility(View.GONE);
        }

        // Without a network no request starts. On a refresh the list is empty, so showMessage puts
        // the text in alertText.
        if (!AppUtils.isNetworkAvailable(activity)) {
            showMessage(resources.getString(R.string.alert_no_network));
        } else {
            // An AsyncTask runs only once, so every page needs a new task. It is kept in loadTask
            // so a later refresh can cancel it.
            loadTask = new LoadBusinessTask();
            loadTask.execute();
        }
    }

    /**
     * Acts only when at least one business type is loaded. Nothing in this file hides these
     * controls again.
     */
    private void showControls() {
        if(GlobalApplication.businessTypes.size()>0) {
            if(buttonBar.getVisibility() == View.GONE) {
                buttonBar.setVisibility(View.VISIBLE);
            }

            if(filterButton.getVisibility() == View.GONE) {
                filterButton.setVisibility(View.VISIBLE);
            }
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Empty text clears the filter flag on the paged list view, and any other text sets
            // it.
            if(charSequence.toString().equals("")) {
                businessList.setIs_filter_set(false);
            } else {
                businessList.setIs_filter_set(true);
            }

            // Each keystroke filters the current search adapter with the whole text typed so far.
            searchAdapter.getFilter().filter(charSequence);

        }
    };

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Cleared even when no page is requested below. The filter dialog sets it again before
            // its own call.
            shouldRefresh = false;
            // Pages load only outside search mode, before a reply has reported no success, and
            // with a network available.
            if(!searchActive && !reachedEnd && AppUtils.isNetworkAvailable(activity)) {
                // The loading row is added in a message posted to the current thread's looper, so
                // it runs after this callback returns rather than inside it.
                new Handler().post(new Runnable() {
                    public void run()
                    {
                        businessAdapter.addLoadingItem();
                    }
                });

                // shouldRefresh is false here, so the existing rows, ids and total are kept and
                // the next page is appended.
                loadBusinesses();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_business, container, false);

        // initContext must come first because the sizes and views need the activity.
        // calculateSizes must come before bindViews, which applies those sizes. The first load
        // starts last, once the views exist.
        initContext();
        calculateSizes();
        bindViews(v);
        loadBusinesses();

        return v;
    }

    @Override
    public void onClick(View view) {
        // Each check is independent, so at most one branch matches a given view.
        if(view == menuButton) {
            homeActivity.openDrawer();
        }

        if(view == filterButton) {
            try {
                showBusinessTypeFilter();
            } catch (Exception e) {}
        }

        if(view == searchButton) {
            // setText("") runs the watcher, which clears the filter flag on the paged list before
            // search mode opens.
            searchActive = true;
            searchInput.setText("");
            searchBar.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);

            // A new adapter is built over the current rows, so search covers every row loaded up
            // to now.
            searchAdapter = new FilterableBusinessAdapter(activity, businesses, screenWidth, screenHeight);
            searchList.setAdapter(searchAdapter);
            searchList.setVisibility(View.VISIBLE);
            businessList.setVisibility(View.GONE);

            AppUtils.focusAndShowKeyboard(searchInput, activity);
        }

        if(view == closeButton) {
            // Leaving search lets onLoadMore request pages again. The cleared text resets the
            // filter flag through the watcher.
            searchActive = false;
            searchInput.setText("");
            headerLayout.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
            businessList.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            AppUtils.hideKeyboard(searchInput, activity);
        }

        // Hides the keyboard first, then opens AddNewBusinessActivity with a slide-in-from-right
        // animation.
        if(view == createButton) {
            AppUtils.hideKeyboard(searchInput, activity);
            Intent addIntent = new Intent(activity, AddNewBusinessActivity.class);
            activity.startActivity(addIntent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * doInBackground runs off the main thread, and onPostExecute runs on the main thread and
     * updates the views and the shared lists.
     */
    private class LoadBusinessTask extends AsyncTask<Object, Object, JSONObject> {
        @Override
        protected JSONObject doInBackground(Object... objects) {
            // Reads businessTypeId and businessIds when the task runs, so the values set by
            // loadBusinesses just before execute() are used.
            return businessApi.getBusinesses(businessTypeId, businessIds);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                JSONArray businessTypesArray = null;
                // A null reply or a missing key throws, and the outer catch handles it.
                if(jsonObject.getBoolean("is_success")) {
                    JSONArray businessesArray;
                    businessesArray = jsonObject.getJSONObject("results").getJSONArray("businesses");
                    totalRecords = jsonObject.getJSONObject("results").getInt("total_records");

                    ArrayList<Profile> newBusinesses = new ArrayList<Profile>();

                    // Rows are parsed into a separate list first, so if any key is missing the
                    // whole page is dropped instead of being half-added.
                    for (int i = 0; i < businessesArray.length(); i++) {
                        JSONObject businessObject = businessesArray.getJSONObject(i);

                        Profile businessProfile = new Profile();
                        businessProfile.setBusinessId(businessObject.getInt("business_id"));
                        businessProfile.setBusinessName(businessObject.getString("business_name"));
                        businessProfile.setOwnerName(businessObject.getString("owner_name"));
                        businessProfile.setDetail(businessObject.getString("business_detail"));
                        businessProfile.setPhoneNo(businessObject.getString("phone_no"));
                        businessProfile.setEmailId(businessObject.getString("email_id"));
                        businessProfile.setAddress(businessObject.getString("business_address"));
                        businessProfile.setBusinessTitleId(businessObject.getInt("business_title_id"));
                        businessProfile.setBusinessTitle(businessObject.getString("business_title"));

                        newBusinesses.add(businessProfile);
                    }

                    // The loading row exists only during a load-more, so a refresh skips this
                    // step.
                    if(businessAdapter.isLoadingItemShown()) {
                        businessAdapter.removeLoadingItem();
                        businessList.finishLoading();
                    }

                    businesses.addAll(newBusinesses);
                    // The first page sets the ids, and later pages append theirs after a comma.
                    if (businessIds.equals("")) {
                        businessIds = jsonObject.getJSONObject("results").getString("ids");
                    } else {
                        businessIds = businessIds + "," + jsonObject.getJSONObject("results").getString("ids");
                    }

                    businessList.setTotal_counts(totalRecords);
                    businessAdapter.notifyDataSetChanged();

                    loadingBar.setVisibility(View.GONE);
                    alertText.setVisibility(View.GONE);
                    businessList.setVisibility(View.VISIBLE);

                    // business_types is optional here. If it is missing, the error is printed and
                    // the type list stays as it was.
                    try {
                        businessTypesArray = jsonObject.getJSONObject("results").getJSONArray("business_types");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // On failure, total_records and business_types are read from the top level of
                    // the reply, not from results.
                    totalRecords = jsonObject.getInt("total_records");
                    // Stops further load-more requests until a refresh resets the flag.
                    reachedEnd = true;
                    // An empty list shows the server message in alertText. With rows already
                    // shown, the end is silent apart from removing the loading row.
                    if(businesses.size()==0) {
                        showMessage(jsonObject.getString("message"));
                    } else {
                        if(businessAdapter.isLoadingItemShown()) {
                            businessAdapter.removeLoadingItem();
                            businessList.finishLoading();
                        }
                    }

                    try {
                        businessTypesArray = jsonObject.getJSONArray("business_types");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The new types are collected in a separate list, so one bad entry leaves the
                // global list unchanged.
                if(businessTypesArray!=null) {
                    try {
                        ArrayList<Category> businessTypes = new ArrayList<>();
                        for(int j=0; j<businessTypesArray.length();j++) {
                            JSONObject businessTypeObject = businessTypesArray.getJSONObject(j);

                            Category businessType = new Category(businessTypeObject.getInt("business_title_id"), businessTypeObject.getString("business_title"));

                            businessTypes.add(businessType);
                        }

                        // The static list is changed in place rather than replaced, since the
                        // filter dialog and showControls read it directly.
                        GlobalApplication.businessTypes.clear();
                        GlobalApplication.businessTypes.addAll(businessTypes);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Called after the types are updated, so the filter button can appear as soon as
                // the first reply brings types.
                showControls();
            } catch (Exception e) {
                // A reply that fails to parse ends this page too, so its loading row goes.
                e.printStackTrace();
                if(businessAdapter.isLoadingItemShown()) {
                    businessAdapter.removeLoadingItem();
                    businessList.finishLoading();
                }
                // With rows already loaded, the exception text appears in a dialog. Otherwise it
                // replaces the list.
                showMessage(e.toString());
            }
        }
    }
}
