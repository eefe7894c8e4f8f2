/*
 * Shows a paged news list cached in GlobalApplication, so it outlives a single fragment.
 * onCreateView sets up the views and calls loadNews, which either redisplays the cache or starts
 * NewsFetchTask. Scrolling to the end fires loadMoreListener, which adds a loading row and calls
 * loadNews again. Each task sends the ids loaded so far, appends the returned items, extends
 * newsIds and passes the server's total to the list through setTotal_counts. firstLoad and
 * reachedEnd choose the branch taken, and errors go through showAlert.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.application.GlobalApplication;
import com.velvirix.gadhadataluka.widget.LoadingRecyclerView;
import com.velvirix.gadhadataluka.widget.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.ui.adapter.NewsAdapter;
import models.Listing;
import utils.AppUtils;

public class NewsFragment extends Fragment implements View.OnClickListener {
    private Resources resources;
    private Activity activity;

    private ApiClient apiClient;

    /**
     * Computed in computeSizes from the screen width; they stay 0 when the no-argument constructor
     * is used.
     */
    private int screenWidth, screenHeight, paddingSide, iconSize;

    public NewsFragment() {

    }

    @SuppressLint("ValidFragment")
    public NewsFragment(int width, int height, HomeActivity homeActivity) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.homeActivity = homeActivity;
    }

    public static Fragment newInstance(int width, int height, HomeActivity homeActivity) {
        return new NewsFragment(width, height, homeActivity);
    }

    private HomeActivity homeActivity;

    private ImageView imgMenu;
    private ProgressBar progressBar;
    private TextView alertText;

    private LoadingRecyclerView listNews;

    private NewsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // Order matters: initComponents sets activity and firstLoad, computeSizes must precede
        // initViews, which reads the sizes, and loadNews needs the views in place.
        initComponents();
        computeSizes();
        initViews(view);
        loadNews();

        return view;
    }

    private void computeSizes() {
        // E.g. at a 1080 px width, paddingSide is (int)57.38 = 57 and iconSize (int)168.75 = 168,
        // leaving a 168 − 2 × 57 = 54 px area for the menu image.
        this.paddingSide = (int) (screenWidth * 5.313 / 100);
        this.iconSize = (int) (screenWidth * 15.625 / 100);
    }

    private void initViews(View view) {
        //Menu
        imgMenu = view.findViewById(R.id.img_menu);
        imgMenu.getLayoutParams().width = iconSize;
        imgMenu.getLayoutParams().height = iconSize;
        imgMenu.setPadding(paddingSide, paddingSide, paddingSide, paddingSide);
        imgMenu.setOnClickListener(this);

        //Progress Bar
        progressBar = view.findViewById(R.id.progress_loading);
        progressBar.getLayoutParams().height = iconSize;
        progressBar.getLayoutParams().width = iconSize;

        //Alert Text
        alertText = view.findViewById(R.id.txt_alert);
        alertText.setPadding(paddingSide, 0, paddingSide, 0);
        alertText.setVisibility(View.GONE);

        //List News
        listNews = view.findViewById(R.id.list_news);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        listNews.setLayoutManager(layoutManager);
        // The adapter is given the shared cache list, which each fetch changes in place before
        // notifyDataSetChanged.
        adapter = new NewsAdapter(activity, GlobalApplication.news, screenWidth, screenHeight);
        listNews.setAdapter(adapter);
        listNews.setOnLoadMoreListener(loadMoreListener);
        listNews.setVisibility(View.GONE);
    }

    private void initComponents() {
        activity = getActivity();
        resources = activity.getResources();

        apiClient = new ApiClient(activity);

        // Reset for every new view, so the cache check in loadNews runs once per view.
        firstLoad = true;
    }

    private void loadNews() {
        // A cached list is shown without a fetch, using the stored total. If the cache is empty on
        // first load, it and newsIds are reset so the server starts from the beginning.
        if ((firstLoad) && (GlobalApplication.news.size() != 0)) {
            listNews.setTotal_counts(GlobalApplication.newsTotal);
            adapter.notifyDataSetChanged();
            firstLoad = false;

            progressBar.setVisibility(View.GONE);
            alertText.setVisibility(View.GONE);
            listNews.setVisibility(View.VISIBLE);
        } else {
            // When loading more, the cache and newsIds are kept so the next page appends.
            if (firstLoad) {
                GlobalApplication.news.clear();
                GlobalApplication.newsIds = "";

                progressBar.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
                listNews.setVisibility(View.GONE);
            }

            // On a first load without network, showAlert replaces the spinner shown just above
            // with the alert text, since the cache was just emptied.
            if (!AppUtils.isNetworkAvailable(activity))
                showAlert(resources.getString(R.string.alert_no_network));
            else new NewsFetchTask().execute();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == imgMenu) homeActivity.openDrawer();
    }

    /**
     * firstLoad stays true until the cache is shown or a load-more fires. reachedEnd becomes true
     * on the first failure reply and then blocks further load-more fetches for this fragment
     * instance.
     */
    private boolean firstLoad = true, reachedEnd = false;

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Cleared before loadNews so that call skips both the cached-display branch and the
            // reset, and only fetches the next page.
            firstLoad = false;
            if (!reachedEnd && AppUtils.isNetworkAvailable(activity)) {
                // The loading row is added on a later main-thread turn through the Handler, while
                // loadNews starts the fetch right away.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addLoadingItem();
                    }
                });
                loadNews();
            }
        }
    };

    private class NewsFetchTask extends AsyncTask<Object, Object, JSONObject> {
        /**
         * The ids sent, read when the task is made. An empty string asks for the first page, whose
         * reply replaces the list, so a screen opened again before it arrives adds nothing twice.
         * Afterwards it is the comma-joined ids of everything loaded so far.
         */
        private final String sentIds = GlobalApplication.newsIds;

        @Override
        protected JSONObject doInBackground(Object... objects) {
            return apiClient.getNews(sentIds);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                if (jsonObject.getBoolean("is_success")) {
                    JSONArray newsArray = jsonObject.getJSONObject("results").getJSONArray("news");
                    // The total is stored before the items are parsed, so a parse failure later in
                    // this block still leaves the new total recorded.
                    GlobalApplication.newsTotal = jsonObject.getJSONObject("results").getInt("total_records");
                    ArrayList<Listing> temp_news = new ArrayList<>();

                    for (int i = 0; i < newsArray.length(); i++) {
                        JSONObject news_object = newsArray.getJSONObject(i);

                        Listing listing = new Listing();
                        listing.setNewsId(news_object.getInt("news_id"));
                        listing.setTitle(news_object.getString("news_title"));
                        listing.setDescription(news_object.getString("news_desc"));
                        listing.setVideo(news_object.getString("news_video"));

                        JSONArray image_array = news_object.getJSONArray("news_images");
                        List<String> images = new ArrayList<>();

                        for (int j = 0; j < image_array.length(); j++)
                            images.add(image_array.getString(j));

                        listing.setImages(images);
                        listing.setAddedAt(news_object.getString("added_at"));
                        temp_news.add(listing);
                    }

                    // The loading row is removed before new items are appended, so it does not
                    // stay among the news rows.
                    if (adapter.isLoadingItemShown()) {
                        adapter.removeLoadingItem();
                        listNews.finishLoading();
                    }

                    if (sentIds.equals("")) GlobalApplication.news.clear();
                    GlobalApplication.news.addAll(temp_news);
                    // The ids string grows with each page, e.g. an empty sentIds with reply ids
                    // "1,2,3" gives "1,2,3", and a later reply "4,5" gives "1,2,3,4,5".
                    GlobalApplication.newsIds = sentIds.equals("") ?
                            jsonObject.getJSONObject("results").getString("ids") : sentIds + "," +
                            jsonObject.getJSONObject("results").getString("ids");

                    listNews.setTotal_counts(GlobalApplication.newsTotal);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    alertText.setVisibility(View.GONE);
                    listNews.setVisibility(View.VISIBLE);
                } else {
                    // A failure reply is still read for total_records, and reachedEnd stops later
                    // load-more fetches.
                    GlobalApplication.newsTotal = jsonObject.getInt("total_records");
                    reachedEnd = true;

                    // With nothing cached, the message is shown inline; otherwise only the loading
                    // row is removed and no dialog appears.
                    if (GlobalApplication.news.size() == 0) showAlert(jsonObject.getString("message"));
                    else {
                        if (adapter.isLoadingItemShown()) {
                            adapter.removeLoadingItem();
                            listNews.finishLoading();
                        }
                    }
                }
            } catch (Exception e) {
                // A reply that fails to parse ends this page too, so its loading row goes.
                e.printStackTrace();
                if (adapter.isLoadingItemShown()) {
                    adapter.removeLoadingItem();
                    listNews.finishLoading();
                }
                showAlert(e.toString());
            }
        }
    }

    /**
     * Hides the spinner, then shows the message as inline text when the cache is empty, or as a
     * dialog over the still-visible list otherwise.
     */
    private void showAlert(String message) {
        try {
            progressBar.setVisibility(View.GONE);

            if (GlobalApplication.news.size() == 0) {
                alertText.setText(message);
                alertText.setVisibility(View.VISIBLE);
                listNews.setVisibility(View.GONE);
            } else {
                alertText.setVisibility(View.GONE);
                listNews.setVisibility(View.VISIBLE);

                AppUtils.showMessageDialog(activity, resources, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
