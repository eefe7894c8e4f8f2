package com.velvirix.gadhadataluka.application;

import android.app.Application;

import models.Category;
import models.Listing;
import models.Place;
import models.Rank;
import models.Section;

import java.util.ArrayList;

/**
 * Process-wide static state shared between screens. Screens change these lists in place and
 * adapters may hold them, so keep the same instances.
 */
public class GlobalApplication extends Application
{

	/**
	 * Foreground flag that SplashActivity sets in onStart and clears in onStop.
	 */
	private static boolean visible;

    public static ArrayList<Listing> news = new ArrayList<Listing>();
    public static String newsQuery = "";
    public static int newsPage = 0;

    public static ArrayList<Rank> galleryItems = new ArrayList<Rank>();

    public static ArrayList<String> searchHistory = new ArrayList<String>();

    public static ArrayList<Place> pendingMembers = new ArrayList<Place>();
    public static ArrayList<Place> filteredMembers = new ArrayList<Place>();

    /**
     * YuvaDetaiilActivity clears and refills this list, and its adapter holds a reference to it.
     */
    public static ArrayList<Place> members = new ArrayList<Place>();
    public static ArrayList<Place> searchMembers = new ArrayList<Place>();
    public static ArrayList<Place> selectedMembers = new ArrayList<Place>();

    public static ArrayList<Section> events = new ArrayList<Section>();
    public static String eventQuery = "";
    public static int eventPage = 0;

    public static ArrayList<Section> filteredEvents = new ArrayList<Section>();
    public static String eventFilter = "";
    public static int eventSortMode = 0;

    public static ArrayList<Category> notices = new ArrayList<Category>();

	@Override
	public void onCreate() {
		super.onCreate();
    }

	public static void setVisible(boolean _visible) {
		visible = _visible;
	}

	public static boolean isVisible() {
		return visible;
	}
	
}
