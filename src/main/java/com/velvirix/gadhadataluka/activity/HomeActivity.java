/*
 * Hosts the app's main screen: a navigation drawer whose menu rows choose what fills the
 * frame_home container. onCreate sets up shared fields, reads the display size, derives pixel
 * paddings and icon sizes from it, builds the drawer list with a header and footer, fills fourteen
 * menu items and shows the news fragment. menuListener, handed to MenuAdapter, receives a menu
 * position, highlights that row and has showFragment either replace the content fragment or, for
 * the video and share rows, start an outside intent, then closes the drawer. menuItems is shared
 * with the adapter, and currentMenuIndex remembers the last committed fragment so the highlight
 * can be put back. Back closes an open drawer first and otherwise asks through an exit dialog
 * before finishing.
 */
package com.velvirix.gadhadataluka.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.adapter.MenuAdapter;
import app.ui.fragment.MemberListFragment;
import app.ui.fragment.MemberFragment;
import app.ui.fragment.NewsFragment;
import app.ui.fragment.OfficeFragment;
import app.ui.fragment.SahayFragment;
import app.ui.fragment.VillagesFragment;
import app.ui.fragment.BusinessListFragment;
import app.ui.fragment.EventTabsFragment;
import callbacks.IntCallback;
import callbacks.ExitListener;
import models.Item;
import utils.AppUtils;

import com.velvirix.gadhadataluka.R;

import java.util.ArrayList;

public class HomeActivity extends FragmentActivity {

    private DrawerLayout drawerLayout;
    private ListView menuList;
    /**
     * Shared with MenuAdapter, so its order is the menu position that showFragment and
     * selectMenuItem index by.
     */
    private ArrayList<Item> menuItems = new ArrayList<Item>();

    /**
     * Pixel sizes set by computeSizes from the screen size, plus currentMenuIndex, the position of
     * the fragment last committed to frame_home.
     */
    private int
            screenWidth, screenHeight,
            textPadding, rowPadding, headerPadding,
            iconPadding, iconSize, headerImageSize,
            currentMenuIndex = 0;

    private MenuAdapter menuAdapter;
    private Resources resources;
    private FragmentManager fragmentManager;
    private boolean pendingRefresh = false;

