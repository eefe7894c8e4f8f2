/*
 * Shows upcoming and past events as two tabs over a pager that cannot be swiped, so pages change
 * only through tab clicks, which call selectTab. The pager starts with one page, and the first
 * selection of the past tab raises the count to two. Because the adapter returns POSITION_NONE,
 * every notifyDataSetChanged makes the pager rebuild its pages as EventListFragment instances
 * created with the past flag.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.HomeActivity;
import com.velvirix.gadhadataluka.widget.CustomViewPager;

public class EventTabsFragment extends Fragment implements View.OnClickListener {
    /**
     * These serve both as pager positions and as the mapping used in getItem: 0 is upcoming and 1
     * is past.
     */
    private static int TAB_UPCOMING = 0;
    private static int TAB_PAST = 1;

    private Activity activity;
    private Resources resources;
    private HomeActivity homeActivity;

    private LinearLayout outerLayout;
    private TabPagerAdapter pagerAdapter;
    private CustomViewPager pager;
    private ImageView menuButton;
    private View upcomingTopIndicator, upcomingBottomIndicator, pastTopIndicator, pastBottomIndicator;
    private TextView upcomingTab, pastTab;

    private int screenHeight, screenWidth;
    private int topPadding, tabPadding, horizontalPadding, iconPadding, iconSize;

    /**
     * Leaves homeActivity null and both screen dimensions 0, so every computed size is 0.
     */
    public EventTabsFragment() {
    }

    /**
     * Keeps the dimensions and the host activity only in fields. The inner adapter reads the
     * dimensions when it builds pages.
     */
    @SuppressLint("ValidFragment")
    public EventTabsFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;

        this.homeActivity = homeActivity;
    }

    public static Fragment newInstance(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        return new EventTabsFragment(screenWidth, screenHeight, homeActivity);
    }

    /**
     * Function to bind views
     * @param v Root view
     */

    private void bindViews(View v) {
        menuButton = (ImageView) v.findViewById(R.id.img_menu);
        menuButton.getLayoutParams().width = iconSize;
        menuButton.getLayoutParams().height = iconSize;
        menuButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        menuButton.setOnClickListener(this);

        outerLayout = (LinearLayout) v.findViewById(R.id.outer_layer);
        // No bottom padding, so the pager reaches the bottom edge.
        outerLayout.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);

        upcomingTopIndicator = v.findViewById(R.id.top_indicator_upcoming);
        upcomingTab = (TextView) v.findViewById(R.id.txt_head_upcoming);
        upcomingTab.setPadding(0, tabPadding, 0, tabPadding);
        upcomingTab.setOnClickListener(this);
        upcomingBottomIndicator = v.findViewById(R.id.bottom_indicator_upcoming);

        pastTopIndicator = v.findViewById(R.id.top_indicator_past);
        pastTab = (TextView) v.findViewById(R.id.txt_head_past);
        pastTab.setPadding(0, tabPadding, 0, tabPadding);
        pastTab.setOnClickListener(this);
        pastBottomIndicator = v.findViewById(R.id.bottom_indicator_past);

        pager = (CustomViewPager) v.findViewById(R.id.viewPager);
        // Swiping is off, so the indicators set in selectTab always match the page shown.
        pager.setPagingEnabled(false);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Only the upcoming page exists at first. The past page is not created until its tab is
        // chosen.
        pagerAdapter.setPageCount(1);
        pagerAdapter.notifyDataSetChanged();
        // Needs resources, which initContext sets before bindViews runs.
        selectTab(false);
    }

    /**
     * Function to calculate responsive sizes
     */

    private void calculateSizes() {
        // With screenHeight 960 and screenWidth 320 these give 10, 16, 8, 17 and 50.
        topPadding = (int) (screenHeight * 1.042 / 100);
        tabPadding = (int) (screenHeight * 1.667 / 100);

        horizontalPadding = (int) (screenWidth * 2.5 / 100);
        iconPadding = (int) (screenWidth * 5.313 / 100);
        iconSize = (int) (screenWidth * 15.625 / 100);
    }

    private void initContext() {
        activity = getActivity();
        resources = activity.getResources();
    }

    private void prepareLayout() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_event, container, false);

        initContext();
        calculateSizes();
        bindViews(v);
        prepareLayout();

        return v;
    }

    /**
     * The chosen tab gets its top indicator and colorText, and the other tab gets its bottom
     * indicator and colorTextDisable. Choosing past sets the count to 2 every time, and choosing
     * upcoming never lowers it again. Each notifyDataSetChanged makes the pager recreate its
     * pages.
     */
    public void selectTab(boolean isPastTab) {
        if (isPastTab) {
            pastTopIndicator.setVisibility(View.VISIBLE);
            pastBottomIndicator.setVisibility(View.INVISIBLE);
            upcomingTopIndicator.setVisibility(View.INVISIBLE);
            upcomingBottomIndicator.setVisibility(View.VISIBLE);
            upcomingTab.setTextColor(resources.getColor(R.color.colorTextDisable));
            pastTab.setTextColor(resources.getColor(R.color.colorText));

            pagerAdapter.setPageCount(2);
            pagerAdapter.notifyDataSetChanged();

            pager.setCurrentItem(TAB_PAST);
        } else {
            upcomingTopIndicator.setVisibility(View.VISIBLE);
            upcomingBottomIndicator.setVisibility(View.INVISIBLE);
            pastTopIndicator.setVisibility(View.INVISIBLE);
            pastBottomIndicator.setVisibility(View.VISIBLE);
            pastTab.setTextColor(resources.getColor(R.color.colorTextDisable));
            upcomingTab.setTextColor(resources.getColor(R.color.colorText));

            pager.setCurrentItem(TAB_UPCOMING);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == menuButton) {
            homeActivity.openDrawer();
        }

        if(view == upcomingTab) {
            selectTab(false);
        }

        if(view == pastTab) {
            selectTab(true);
        }
    }

    /**
     * Kept non-static so getItem can read the fragment's screenWidth and screenHeight.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        public int pageCount = 1;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as gone, so the pager destroys and recreates pages on
            // each notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than TAB_UPCOMING builds the past list, so position 1 gets the
            // past flag true.
            if (position == TAB_UPCOMING) {
                return EventListFragment.newInstance(screenWidth, screenHeight, false);
            } else {
                return EventListFragment.newInstance(screenWidth, screenHeight, true);
            }
        }

        public void setPageCount(int n) {
            pageCount = n;
        }
    }
}
