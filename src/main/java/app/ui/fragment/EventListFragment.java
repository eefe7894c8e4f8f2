/*
 * Shows a paged list of events for either the past or the upcoming tab. Fetched pages are kept in
 * shared static lists, so a view built again can show them without a new request. onCreateView
 * runs initServices, computeSizes, bindViews and loadEvents in that order, because each later step
 * reads fields that an earlier one set. loadEvents either shows the cached list again or starts a
 * LoadEventsTask. When the list wants more rows, loadMoreListener starts a fetch for the next
 * page, sending the cursor of ids already received. The task's onPostExecute appends the page,
 * extends the cursor, stores the total and switches the progress bar, alert text and list.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.ApiClient;
import app.ui.adapter.EventAdapter;
import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.application.GlobalApplication;
import com.velvirix.gadhadataluka.widget.LoadingRecyclerView;
import com.velvirix.gadhadataluka.widget.OnLoadMoreListener;
import models.Section;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists events from one of two shared lists. When past is true it uses
 * GlobalApplication.pastEvents, otherwise GlobalApplication.upcomingEvents. Each list has its own
 * paging cursor (pastEventIds or upcomingEventIds) and its own total (pastEventTotal or
 * upcomingEventTotal). Every method picks the pair with the same past test, so a change to one
 * branch has to be mirrored in the other.
 */
public class EventListFragment extends Fragment implements View.OnClickListener {

    /**
     * Carries a message only while the active list is empty. Once events are listed, showMessage
     * uses a dialog instead.
     */
    private TextView alertText;
    private ProgressBar progressBar;

    private LoadingRecyclerView eventList;

    /**
     * These pixel sizes come from computeSizes and stay 0 until it runs, so bindViews must run
     * after it.
     */
    private int progressSize;
    private int bottomPaddingSize;
    private View bottomPadding;

    /**
     * Only the three-argument constructor sets these. After the no-argument constructor they stay
     * 0, so every size derived from them is 0.
     */
    private int screenWidth, screenHeight;

    private Activity activity;
    private Resources resources;
    private ApiClient apiService;

    /**
     * True means the next loadEvents is a first load: it shows the cached list if it has items,
     * otherwise it clears the list and its cursor and fetches from the start. onLoadMore sets it
     * false so that the next load appends.
     */
    private boolean needsRefresh = true;
    /**
     * Set once the server answers with is_success false, and nothing here sets it back. After
     * that, onLoadMore returns without fetching.
     */
    private boolean noMoreData = false;
    private int horizontalPadding;

    private EventAdapter adapter;

    /**
     * Chooses which shared list, cursor and total this instance works on. It is also passed to the
     * API call.
     */
    private boolean past;

    public EventListFragment() {
    }