    private FragmentTransaction fragmentTransaction;
    private Activity activity;
    /**
     * Registered as a field initialiser so it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String>
            permissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> granted.booleanValue());

    /**
     * Row callback given to MenuAdapter; the value is a menu position and must be a valid index
     * into menuItems.
     */
    IntCallback menuListener = new IntCallback() {
        @Override
        public void onValue(int value) {
            selectMenuItem(value);
            showFragment(value);
            // The drawer closes 100 ms after the tap, once the highlight and the content change
            // have been requested.
            menuList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(Gravity.START);
                    // Share and video items leave the screen as is, so the previous item stays highlighted
                    if (value == 13 || value == 2) {
                        selectMenuItem(currentMenuIndex);
                    }
                }
            }, 100);
        }
    };

    /**
     * Passed to the exit dialog from onBackPressed; cancelling leaves the activity open.
     */
    ExitListener exitListener = new ExitListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onExit() {
            closeActivity();
        }
    };

    /**
     * Maps a menu position to content: 1 and 3 to 12 build a fragment through newInstance with the
     * screen size and this activity, 2 and 13 start an intent and leave commitFragment false, and
     * 0 or any other value falls to the news fragment. For example 6 and 9 both build
     * VillagesFragment, with true and false. A committed index must lie within menuItems, since
     * its label is looked up.
     */
    private void showFragment(int index) {
        Fragment fragment = null;
        boolean commitFragment = true;

        switch (index) {
            case 1 -> fragment = EventTabsFragment.newInstance(screenWidth, screenHeight, this);
            case 2 -> { openYoutubeChannel(); commitFragment = false; }
            case 3 -> fragment = MemberListFragment.newInstance(screenWidth, screenHeight, this, MemberListFragment.TYPE_MARGDARSHAK);
            case 4 -> fragment = MemberListFragment.newInstance(screenWidth, screenHeight, this, MemberListFragment.TYPE_KAROBARI);
            case 5 -> fragment = MemberListFragment.newInstance(screenWidth, screenHeight, this, MemberListFragment.TYPE_SUBHECHCHAK);
            case 6 -> fragment = VillagesFragment.newInstance(screenWidth, screenHeight, this, true);
            case 7 -> fragment = MemberListFragment.newInstance(screenWidth, screenHeight, this, MemberListFragment.TYPE_DATASHRI);
            case 8 -> fragment = MemberFragment.newInstance(screenWidth, screenHeight, this);
            case 9 -> fragment = VillagesFragment.newInstance(screenWidth, screenHeight, this, false);
            case 10 -> fragment = SahayFragment.newInstance(screenWidth, screenHeight, this);
            case 11 -> fragment = BusinessListFragment.newInstance(screenWidth, screenHeight, this);
            case 12 -> fragment = OfficeFragment.newInstance(screenWidth, screenHeight, this);
            case 13 -> { shareApp(); commitFragment = false; }
            default -> fragment = NewsFragment.newInstance(screenWidth, screenHeight, this);
        }

        if (commitFragment) {
            // Updated only on commit, so after the video or share rows it still names the previous
            // screen.
            currentMenuIndex = index;
            fragmentTransaction = fragmentManager.beginTransaction();
            // The tag is the row's label text, not the entry from the tags array; replace removes
            // whatever fragment frame_home holds first.
            fragmentTransaction.replace(R.id.frame_home, fragment, menuItems.get(index).getLabel());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    /**
     * Clears every item and selects only the one at index, so exactly one menu row is highlighted
     * afterwards.
     */
    private void selectMenuItem(int index) {
        for (Item item : menuItems) {
            item.setSelected(false);
        }
        // Needs menuAdapter from setupDrawer and an index inside menuItems, otherwise get throws.
        Item menuItem = menuItems.get(index);
        menuItem.setSelected(true);
        menuAdapter.notifyDataSetChanged();
    }

    private void requestNotificationPermission() {
        // Asks only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission, only
        // while it is not granted, and only when no rationale should be shown, so the prompt is
        // skipped once the system reports a rationale is due.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
            permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Integer pixel sizes as fractions of the screen. For a 1080 by 1920 screen: textPadding 39,
     * rowPadding 79, headerPadding 120, iconPadding 33, iconSize 135, headerImageSize 270.
     */
    private void computeSizes() {
        textPadding = (int) (screenHeight * 2.083 / 100);
        rowPadding = (int) (screenHeight * 4.166 / 100);
        headerPadding = (int) (screenHeight * 6.25 / 100);
        iconPadding = (int) (screenWidth * 3.125 / 100);
        iconSize = (int) (screenWidth * 12.5 / 100);
        headerImageSize = screenWidth * 25 / 100;
    }

    private void openYoutubeChannel() {
        // Any failure to start the view intent, such as no app able to open it, ends in the
        // generic error toast rather than a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexampleChannel000000000"));
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, resources.getString(R.string.alert_something_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the default display's width and height in pixels; computeSizes needs these set first.
     */
    private void readDisplaySize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Runs first in onCreate, because every later step reads activity, resources or
     * fragmentManager.
     */
    private void initFields() {
        activity = this;
        resources = getResources();
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Builds the drawer items in menu order, then shows the news fragment at position 0.
     */
    private void populateMenu() {
        int[] icons = {
                R.drawable.icon_news,
                R.drawable.icon_events,
                R.drawable.icon_youtube,
                R.drawable.icon_margdarshak,
                R.drawable.icon_karobari,
                R.drawable.icon_subhechchak,
                R.drawable.icon_yuva_sangathan,
                R.drawable.icon_datashri,
                R.drawable.icon_members,
                R.drawable.icon_villages,
                R.drawable.icon_sahay,
                R.drawable.icon_business,
                R.drawable.icon_office,
                R.drawable.icon_share
        };
        int[] labels = {
                R.string.menu_news,
                R.string.menu_events,
                R.string.menu_video,
                R.string.menu_margdarshak,
                R.string.menu_karobari,
                R.string.menu_subhechchak,
                R.string.menu_yuva_sangathan,
                R.string.menu_datashri,
                R.string.menu_members,
                R.string.menu_villages,
                R.string.menu_sahay,
                R.string.menu_business,
                R.string.menu_office,
                R.string.menu_share
        };
        String[] tags = {
                "NewsFragment",
                "EventsFragment",
                "",
                "KarobariFragment",
                "KarobariFragment",
                "KarobariFragment",
                "KarobariFragment",
                "KarobariFragment",
                "MembersFragment",
                "VillagesFragment",
                "SahayFragment",
                "BusinessFragment",
                "OfficeFragment",
                ""
        };

        // icons, labels and tags are read at the same position, so all three arrays must stay the
        // same length. Only item 0 starts selected, which matches the news fragment shown below.
        for (int i = 0; i < icons.length; i++) {
            menuItems.add(new Item(resources.getString(labels[i]), icons[i], i == 0, tags[i]));
        }

        // The adapter already holds menuItems, so notifying is enough for the new rows to appear.
        menuAdapter.notifyDataSetChanged();
        currentMenuIndex = 0;
        // Calls showFragment directly rather than the listener, so the drawer is not touched at
        // start-up.
        showFragment(0);
    }

    /**
     * Builds the drawer footer: each of the three icons is made a square of iconSize with
     * iconPadding on every side, and a click opens a fixed web page, showing the error toast if no
     * activity can be started.
     */
    private View createFooterView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_menu_footer, null);
        LinearLayout layout_main = (LinearLayout) view.findViewById(R.id.layout_main);
        layout_main.setPadding(0, rowPadding, 0, rowPadding);
        TextView txt_item = (TextView) view.findViewById(R.id.txt_item);
        txt_item.setPadding(0, 0, 0, textPadding);
        ImageView img_facebook = (ImageView) view.findViewById(R.id.img_facebook);
        // The existing layout params are changed in place; the new size applies when the view is
        // laid out.
        img_facebook.getLayoutParams().width = iconSize;
        img_facebook.getLayoutParams().height = iconSize;
        img_facebook.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        img_facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/profile.php?id=100000000000000"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, resources.getString(R.string.alert_something_wrong), Toast.LENGTH_LONG).show();
                }
            }
        });
        ImageView img_twitter = (ImageView) view.findViewById(R.id.img_twitter);
        img_twitter.getLayoutParams().width = iconSize;
        img_twitter.getLayoutParams().height = iconSize;
        img_twitter.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        img_twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleOrg"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, resources.getString(R.string.alert_something_wrong), Toast.LENGTH_LONG).show();
                }
            }
        });
        ImageView img_instagram = (ImageView) view.findViewById(R.id.img_instagram);
        img_instagram.getLayoutParams().width = iconSize;
        img_instagram.getLayoutParams().height = iconSize;
        img_instagram.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        img_instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleorg/"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, resources.getString(R.string.alert_something_wrong), Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    /**
     * Pads the header with headerPadding above and rowPadding below and makes the image a square
     * of headerImageSize, for example 270 px on a 1080 px wide screen.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_menu_header, null);
        LinearLayout layout_main = (LinearLayout) view.findViewById(R.id.layout_main);
        layout_main.setPadding(0, headerPadding, 0, rowPadding);
        ImageView img_map = (ImageView) view.findViewById(R.id.img_map);
        img_map.getLayoutParams().width = headerImageSize;
        img_map.getLayoutParams().height = headerImageSize;
        TextView txt_app_name = (TextView) view.findViewById(R.id.txt_app_name);
        txt_app_name.setPadding(0, textPadding, 0, 0);
        return view;
    }

    /**
     * Must run before populateMenu, which calls into menuAdapter created here.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the soft keyboard when the drawer finishes opening, using whichever view
                // currently has focus.
                AppUtils.hideKeyboard(getCurrentFocus(), activity);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        // Keeps the shared list empty before populateMenu adds rows, so items are not doubled.
        menuItems.clear();
        menuList = findViewById(R.id.list_menu);
        // Header and footer are added before setAdapter, which older ListView versions require.
        menuList.addHeaderView(createHeaderView());
        menuList.addFooterView(createFooterView());
        // The adapter receives the same list instance and menuListener, so changes to menuItems
        // show after notifyDataSetChanged.
        menuAdapter = new MenuAdapter(menuItems, activity, screenWidth, screenHeight, menuListener);
        menuList.setAdapter(menuAdapter);
    }

    /**
     * Sends plain text made of the share message, a space and a store link built from this app's
     * package name, through a system chooser so the user picks the target app.
     */
    private void shareApp() {
        String shareBody = resources.getString(R.string.msg_share) + " " + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    /**
     * Reached from exitListener.onExit once the user confirms the exit dialog.
     */
    private void closeActivity() {
        finish();
    }

    /**
     * Public so callers holding this activity can open the drawer; the check avoids reopening one
     * already open.
     */
    public void openDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses an open drawer; only when it is closed does the exit dialog appear.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            AppUtils.showExitDialog(activity, resources, exitListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Order matters: fields, then display size, then the sizes the header, footer and adapter
        // use, then the drawer and adapter, then the menu, which needs the adapter.
        initFields();
        readDisplaySize();
        computeSizes();
        setupDrawer();
        populateMenu();
        pendingRefresh = false;
        // Runs after the first fragment has been requested, so the prompt appears over the home
        // screen.
        requestNotificationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only clears pendingRefresh; nothing else runs on resume.
        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }


}