    @SuppressLint("ValidFragment")
    public EventListFragment(int screenWidth, int screenHeight, boolean past) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        this.past = past;
    }

    public static Fragment newInstance(int screenWidth, int screenHeight, boolean past) {
        return new EventListFragment(screenWidth, screenHeight, past);
    }

    // -------------------------------------------------------------------
    // override OnCreateView
    // -------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_events_sub, container, false);

        // init services
        initServices();

        // compute sizes
        computeSizes();

        // init UI
        bindViews(rootView);

        // load events
        loadEvents();

        return rootView;
    }

    @Override
    public void onClick(View view) {

    }

    // -------------------------------------------------------------------
    // private method
    // -------------------------------------------------------------------
    private void showMessage(String message) {
        // The message goes to one of two places. If the active list is empty, the message replaces
        // the list and the bottom padding shows. If events are already listed, they stay visible
        // and the message appears in a dialog. Any exception, for example from views not yet
        // bound, is printed and swallowed.
        try {
            progressBar.setVisibility(View.GONE);
            if((past && GlobalApplication.pastEvents.size() == 0) || (!past && GlobalApplication.upcomingEvents.size() == 0)) {
                alertText.setText(message);
                alertText.setVisibility(View.VISIBLE);
                eventList.setVisibility(View.GONE);

                bottomPadding.setVisibility(View.VISIBLE);
            } else {
                alertText.setVisibility(View.GONE);
                eventList.setVisibility(View.VISIBLE);

                bottomPadding.setVisibility(View.GONE);

                AppUtils.showMessageDialog(activity, resources, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------
    // init UI
    // -------------------------------------------------------------------
    private void bindViews(View rootView) {
        // Runs after computeSizes, whose pixel values size the progress bar, the alert padding and
        // the bottom padding.
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_loading);
        progressBar.getLayoutParams().height = progressSize;
        progressBar.getLayoutParams().width = progressSize;

        alertText = (TextView)rootView.findViewById(R.id.txt_alert);
        alertText.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        alertText.setVisibility(View.GONE);

        eventList = (LoadingRecyclerView) rootView.findViewById(R.id.list_events);
        eventList.setLayoutManager(new LinearLayoutManager(activity));

        // The adapter receives the same list object that the task later fills. The task then calls
        // notifyDataSetChanged on this adapter.
        if(past) {
            adapter = new EventAdapter(activity, GlobalApplication.pastEvents, screenWidth, screenHeight);
        } else {
            adapter = new EventAdapter(activity, GlobalApplication.upcomingEvents, screenWidth, screenHeight);
        }

        eventList.setAdapter(adapter);
        // loadMoreListener is a field initializer, so it already exists when bindViews runs.
        eventList.setOnLoadMoreListener(loadMoreListener);
        // The list starts hidden. loadEvents or the task makes it visible once there are rows.
        eventList.setVisibility(View.GONE);

        // set compute sizes
        bottomPadding = rootView.findViewById(R.id.bottom_padding);
        bottomPadding.getLayoutParams().height = bottomPaddingSize;
        bottomPadding.setVisibility(View.VISIBLE);
    }

    // -------------------------------------------------------------------
    // compute sizes
    // -------------------------------------------------------------------
    private void computeSizes() {
        // Each size is a percentage of the screen, truncated by the int cast. For a 1080 by 1920
        // screen: 1920 * 1.042 / 100 = 20.0064, giving 20; 1080 * 5.313 / 100 = 57.38, giving 57;
        // 1080 * 15.625 / 100 = 168.75, giving 168.
        bottomPaddingSize = (int)  (screenHeight * 1.042 / 100);

        horizontalPadding = (int)(screenWidth * 5.313 / 100);

        progressSize = (int) (screenWidth * 15.625 / 100);
    }

    // -------------------------------------------------------------------
    // initialize Services
    // -------------------------------------------------------------------
    private void initServices() {
        // onCreateView calls this, so the host activity is available here. resources and
        // apiService are both taken from it.
        activity = getActivity();
        resources = activity.getResources();
        apiService = new ApiClient(activity);

        // Reset on every new view, so each view starts with the first-load check even if this
        // instance was used before.
        needsRefresh = true;
    }

    // -------------------------------------------------------------------
    // load events
    // -------------------------------------------------------------------
    private void loadEvents() {
        // Cached case: the shared list already holds items from an earlier visit. It is shown with
        // its stored total and no request is made.
        if(needsRefresh && ((past && GlobalApplication.pastEvents.size() != 0) || (!past && GlobalApplication.upcomingEvents.size() != 0))) {
            if(past) {
                eventList.setTotal_counts(GlobalApplication.pastEventTotal);
            } else {
                eventList.setTotal_counts(GlobalApplication.upcomingEventTotal);
            }

            adapter.notifyDataSetChanged();
            needsRefresh = false;

            progressBar.setVisibility(View.GONE);
            alertText.setVisibility(View.GONE);
            eventList.setVisibility(View.VISIBLE);

            bottomPadding.setVisibility(View.GONE);
        } else {
            // There are two ways to reach this point: a first load with an empty list, or a call
            // from onLoadMore with needsRefresh false. In the second case the reset is skipped and
            // the current rows stay on screen, so the new page is appended.
            if(needsRefresh) {
                if(past) {
                    // Clearing the cursor makes the next task send an empty cursor, which
                    // onPostExecute treats as a first page.
                    GlobalApplication.pastEvents.clear();
                    GlobalApplication.pastEventIds = "";
                } else {
                    GlobalApplication.upcomingEvents.clear();
                    GlobalApplication.upcomingEventIds = "";
                }

                progressBar.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
                eventList.setVisibility(View.GONE);

                bottomPadding.setVisibility(View.VISIBLE);
            }

            // With no network, showMessage hides the progress bar and shows the alert, because the
            // list is empty at this point. The load-more path never gets here offline, since
            // onLoadMore returns first.
            if(!AppUtils.isNetworkAvailable(activity)) {
                showMessage(resources.getString(R.string.alert_no_network));
            } else {
                // The new task reads its cursor when it is constructed, here on the main thread.
                new LoadEventsTask().execute();
            }
        }
    }

    // -------------------------------------------------------------------
    // load more items
    // -------------------------------------------------------------------
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Set before the early return, so even a skipped load-more leaves the next loadEvents
            // in append mode.
            needsRefresh = false;
            if(noMoreData || !AppUtils.isNetworkAvailable(activity)) return;

            // show the loading item after the current layout pass
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.addLoadingItem();
                }
            });

            // needsRefresh is now false, so loadEvents goes straight to the fetch and the reply is
            // appended to the current list.
            loadEvents();
        }
    };

    // -------------------------------------------------------------------
    // LoadEventsTask
    // -------------------------------------------------------------------
    private class LoadEventsTask extends AsyncTask<Object, Object, JSONObject> {
        /**
         * The cursor sent, read when the task is made. An empty cursor asks for the first page,
         * whose reply replaces the list, so a screen opened again before it arrives adds nothing
         * twice.
         */
        private final String sentCursor = past ? GlobalApplication.pastEventIds : GlobalApplication.upcomingEventIds;

        /**
         * Runs on a worker thread and touches no views. The JSONObject it returns, possibly null,
         * goes to onPostExecute on the main thread.
         */
        @Override
        protected JSONObject doInBackground(Object... objects) {
            // The cursor holds the ids gathered from every earlier page, comma-joined. The second
            // argument is the past flag itself.
            if(past) {
                return apiService.getEvents(sentCursor, true);
            } else {
                return apiService.getEvents(sentCursor, false);
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A null result or any missing key throws and ends in the catch below, which drops
                // the loading row and shows the exception text.
                if (result.getBoolean("is_success")) {

                    // Items are parsed into a local list first. If any event lacks a key, the
                    // exception fires before the shared list is touched, so no partial page is
                    // added.
                    JSONArray eventListArray = result.getJSONObject("results").getJSONArray("events");
                    ArrayList<Section> eventListItems = new ArrayList<>();

                    for(int index = 0; index < eventListArray.length(); index++) {
                        JSONObject eventObject = eventListArray.getJSONObject(index);

                        Section eventItem = new Section();
                        eventItem.setEventId(eventObject.getInt("event_id"));
                        eventItem.setTitle(eventObject.getString("event_title"));
                        eventItem.setDescription(eventObject.getString("event_desc"));
                        eventItem.setAddress(eventObject.getString("event_address"));
                        eventItem.setCity(eventObject.getString("event_city"));
                        eventItem.setEventDate(eventObject.getString("event_date"));

                        eventItem.setDirectionLink(eventObject.getString("direction_link"));
                        eventItem.setVideo(eventObject.getString("event_video"));

                        // Every event needs an event_images array, which may be empty. A missing
                        // array fails the whole page.
                        JSONArray eventImagesArray = eventObject.getJSONArray("event_images");
                        List<String> eventImages = new ArrayList<>();

                        for(int imgIndex = 0; imgIndex < eventImagesArray.length(); imgIndex ++) {
                            eventImages.add(eventImagesArray.getString(imgIndex));
                        }

                        eventItem.setImages(eventImages);

                        eventListItems.add(eventItem);
                    }

                    // The loading row exists only when onLoadMore posted it. On a first load it is
                    // absent and this step is skipped.
                    if(adapter.isLoadingItemShown()) {
                        adapter.removeLoadingItem();
                        eventList.finishLoading();
                    }

                    // Worked cursor example: a first page is sent with the cursor "" and returns
                    // ids "4,7", so "4,7" is stored. The next page sends "4,7", receives ids "9",
                    // and "4,7,9" is stored.
                    if(past) {
                        // total_records is read from results and overwrites the stored total on
                        // every page.
                        GlobalApplication.pastEventTotal = result.getJSONObject("results").getInt("total_records");
                        if (sentCursor.equals("")) GlobalApplication.pastEvents.clear();
                        GlobalApplication.pastEvents.addAll(eventListItems);
                        GlobalApplication.pastEventIds = sentCursor.equals("") ? result.getJSONObject("results").getString("ids") : sentCursor + ',' + result.getJSONObject("results").getString("ids");
                    } else {
                        GlobalApplication.upcomingEventTotal = result.getJSONObject("results").getInt("total_records");
                        if (sentCursor.equals("")) GlobalApplication.upcomingEvents.clear();
                        GlobalApplication.upcomingEvents.addAll(eventListItems);
                        GlobalApplication.upcomingEventIds = sentCursor.equals("") ? result.getJSONObject("results").getString("ids") : sentCursor + ',' + result.getJSONObject("results").getString("ids");
                    }

                    // The total is handed to the list only after it has been stored above, so both
                    // hold the same value.
                    if(past) {
                        eventList.setTotal_counts(GlobalApplication.pastEventTotal);
                    } else {
                        eventList.setTotal_counts(GlobalApplication.upcomingEventTotal);
                    }

                    adapter.notifyDataSetChanged();

                    // Ends in the same visible state as the cached path in loadEvents.
                    progressBar.setVisibility(View.GONE);
                    alertText.setVisibility(View.GONE);
                    eventList.setVisibility(View.VISIBLE);

                    bottomPadding.setVisibility(View.GONE);
                } else {
                    if(past) {
                        // A failed reply carries total_records at the top level, not inside
                        // results. A missing key throws and goes to the catch.
                        GlobalApplication.pastEventTotal = result.getInt("total_records");
                    } else {
                        GlobalApplication.upcomingEventTotal = result.getInt("total_records");
                    }

                    // Paging stops for this instance from here on, whatever the reason for the
                    // failure.
                    noMoreData = true;

                    // The server message appears only when nothing is listed. With events already
                    // loaded, the end of the data passes silently.
                    if((past && GlobalApplication.pastEvents.size() == 0) || (!past && GlobalApplication.upcomingEvents.size() == 0))
                        showMessage(result.getString("message"));

                    if(adapter.isLoadingItemShown()) {
                        adapter.removeLoadingItem();
                        eventList.finishLoading();
                    }
                }
            } catch (Exception e) {
                // A reply that fails to parse ends this page too, so its loading row goes.
                e.printStackTrace();
                if(adapter.isLoadingItemShown()) {
                    adapter.removeLoadingItem();
                    eventList.finishLoading();
                }
                // showMessage checks the list, so the exception text either replaces an empty list
                // or appears in a dialog over loaded events.
                showMessage(e.toString());
            }
        }
    }
}
